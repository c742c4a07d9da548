/*
 * Defines the layout of a table holding page id, target app id and time, all integers defaulting
 * to 0. Two creation methods build identical columns, one under the old table name and one under
 * the new name.
 */
package com.bravano.vvportal.database.contract.bookshelf;

import android.database.sqlite.SQLiteDatabase;

public class SeriesChannelApiTimeContract {

    private SeriesChannelApiTimeContract() {
    }

    public static abstract class Schema {
        public static final String TABLE_NAME = "series_channel_api_time";
        public static final String PAGE_ID = "page_id";
        public static final String TARGET_APP_ID = "target_app_id";
        public static final String TIME = "time";

        /**
         * Holds the same columns as TABLE_NAME, so rows map one to one between the two tables.
         */
        public static final String TABLE_NAME_NEW = "series_channel_api_time_new";
    }

    /**
     * Builds the table under TABLE_NAME with no index, and fails if that table already exists.
     */
    public static void createTableOld(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + Schema.TABLE_NAME + "(" +
                Schema.PAGE_ID + " INTEGER DEFAULT 0," +
                Schema.TARGET_APP_ID + " INTEGER DEFAULT 0," +
                Schema.TIME + " INTEGER DEFAULT 0)";
        db.execSQL(sql);
    }

    /**
     * Same column list as createTableOld, but under TABLE_NAME_NEW.
     */
    public static void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + Schema.TABLE_NAME_NEW + "(" +
                Schema.PAGE_ID + " INTEGER DEFAULT 0," +
                Schema.TARGET_APP_ID + " INTEGER DEFAULT 0," +
                Schema.TIME + " INTEGER DEFAULT 0)";
        db.execSQL(sql);
    }

}
