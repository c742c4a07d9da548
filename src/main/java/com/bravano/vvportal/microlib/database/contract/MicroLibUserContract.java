/*
 * Defines the micro_lib_user table of per-user counters and times, with an index on user_id for
 * lookups by user. There are two ways to create it. createTable builds the full column set at
 * once. createTableOri builds it without first_time, and upgradeVersion3 then adds that column
 * with ALTER TABLE. Both paths end with the same columns, and they differ only in the default of
 * first_time.
 */
package com.bravano.vvportal.microlib.database.contract;

import net.sqlcipher.database.SQLiteDatabase;

public class MicroLibUserContract {

    public static abstract class Schema {
        public static final String TABLE_NAME = "micro_lib_user";
        public static final String INDEX_NAME = "_ids";

        public static final String USER_ID = "user_id";
        public static final String SEARCH_COUNT = "search_count";
        public static final String SEARCH_TOTAL_COUNT = "search_total_count";
        public static final String SEARCH_TIME = "search_time";
        public static final String ITEM_COUNT = "item_count";
        public static final String ITEM_TOTAL_COUNT = "item_total_count";
        public static final String ITEM_TIME = "item_time";
        public static final String FIRST_TIME = "first_time";
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Schema.TABLE_NAME + "("
                + Schema.USER_ID + " INTEGER DEFAULT 0,"
                + Schema.SEARCH_COUNT + " INTEGER DEFAULT 0,"
                + Schema.SEARCH_TOTAL_COUNT + " INTEGER DEFAULT 0,"
                + Schema.SEARCH_TIME + " INTEGER DEFAULT 0,"
                + Schema.ITEM_COUNT + " INTEGER DEFAULT 0,"
                + Schema.ITEM_TOTAL_COUNT + " INTEGER DEFAULT 0,"
                + Schema.ITEM_TIME + " INTEGER DEFAULT 0,"
                + Schema.FIRST_TIME + " INTEGER DEFAULT 0"
                + ")");
        db.execSQL("CREATE INDEX tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME + "(" + Schema.USER_ID + ")");
    }

    /**
     * Leaves out first_time. Running upgradeVersion3 afterwards brings the columns in line with
     * createTable.
     */
    public static void createTableOri(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Schema.TABLE_NAME + "("
                + Schema.USER_ID + " INTEGER DEFAULT 0,"
                + Schema.SEARCH_COUNT + " INTEGER DEFAULT 0,"
                + Schema.SEARCH_TOTAL_COUNT + " INTEGER DEFAULT 0,"
                + Schema.SEARCH_TIME + " INTEGER DEFAULT 0,"
                + Schema.ITEM_COUNT + " INTEGER DEFAULT 0,"
                + Schema.ITEM_TOTAL_COUNT + " INTEGER DEFAULT 0,"
                + Schema.ITEM_TIME + " INTEGER DEFAULT 0"
                + ")");
        db.execSQL("CREATE INDEX tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME + "(" + Schema.USER_ID + ")");
    }

    // Existing rows get the upgrade time (in seconds) as their first time
    public static void upgradeVersion3(SQLiteDatabase db) {
        // The default is computed once, when this statement runs, and becomes part of the schema.
        // For example, 5,000,999 ms gives 5,000 s, so every existing row, and any later insert
        // that omits first_time, gets 5,000 rather than its own insert time.
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.FIRST_TIME + " INTEGER " + " DEFAULT "
                + String.valueOf((int) (System.currentTimeMillis() / 1000)));
    }

}
