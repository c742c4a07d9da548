/*
 * Creates the menu_list table, which holds each menu's id, name, type, URL and order.
 */
package com.bravano.vvportal.database.contract.bookshelf;

import android.database.sqlite.SQLiteDatabase;

public class MenuListContract {

    public static void createTableOri(SQLiteDatabase db) {
        // menu_id is the PRIMARY KEY, so inserting a second row with the same id fails unless the
        // insert uses a conflict strategy such as replace. This table is the only one in these
        // contracts with a key.
        db.execSQL("CREATE TABLE " + Schema.TABLE_NAME + "("
                + Schema.MENU_ID + " INTEGER DEFAULT 0 PRIMARY KEY,"
                + Schema.MENU_NAME + " TEXT DEFAULT '',"
                + Schema.MENU_TYPE + " INTEGER DEFAULT 0,"
                + Schema.MENU_URL + " TEXT DEFAULT '',"
                + Schema.MENU_ORDER + " INTEGER DEFAULT 0"
                + ")");

    }

    public static abstract class Schema {
        public static final String TABLE_NAME = "menu_list";
        public static final String MENU_ID = "menu_id";
        public static final String MENU_NAME = "menu_name";
        public static final String MENU_TYPE = "menu_type";
        public static final String MENU_URL = "menu_url";
        public static final String MENU_ORDER = "menu_order";
        public static final String INDEX_NAME = "_id";
    }
}
