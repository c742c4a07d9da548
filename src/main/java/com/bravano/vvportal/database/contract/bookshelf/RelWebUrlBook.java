/*
 * Defines the rel_web_url_book table, which links a web url id to a book id with an order value
 * and a service type and id, and builds it with one index in createTable.
 */
package com.bravano.vvportal.database.contract.bookshelf;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class RelWebUrlBook {
    private RelWebUrlBook() {
    }

    /**
     * Because Schema implements BaseColumns, the names Schema._ID and Schema._COUNT exist, but
     * createTable declares no _id column.
     */
    public abstract static class Schema implements BaseColumns {
        public static final String TABLE_NAME = "rel_web_url_book";
        public static final String INDEX_NAME = "_id_ty_or_st_si";

        public static final String WEB_URL_ID = "web_url_id";
        public static final String BOOK_ID = "book_id";
        public static final String WEB_ORDER = "web_order";
        public static final String SERVICE_TYPE = "service_type";
        public static final String SERVICE_ID = "service_id";
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Schema.TABLE_NAME + "("
                + Schema.WEB_URL_ID + " INTEGER DEFAULT 0,"
                + Schema.BOOK_ID + " INTEGER DEFAULT 0,"
                + Schema.WEB_ORDER + " INTEGER DEFAULT 0,"
                + Schema.SERVICE_TYPE + " INTEGER DEFAULT 0,"
                + Schema.SERVICE_ID + " INTEGER DEFAULT 0"
                + ")");
        // The index name is "tbl_" plus the table name plus INDEX_NAME. The table prefix keeps it
        // apart from the RelWebUrlSeries index, whose INDEX_NAME is the same string.
        db.execSQL("CREATE INDEX "
                + "tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME
                + " ON "
                + Schema.TABLE_NAME + "(" +
                Schema.WEB_URL_ID + ","
                + Schema.BOOK_ID + ","
                + Schema.SERVICE_ID + ","
                + Schema.SERVICE_TYPE
                + ")");
    }
}
