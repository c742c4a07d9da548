/*
 * Defines bookmark, a table of book id, member id and page rows, and creates it with an index on
 * book id and member id.
 */
package com.bravano.vvportal.database.contract.viewer;

import android.database.sqlite.SQLiteDatabase;

public class BookmarkContract {

    public static abstract class Schema {
        public static final String TABLE_NAME = "bookmark";
        public static final String INDEX_NAME = "_bi_mi";

        //8.1/bookmark_book_id
        public static final String BOOKMARK_BOOK_ID = "bookmark_book_id";
        //8.2/bookmark_member_id
        public static final String BOOKMARK_MEMBER_ID = "bookmark_member_id";
        //8.3/bookmark_book_page
        public static final String BOOKMARK_BOOK_PAGE = "bookmark_book_page";
    }


    /**
     * No uniqueness is enforced, so one member may hold the same book page in several rows.
     */
    public static void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + Schema.TABLE_NAME + "(" +
                Schema.BOOKMARK_BOOK_ID + " INTEGER DEFAULT 0," +
                Schema.BOOKMARK_MEMBER_ID + " INTEGER DEFAULT 0," +
                Schema.BOOKMARK_BOOK_PAGE + " INTEGER DEFAULT 0" +
                ")";
        db.execSQL(sql);

        // The name resolves to tbl_bookmark_bi_mi. A lookup of one member's bookmarks in a book
        // matches both indexed columns.
        sql = "CREATE INDEX " + "tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME + "(" + Schema.BOOKMARK_BOOK_ID + "," + Schema.BOOKMARK_MEMBER_ID + ")";
        db.execSQL(sql);
    }

    private BookmarkContract() {
    }
}
