/*
 * Defines the page_column table, keyed by channel id and book id and holding a column count and a
 * column_is_over value, and builds it with one index in createTable.
 */
package com.bravano.vvportal.database.contract.bookshelf;

import android.database.sqlite.SQLiteDatabase;

public class PageColumnContract {
    private PageColumnContract() {
    }

    public abstract static class Schema {
        public static final String TABLE_NAME = "page_column";
        public static final String INDEX_NAME = "_id";

        public static final String CHANNEL_ID = "channel_id";
        public static final String BOOK_ID = "book_id";
        public static final String COLUMN_COUNT = "column_count";
        public static final String COLUMN_IS_OVER = "column_is_over";
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Schema.TABLE_NAME + "("
                + Schema.CHANNEL_ID + " INTEGER DEFAULT 0,"
                + Schema.BOOK_ID + " INTEGER DEFAULT 0,"
                + Schema.COLUMN_COUNT + " INTEGER DEFAULT 0,"
                + Schema.COLUMN_IS_OVER + " INTEGER DEFAULT 0"
                + ")");
        // The index is named tbl__id because INDEX_NAME already starts with an underscore. It
        // covers (channel_id, book_id), so lookups by channel, or by channel and book, can use it,
        // while lookups by book_id alone gain little from it.
        db.execSQL("CREATE INDEX "
                + "tbl_" + Schema.INDEX_NAME
                + " ON "
                + Schema.TABLE_NAME + "(" +
                Schema.CHANNEL_ID + ","
                + Schema.BOOK_ID
                + ")");
    }
}
