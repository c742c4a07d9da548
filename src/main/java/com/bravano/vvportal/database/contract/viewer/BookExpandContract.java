/*
 * Defines the book_expand table, with integer columns book_id and book_kind that default to 0 and
 * 1, and builds it together with a book_id index in one call.
 */
package com.bravano.vvportal.database.contract.viewer;

import android.database.sqlite.SQLiteDatabase;

public class BookExpandContract {

    public static abstract class Schema {
        public static final String TABLE_NAME = "book_expand";
        public static final String INDEX_NAME = TABLE_NAME + "_bid";

        //book_id
        public static final String BOOK_ID = "book_id";
        //book_kind
        public static final String BOOK_KIND = "book_kind";
    }

    /**
     * Creates the table first and then the index, because the index needs the table to exist. Both
     * statements throw if their object already exists. No key is declared, so one book_id may
     * occupy several rows.
     */
    public static void createTableOri(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + Schema.TABLE_NAME + "(" +
                Schema.BOOK_ID + " INTEGER DEFAULT 0," +
                Schema.BOOK_KIND + " INTEGER  DEFAULT 1" +
                ")";
        db.execSQL(sql);
        createIndex(db);
    }

    private static void createIndex(SQLiteDatabase db) {
        // The name resolves to tbl_book_expand_bid.
        String sql = "CREATE INDEX " + "tbl_" + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME + "(" + Schema.BOOK_ID + ")";
        db.execSQL(sql);
    }
}
