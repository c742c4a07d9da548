/*
 * Defines book_menu, whose entries are tied to a book by menu_book_id, each with a level, a target
 * page, an order and a text value. The table is created with a book-id index.
 */
package com.bravano.vvportal.database.contract.viewer;

import android.database.sqlite.SQLiteDatabase;

public class BookMenuContract {

    public static abstract class Schema {
        public static final String TABLE_NAME = "book_menu";
        public static final String INDEX_NAME = "_mbi";

        //1.1/menu_book_id
        public static final String MENU_BOOK_ID = "menu_book_id";
        //1.2/menu_level
        public static final String MENU_LEVEL = "menu_level";
        //1.3/menu_page
        public static final String MENU_PAGE = "menu_page";
        //1.4/menu_order
        public static final String MENU_ORDER = "menu_order";
        //1.5/menu_value
        public static final String MENU_VALUE = "menu_value";
    }

    /**
     * No primary key is declared, so duplicate entries for one book are accepted. CREATE TABLE
     * throws if book_menu already exists.
     */
    public static void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + Schema.TABLE_NAME + "(" +
                Schema.MENU_BOOK_ID + " INTEGER DEFAULT 0," +
                Schema.MENU_LEVEL + " INTEGER DEFAULT 0," +
                Schema.MENU_PAGE + " INTEGER DEFAULT 0," +
                Schema.MENU_ORDER + " INTEGER DEFAULT 0," +
                Schema.MENU_VALUE + " TEXT DEFAULT ''" +
                ")";
        db.execSQL(sql);

        // The name resolves to tbl_book_menu_mbi. It covers lookups of a book's entries by
        // menu_book_id.
        sql = "CREATE INDEX " + "tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME + "(" + Schema.MENU_BOOK_ID + ")";
        db.execSQL(sql);
    }

    private BookMenuContract() {
    }
}
