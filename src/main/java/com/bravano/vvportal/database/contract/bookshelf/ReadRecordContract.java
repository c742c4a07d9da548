/*
 * Defines the read_record table, whose rows pair a member id and a book id with a last page number
 * and a last read time, and builds it with one index in createTable.
 */
package com.bravano.vvportal.database.contract.bookshelf;

import android.database.sqlite.SQLiteDatabase;

public class ReadRecordContract {
    private ReadRecordContract() {
    }

    public abstract static class Schema {
        public static final String TABLE_NAME = "read_record";
        public static final String INDEX_NAME = "read_rec_id_mem_id_time";

        public static final String MEMBER_ID = "member_id";
        public static final String BOOK_ID = "book_id";
        public static final String LAST_PAGE_NO = "last_page_no";
        public static final String LAST_READ_TIME = "last_read_time";
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Schema.TABLE_NAME + "("
                + Schema.MEMBER_ID + " INTEGER DEFAULT 0,"
                + Schema.BOOK_ID + " INTEGER DEFAULT 0,"
                + Schema.LAST_PAGE_NO + " INTEGER DEFAULT 0,"
                + Schema.LAST_READ_TIME + " INTEGER DEFAULT 0"
                + ")");
        // The key order is book_id, member_id, last_read_time. A lookup of one book, or of one
        // book and member, can use the index, and the trailing time column lets SQLite return
        // those rows already ordered by last_read_time. A query by member_id alone gains little
        // from it.
        db.execSQL("CREATE INDEX "
                + "tbl_" + Schema.INDEX_NAME
                + " ON "
                + Schema.TABLE_NAME + "(" +
                Schema.BOOK_ID + ","
                + Schema.MEMBER_ID + ","
                + Schema.LAST_READ_TIME
                + ")");
    }
}
