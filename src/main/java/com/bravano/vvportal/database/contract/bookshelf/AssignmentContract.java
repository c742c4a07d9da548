/*
 * Creates the assignment table, one row per assignment_id. Each row holds a name, a description,
 * and integer fields for action, type, cycle, a time window and a group of bp settings.
 * createTableOri builds it from the names in Schema. The column order in the statement differs
 * from the constant order in Schema, which has no effect because columns are addressed by name.
 */
package com.bravano.vvportal.database.contract.bookshelf;

import android.database.sqlite.SQLiteDatabase;

/**
 * 课后练习
 */
public class AssignmentContract {

    public static void createTableOri(SQLiteDatabase db) {
        // assignment_id is the primary key, so each assignment is stored at most once, and a plain
        // second insert with the same id fails. The time start, time end and all bp fields are
        // integers defaulting to 0, while the name and description default to ''.
        db.execSQL("CREATE TABLE "
                + Schema.TABLE_NAME
                + "("
                + Schema.ASSIGNMENT_ID + " INTEGER DEFAULT 0 PRIMARY KEY"
                + "," + Schema.ASSIGNMENT_NAME + " TEXT DEFAULT ''" //课后练习名称
                + "," + Schema.ASSIGNMENT_ACTION + " INTEGER DEFAULT 0"
                + "," + Schema.ASSIGNMENT_TYPE + " INTEGER DEFAULT 0"
                + "," + Schema.ASSIGNMENT_CYCLE + " INTEGER DEFAULT 0"
                + "," + Schema.ASSIGNMENT_TIME_STATUS + " INTEGER DEFAULT 0"
                + "," + Schema.ASSIGNMENT_TIME_START + " INTEGER DEFAULT 0"
                + "," + Schema.ASSIGNMENT_TIME_END + " INTEGER DEFAULT 0"
                + "," + Schema.ASSIGNMENT_BP + " INTEGER DEFAULT 0"
                + "," + Schema.ASSIGNMENT_BP_FREQ + " INTEGER DEFAULT 0"
                + "," + Schema.ASSIGNMENT_BP_STATUS + " INTEGER DEFAULT 0"
                + "," + Schema.ASSIGNMENT_BP_LIMIT + " INTEGER DEFAULT 0"
                + "," + Schema.ASSIGNMENT_DESC + " TEXT DEFAULT ''"
                + ")");
    }

    /**
     * Column names shared with the code that reads and writes assignments. The class is abstract
     * only to block instances.
     */
    public static abstract class Schema {

        public static final String TABLE_NAME = "assignment";
        public static final String INDEX_NAME = "_id";

        public static final String ASSIGNMENT_ID = "assignment_id";
        public static final String ASSIGNMENT_NAME = "assignment_name";
        public static final String ASSIGNMENT_ACTION = "assignment_action";
        public static final String ASSIGNMENT_TYPE = "assignment_type";
        public static final String ASSIGNMENT_CYCLE = "assignment_cycle";
        public static final String ASSIGNMENT_TIME_START = "assignment_time_start";
        public static final String ASSIGNMENT_TIME_END = "assignment_time_end";
        public static final String ASSIGNMENT_TIME_STATUS = "assignment_time_status";
        public static final String ASSIGNMENT_BP = "assignment_bp";
        public static final String ASSIGNMENT_BP_FREQ = "assignment_bp_freq";
        public static final String ASSIGNMENT_BP_STATUS = "assignment_bp_status";
        public static final String ASSIGNMENT_BP_LIMIT = "assignment_bp_limit";
        public static final String ASSIGNMENT_DESC = "assignment_desc";
    }
}
