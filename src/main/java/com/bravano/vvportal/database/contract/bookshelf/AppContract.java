/*
 * Creates the single app table, which holds a token, a creation time and a send-check flag, with
 * its column names kept in Schema.
 */
package com.bravano.vvportal.database.contract.bookshelf;

import android.database.sqlite.SQLiteDatabase;

/**
 * app
 */
public class AppContract {

    private AppContract() {}

    public static void createTable(SQLiteDatabase writableDatabase) {
        // There is no key or index. Every column has a default ('' for the token, 0 for the
        // others), so a row inserted with no values reads back with those defaults.
        writableDatabase.execSQL("CREATE TABLE "
                                        + Schema.TABLE_NAME
                                        + "("
                                        + Schema.APP_TOKEN + " TEXT DEFAULT ''"
                                        + "," + Schema.APP_CREATE_TIME + " INTEGER DEFAULT 0"
                                        + "," + Schema.SEND_CHECK + " INTEGER DEFAULT 0"
                                        + ")");
    }

    public static abstract class Schema {

        public static final String TABLE_NAME = "app";

        public static final String APP_TOKEN = "app_token";
        public static final String APP_CREATE_TIME = "app_create_time";
        public static final String SEND_CHECK = "send_check";
    }
}
