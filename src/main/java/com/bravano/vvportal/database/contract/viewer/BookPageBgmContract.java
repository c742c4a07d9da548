/*
 * Defines book_page_bgm, whose rows link a book, a media id and a book page, with start and end
 * values stored as text. The table is created with a three-column index.
 */
package com.bravano.vvportal.database.contract.viewer;

import android.database.sqlite.SQLiteDatabase;

public class BookPageBgmContract {

    public static abstract class Schema {
        public static final String TABLE_NAME = "book_page_bgm";
        public static final String INDEX_NAME = "_bbi_bmi_bbp";

        //2.1/bgm_id
        public static final String BGM_ID = "bgm_id";
        //2.2/bgm_book_id
        public static final String BGM_BOOK_ID = "bgm_book_id";
        //2.3/bgm_media_id
        public static final String BGM_MEDIA_ID = "bgm_media_id";
        //2.4/bgm_start
        public static final String BGM_START = "bgm_start";
        //2.5/bgm_end
        public static final String BGM_END = "bgm_end";
        //2.6/bgm_book_page
        public static final String BGM_BOOK_PAGE = "bgm_book_page";
    }

    /**
     * bgm_start and bgm_end are TEXT, so SQLite compares them as strings: '10' sorts before '9'.
     * No key is declared, so repeated bgm_id values are accepted.
     */
    public static void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + Schema.TABLE_NAME + "(" +
                Schema.BGM_ID + " INTEGER DEFAULT 0," +
                Schema.BGM_BOOK_ID + " INTEGER DEFAULT 0," +
                Schema.BGM_MEDIA_ID + " INTEGER DEFAULT 0," +
                Schema.BGM_START + " TEXT DEFAULT ''," +
                Schema.BGM_END + " TEXT DEFAULT ''," +
                Schema.BGM_BOOK_PAGE + " INTEGER DEFAULT 0" +
                ")";
        db.execSQL(sql);

        // The name resolves to tbl_book_page_bgm_bbi_bmi_bbp. Filters on bgm_book_id, then
        // bgm_media_id, then bgm_book_page can use it in that order. A search by book and page
        // without the media id can use only the book part.
        sql = "CREATE INDEX " + "tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME + "(" + Schema.BGM_BOOK_ID + "," + Schema.BGM_MEDIA_ID + "," + Schema.BGM_BOOK_PAGE + ")";
        db.execSQL(sql);
    }

    private BookPageBgmContract() {

    }
}
