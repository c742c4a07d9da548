/*
 * Creates the assignment_action table, which holds per-assignment counters and last-action values
 * together with a user id, using the names in Schema.
 */
package com.bravano.vvportal.database.contract.bookshelf;

import android.database.sqlite.SQLiteDatabase;

/**
 * 课后练习与操作记录
 */
public class AssignmentActionContract {

    public static void createTableOri(SQLiteDatabase db) {
        // No primary key or index is declared, so the same assignment_id can appear in several
        // rows. All seven columns are integers that default to 0, and that includes the action
        // time and the user id.
        db.execSQL("CREATE TABLE "
                + Schema.TABLE_NAME
                + "("
                + Schema.ASSIGNMENT_ID + " INTEGER DEFAULT 0"
                + "," + Schema.ACTION_COUNT + " INTEGER DEFAULT 0"
                + "," + Schema.ACTION_TIME_LAST + " INTEGER DEFAULT 0"
                + "," + Schema.ACTION_TIME_LAST_COUNT + " INTEGER DEFAULT 0"
                + "," + Schema.ACTION_POINT_LAST + " INTEGER DEFAULT 0"
                + "," + Schema.ACTION_TIME + " INTEGER DEFAULT 0" //最后一次操作时间
                + "," + Schema.USER_ID + " INTEGER DEFAULT 0" //记录用户id
                + ")");
    }

    public static abstract class Schema {

        public static final String TABLE_NAME = "assignment_action";
        public static final String INDEX_NAME = "_id";

        public static final String ASSIGNMENT_ID = "assignment_id";
        public static final String ACTION_COUNT = "action_count";
        public static final String ACTION_TIME_LAST = "action_time_last";
        public static final String ACTION_TIME_LAST_COUNT = "action_time_last_count";
        public static final String ACTION_POINT_LAST = "action_point_last";
        public static final String ACTION_TIME = "action_time";
        public static final String USER_ID = "user_id";
    }
}
