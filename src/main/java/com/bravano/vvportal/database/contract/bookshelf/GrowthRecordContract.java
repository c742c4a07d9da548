/*
 * Creates the growth_record table, which stores weight, height and head circumference as REAL
 * values against a record id and user id, plus an integer ct column. It adds an index on user id
 * then ct. CREATE TABLE has no IF NOT EXISTS, so the method runs once per database.
 */
package com.bravano.vvportal.database.contract.bookshelf;

import android.database.sqlite.SQLiteDatabase;

public class GrowthRecordContract {

    public static void createTableOri(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Schema.TABLE_NAME + "("
                + Schema.GR_ID + " INTEGER DEFAULT 0,"
                + Schema.GR_USER_ID + " INTEGER DEFAULT 0,"
                + Schema.GR_WEIGHT + " REAL DEFAULT 0,"
                + Schema.GR_HEIGHT + " REAL DEFAULT 0,"
                + Schema.GR_HEAD_CIR + " REAL DEFAULT 0,"
                + Schema.GR_CT + " INTEGER DEFAULT 0"
                + ")");

        // The index, named tbl_growth_record_uid_ct, fits queries that select one user's records
        // and order or range them by ct. It doesn't help a filter on ct alone. It must be created
        // after the table it indexes.
        db.execSQL("CREATE INDEX tbl_" + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME + "("
                + Schema.GR_USER_ID + ","
                + Schema.GR_CT
                + ")");
    }

    public static abstract class Schema {
        public static final String TABLE_NAME = "growth_record";
        public static final String GR_ID = "gr_id";
        public static final String GR_USER_ID = "gr_user_id";
        public static final String GR_WEIGHT = "gr_weight";
        public static final String GR_HEIGHT = "gr_height";
        public static final String GR_HEAD_CIR = "gr_head_cir";
        public static final String GR_CT = "gr_ct";

        public static final String INDEX_NAME = "growth_record_uid_ct";
    }
}
