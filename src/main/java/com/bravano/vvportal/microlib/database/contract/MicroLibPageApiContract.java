/*
 * Defines micro_lib_page_api, which links an app, an api and a page with a time value, and creates
 * it with an index on the app, api and page ids.
 */
package com.bravano.vvportal.microlib.database.contract;

import net.sqlcipher.database.SQLiteDatabase;

public class MicroLibPageApiContract {
    public static abstract class Schema {
        public static final String TABLE_NAME = "micro_lib_page_api";
        public static final String API_ID = "api_id";
        public static final String APP_ID = "app_id";
        public static final String PAGE_ID = "page_id";
        public static final String TIME = "time";

        public static final String INDEX_NAME = "_ids";
    }

    public static void createTable(SQLiteDatabase db) {
        // app_id is created before api_id, the reverse of the Schema order. Every column defaults
        // to 0.
        db.execSQL("CREATE TABLE " + Schema.TABLE_NAME +
                '(' +
                Schema.APP_ID + " INTEGER DEFAULT 0," +
                Schema.API_ID + " INTEGER DEFAULT 0," +
                Schema.PAGE_ID + " INTEGER DEFAULT 0," +
                Schema.TIME + " INTEGER DEFAULT 0" +
                ')'
        );

        db.execSQL("CREATE INDEX tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME +
                '(' + Schema.APP_ID + ',' + Schema.API_ID + ',' + Schema.PAGE_ID + ')');
    }
}
