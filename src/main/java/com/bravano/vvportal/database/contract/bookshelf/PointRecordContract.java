/*
 * Defines the point_record table of assignment id, user id and point, built only by createTableOri
 * together with an index on user_id.
 */
package com.bravano.vvportal.database.contract.bookshelf;

import android.database.sqlite.SQLiteDatabase;

public class PointRecordContract {

    public abstract static class Schema {
        public static final String TABLE_NAME = "point_record";
        public static final String INDEX_NAME = "_uid";

        public static final String ASSIGNMENT_ID = "assignment_id";
        public static final String USER_ID = "user_id";
        public static final String POINT = "point";
    }

    public static void createTableOri(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Schema.TABLE_NAME + "("
                + Schema.ASSIGNMENT_ID + " INTEGER DEFAULT 0,"
                + Schema.USER_ID + " INTEGER DEFAULT 0,"
                + Schema.POINT + " INTEGER DEFAULT 0"
                + ")");

        // The index is named tbl__uid because INDEX_NAME starts with an underscore. It covers
        // user_id alone, so per-user lookups avoid a full scan, but lookups by assignment_id do
        // not.
        db.execSQL("CREATE INDEX "
                + "tbl_" + Schema.INDEX_NAME
                + " ON "
                + Schema.TABLE_NAME + "(" +
                Schema.USER_ID
                + ")");
    }
}
