/*
 * Describes the series table: its column names, the statements for a fresh install, and the ALTER
 * TABLE steps for older databases. createTable writes every column at once, plus an index on
 * series_id and, through createIndex, an index on series_page_id. Each upgradeVersionN method adds
 * the columns that arrived at that version. A table made by createTable already has all of them,
 * and SQLite rejects adding a duplicate column, so those methods fit only databases created before
 * their version.
 */
package com.bravano.vvportal.database.contract.bookshelf;

import android.database.sqlite.SQLiteDatabase;

public class SeriesContract {

    private SeriesContract() {
    }

    public static abstract class Schema {
        public static final String TABLE_NAME = "series";
        public static final String SERIES_ID = "series_id";
        public static final String SERIES_IDENTIFIER = "series_identifier";
        public static final String SERIES_COMPANY_ID = "series_company_id";
        public static final String SERIES_COMPANY_IDENTIFIER = "series_company_identifier";
        public static final String SERIES_NAME = "series_name";
        public static final String SERIES_SHORT_NAME = "series_short_name";
        public static final String SERIES_TYPE = "series_type";
        public static final String SERIES_COVER = "series_cover";
        public static final String SERIES_BOOK_ID = "series_book_id";
        public static final String SERIES_SELL_STATUS = "series_sell_status";
        public static final String SERIES_CURRENT_PRICE = "series_current_price";
        public static final String SERIES_ORIGINAL_PRICE = "series_original_price";
        public static final String SERIES_URL = "series_url";
        public static final String SERIES_CHANNEL_COVER = "series_channel_cover";
        public static final String SERIES_THUMB = "series_thumb";
        public static final String UPDATE_TIME = "update_time";
        public static final String SERIES_VALID_PERIOD = "series_valid_period";
        public static final String SERIES_INTRO = "series_intro";
        public static final String SERIES_PAGE_ID = "series_page_id";
        public static final String SERIES_APP_ID = "series_app_id";
        public static final String SECONDARY_STATUS = "secondary_status";

        /**
         * With the "tbl_" prefix this gives the index name "tbl_series_si". It is not joined to
         * the table name, unlike INDEX_NAME_2.
         */
        public static final String INDEX_NAME = "series_si";
        /**
         * Joined after "tbl_" and the table name, giving "tbl_series_pi".
         */
        public static final String INDEX_NAME_2 = "_pi";
    }

    public static void createTable(SQLiteDatabase db) {
        // Column order here differs from the order the upgrades add columns, so code must read
        // columns by name, not by position.
        String sql = "CREATE TABLE " + Schema.TABLE_NAME + "("
                + Schema.SERIES_ID + " INTEGER DEFAULT 0,"
                + Schema.SERIES_APP_ID + " INTEGER DEFAULT 0,"
                + Schema.SERIES_IDENTIFIER + " TEXT DEFAULT ''," 
                + Schema.SERIES_COMPANY_ID + " INTEGER DEFAULT 0," 
                + Schema.SERIES_COMPANY_IDENTIFIER + " TEXT DEFAULT ''," 
                + Schema.SERIES_NAME + " TEXT DEFAULT ''," 
                + Schema.SERIES_SHORT_NAME + " TEXT DEFAULT ''," 
                + Schema.SERIES_TYPE + " INTEGER DEFAULT 0," 
                + Schema.SERIES_COVER + " TEXT DEFAULT ''," 
                + Schema.SERIES_BOOK_ID + " TEXT DEFAULT ''," 
                + Schema.SERIES_SELL_STATUS + " INTEGER DEFAULT 0,"
                + Schema.SERIES_CURRENT_PRICE + " REAL DEFAULT 0,"
                + Schema.SERIES_ORIGINAL_PRICE + " REAL DEFAULT 0,"
                + Schema.SERIES_URL + " TEXT DEFAULT ''," 
                + Schema.SERIES_CHANNEL_COVER + " TEXT DEFAULT ''," 
                + Schema.SERIES_THUMB + " TEXT DEFAULT ''," 
                + Schema.UPDATE_TIME + " INTEGER DEFAULT 0," 
                + Schema.SERIES_VALID_PERIOD + " INTEGER DEFAULT 0,"
                + Schema.SERIES_INTRO + " TEXT DEFAULT ''," 
                + Schema.SERIES_PAGE_ID + " INTEGER DEFAULT 0," 
                + Schema.SECONDARY_STATUS + " INTEGER DEFAULT 0"
                + ")";
        db.execSQL(sql);
        
        // Neither index statement uses IF NOT EXISTS, so calling createTable on a database that
        // already has the table or index throws.
        db.execSQL("CREATE INDEX tbl_" + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME + "(" + Schema.SERIES_ID + ")");

        // createIndex is public and separate, so the series_page_id index can also be built
        // without recreating the table.
        createIndex(db);
    }

    public static void createIndex(SQLiteDatabase db) {
        // Indexes series_page_id. upgradeVersion3 adds that column but not this index.
        db.execSQL("CREATE INDEX tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME_2 + " ON " + Schema.TABLE_NAME + "(" + Schema.SERIES_PAGE_ID + ")");
    }

    public static void upgradeVersion8(SQLiteDatabase db) {
        // Rows that exist during the upgrade read 1557048431 for series_app_id, while rows
        // inserted later into a table from createTable default to 0.
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.SERIES_APP_ID + " INTEGER  DEFAULT 1557048431");
    }

    public static void upgradeVersion7(SQLiteDatabase db) {
        // Existing rows get an empty short name.
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.SERIES_SHORT_NAME + " TEXT DEFAULT ''");

    }

    public static void upgradeVersion3(SQLiteDatabase db) {
        // Adds two columns in one step. If the second ALTER fails, the first has already been
        // applied unless the caller wraps the upgrade in a transaction.
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.SERIES_INTRO + " TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.SERIES_PAGE_ID + " INTEGER DEFAULT 0");
    }

    public static void upgradeVersion2(SQLiteDatabase db) {
        // Old rows get a valid period of 0.
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.SERIES_VALID_PERIOD + " INTEGER DEFAULT 0");
    }

    public static void upgradeVersion21(SQLiteDatabase db) {
        // Old rows get secondary_status 0, the same default that createTable gives.
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.SECONDARY_STATUS + " INTEGER DEFAULT 0");
    }

}
