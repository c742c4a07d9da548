/*
 * Defines the encrypted search table, which holds rows of page text, each with its page number and
 * a serialized row range. It also creates the table together with an index on page number. The
 * class cannot be instantiated.
 */
package com.bravano.vvportal.search.database;

import net.sqlcipher.database.SQLiteDatabase;

public class PDFSearchContract {
    private PDFSearchContract() {
    }

    public abstract static class Schema {
        public static final String TABLE_NAME = "t_content";
        public static final String CONTENT_ID = "contentId";
        public static final String PAGE_NO = "pageno";
        public static final String CONTENT = "content";
        public static final String ROW_RANGE = "rowRange";

        public static final String INDEX_NAME = "_pageno";
    }

    public static void createTable(SQLiteDatabase db) {
        // contentId is an INTEGER PRIMARY KEY, so in SQLite it aliases the rowid. There is no IF
        // NOT EXISTS, so a second call on the same database fails.
        String sqlCreateTabLib = "CREATE TABLE " + Schema.TABLE_NAME + "(" +
                Schema.CONTENT_ID + " INTEGER DEFAULT 0 PRIMARY KEY," +
                Schema.PAGE_NO +  " INTEGER DEFAULT 0," +
                Schema.CONTENT + " TEXT DEFAULT ''," +
                Schema.ROW_RANGE + " TEXT DEFAULT ''" +
                ")";
        db.execSQL(sqlCreateTabLib);

        // Builds the index name tbl_t_content_pageno. The index serves the pageno range filter in
        // PDFSearchDAO.findResult.
        String sqlCreateIndex = "CREATE INDEX tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME + " on " + Schema.TABLE_NAME + "(" + Schema.PAGE_NO + ")";
        db.execSQL(sqlCreateIndex);
    }
}
