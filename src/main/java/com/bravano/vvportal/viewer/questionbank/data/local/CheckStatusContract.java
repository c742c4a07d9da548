/*
 * Defines the SQLite table that records, per book, page and member, whether a page's questions are
 * marked checked. createTable creates the table and an index on (book_id, page_no, member_id), the
 * columns CheckStatusDAO filters on. Check gives the integer codes for the flag.
 */
package com.bravano.vvportal.viewer.questionbank.data.local;

import android.database.sqlite.SQLiteDatabase;

public class CheckStatusContract {
    private CheckStatusContract() {

    }

    /**
     * Without IF NOT EXISTS, execSQL throws if the table already exists, so run this once per
     * database. The index name builds to tbl_check_status_bid_pno_mid.
     */
    public static void createTable(SQLiteDatabase database) {
        String sqlCreateAnswerTable = "CREATE TABLE " + Schema.TABLE_NAME + "(" +
                Schema.BOOK_ID + " INTEGER DEFAULT 0," +
                Schema.PAGE_NO + " INTEGER DEFAULT 0,"+
                Schema.MEMBER_ID + " INTEGER DEFAULT 0,"+
                Schema.PAGE_CHECK + " INTEGER DEFAULT 0" +
                ")";

        database.execSQL(sqlCreateAnswerTable);

        String sqlAnswerIndex = "CREATE INDEX tbl_" + Schema.TABLE_NAME
                + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME + "("
                + Schema.BOOK_ID + "," + Schema.PAGE_NO + "," + Schema.MEMBER_ID + ")";

        database.execSQL(sqlAnswerIndex);
    }

    public static abstract class Schema {
        public static final String TABLE_NAME = "check_status";

        public static final String BOOK_ID = "book_id";
        public static final String PAGE_NO = "page_no";
        public static final String PAGE_CHECK = "page_check";
        public static final String MEMBER_ID = "member_id";

        public static final String INDEX_NAME = "_bid_pno_mid";
    }

    /**
     * Codes stored in page_check. CheckStatusDAO reads only 1 as checked.
     */
    public static abstract class Check {
        public static final int UNCHECKED = 0;
        public static final int CHECKED = 1;
    }
}
