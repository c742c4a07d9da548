/*
 * Holds the column names of micro_lib_book_extend and the SQL that builds it. createTable builds
 * the full form, and createTableOri builds an older form without the four try_use columns.
 * upgradeVersion14 adds those columns, so createTableOri followed by upgradeVersion14 gives the
 * same columns as createTable. A fresh table and an upgraded one therefore share a layout. This
 * class takes the platform android.database.sqlite.SQLiteDatabase, not the net.sqlcipher type that
 * the other contracts take, so callers must pass that type.
 */
package com.bravano.vvportal.microlib.database.contract;

import android.database.sqlite.SQLiteDatabase;

public class MicroLibBookExtendContract {
    public static abstract class Schema {
        public static final String TABLE_NAME = "micro_lib_book_extend";
        public static final String BOOK_ID = "book_id";
        public static final String BOOK_KIND = "book_kind";
        public static final String TRIAL_TYPE = "trial_type";
        public static final String SEARCH_LIMIT = "search_limit";
        public static final String ITEM_LIMIT = "item_limit";
        public static final String THEME_COLOR = "theme_color";
        public static final String TRY_USE_TYPE = "try_use_type"; //试用类型
        public static final String TRY_USE_TIME = "try_use_time"; //试用时长
        public static final String TRY_USE_START = "try_use_start"; //试用开始时间
        public static final String TRY_USE_END = "try_use_end"; //试用结束时间

        /**
         * This suffix follows tbl_ and the table name, giving the index name
         * tbl_micro_lib_book_extend_ids.
         */
        public static final String INDEX_NAME = "_ids";
    }

    /**
     * Creates the full table, including the try_use columns, and then a single-column index on
     * book_id. It throws if the table already exists.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Schema.TABLE_NAME +
                '(' +
                Schema.BOOK_ID + " INTEGER DEFAULT 0," +
                Schema.BOOK_KIND + " INTEGER DEFAULT 0," +
                Schema.TRIAL_TYPE + " INTEGER DEFAULT 0," +
                Schema.SEARCH_LIMIT + " INTEGER DEFAULT 0," +
                Schema.ITEM_LIMIT + " INTEGER DEFAULT 0," +
                Schema.THEME_COLOR + " TEXT DEFAULT ''," +
                Schema.TRY_USE_TYPE + " INTEGER DEFAULT 0," +
                Schema.TRY_USE_TIME + " INTEGER DEFAULT 0," +
                Schema.TRY_USE_START + " INTEGER DEFAULT 0," +
                Schema.TRY_USE_END + " INTEGER DEFAULT 0" +
                ')'
        );

        db.execSQL("CREATE INDEX tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME +
                '(' + Schema.BOOK_ID + ')');
    }

    /**
     * Creates the table without the try_use columns. Those columns exist only after
     * upgradeVersion14 has run on this table.
     */
    public static void createTableOri(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Schema.TABLE_NAME +
                '(' +
                Schema.BOOK_ID + " INTEGER DEFAULT 0," +
                Schema.BOOK_KIND + " INTEGER DEFAULT 0," +
                Schema.TRIAL_TYPE + " INTEGER DEFAULT 0," +
                Schema.SEARCH_LIMIT + " INTEGER DEFAULT 0," +
                Schema.ITEM_LIMIT + " INTEGER DEFAULT 0," +
                Schema.THEME_COLOR + " TEXT DEFAULT ''" +
                ')'
        );

        db.execSQL("CREATE INDEX tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME +
                '(' + Schema.BOOK_ID + ')');
    }

    /**
     * Adds the four try_use columns with one ALTER each, and each ALTER fails if its column
     * already exists, so this must not run on a table built by createTable. If one ALTER throws,
     * the statements after it never run. Existing rows read 0 in each new column.
     */
    public static void upgradeVersion14(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.TRY_USE_TYPE + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.TRY_USE_TIME + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.TRY_USE_START + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.TRY_USE_END + " INTEGER DEFAULT 0");
    }
}
