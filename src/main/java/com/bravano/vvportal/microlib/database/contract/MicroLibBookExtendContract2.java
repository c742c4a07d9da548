/*
 * Describes micro_lib_book_extend in a layout with no book_id column and no try_use columns, and
 * creates it through the net.sqlcipher SQLiteDatabase without any index.
 */
package com.bravano.vvportal.microlib.database.contract;

import android.provider.BaseColumns;

import net.sqlcipher.database.SQLiteDatabase;

public class MicroLibBookExtendContract2 {
    /**
     * Implementing BaseColumns makes _ID and _COUNT available as constants, but createTable adds
     * no _id column.
     */
    public static abstract class Schema implements BaseColumns {
        public static final String TABLE_NAME = "micro_lib_book_extend";
        public static final String BOOK_KIND = "book_kind";
        public static final String TRIAL_TYPE = "trial_type";
        public static final String SEARCH_LIMIT = "search_limit";
        public static final String ITEM_LIMIT = "item_limit";
        public static final String THEME_COLOR = "theme_color";

        public static final String INDEX_NAME = "_ids";
    }

    /**
     * Uses the same table name as MicroLibBookExtendContract, so on one database only the first
     * CREATE TABLE for that name can succeed.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Schema.TABLE_NAME +
                '(' +
                Schema.BOOK_KIND + " INTEGER DEFAULT 0," +
                Schema.TRIAL_TYPE + " INTEGER DEFAULT 0," +
                Schema.SEARCH_LIMIT + " INTEGER DEFAULT 0," +
                Schema.ITEM_LIMIT + " INTEGER DEFAULT 0," +
                Schema.THEME_COLOR + " TEXT DEFAULT ''" +
                ')');
    }
}
