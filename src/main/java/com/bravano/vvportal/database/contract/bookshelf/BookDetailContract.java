/*
 * Creates tbl_book_detail, which holds two intro texts per book_id, and an index on book_id.
 */
package com.bravano.vvportal.database.contract.bookshelf;

import android.database.sqlite.SQLiteDatabase;

public class BookDetailContract {

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE "
                + Schema.TABLE_NAME
                + "("
                + Schema.BOOK_ID + " INTEGER DEFAULT 0"
                + "," + Schema.BOOK_INTRO + " TEXT DEFAULT ''"
                + "," + Schema.BOOK_INTRO_2 + " TEXT DEFAULT ''"
                + ")");
        // The index name joins tbl_, the table name and _bi, giving tbl_tbl_book_detail_bi. The
        // table has no key, so several rows may share a book_id.
        db.execSQL("CREATE INDEX tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME + "(" + Schema.BOOK_ID + ")");
    }

    public static abstract class Schema {

        public static final String TABLE_NAME = "tbl_book_detail";
        public static final String INDEX_NAME = "_bi";

        public static final String BOOK_ID = "book_id";
        public static final String BOOK_INTRO = "book_intro";
        public static final String BOOK_INTRO_2 = "book_intro_2";
    }
}
