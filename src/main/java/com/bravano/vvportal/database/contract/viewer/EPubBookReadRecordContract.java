/*
 * Defines and creates the epub_read_record table, which stores a section number, a reading
 * percentage and a last read time for each book and member, plus an index on (read_record_book_id,
 * read_record_member_id).
 */
package com.bravano.vvportal.database.contract.viewer;

import android.database.sqlite.SQLiteDatabase;

public class EPubBookReadRecordContract {
    public abstract static class Schema {
        public final static String TABLE_NAME = "epub_read_record";
        public final static String INDEX_NAME = "_bi_mi";
        public final static String READ_RECORD_BOOK_ID = "read_record_book_id";
        public final static String READ_RECORD_MEMBER_ID = "read_record_member_id";
        public final static String READ_RECORD_SECTION_NO = "read_record_section_no";
        /**
         * Declared REAL in the table, so a fractional value such as 37.5 keeps its fraction.
         */
        public final static String READ_RECORD_PERCENT = "read_record_percent";
        public final static String READ_RECORD_LAST_READ_TIME = "read_record_last_read_time";
    }

    private EPubBookReadRecordContract() {

    }

    public static void createTable(SQLiteDatabase db) {
        final String TABLE_EPUB_BOOK_READ_RECORD =
                "CREATE TABLE " + EPubBookReadRecordContract.Schema.TABLE_NAME + "("
                        + EPubBookReadRecordContract.Schema.READ_RECORD_BOOK_ID + " INTEGER DEFAULT 0,"
                        + EPubBookReadRecordContract.Schema.READ_RECORD_MEMBER_ID + " INTEGER DEFAULT 0,"
                        + EPubBookReadRecordContract.Schema.READ_RECORD_SECTION_NO + " INTEGER DEFAULT 0,"
                        + EPubBookReadRecordContract.Schema.READ_RECORD_PERCENT + " REAL DEFAULT 0,"
                        + EPubBookReadRecordContract.Schema.READ_RECORD_LAST_READ_TIME + " INTEGER DEFAULT 0"
                        + ")";
        // Must run on a database without this table; a second call throws SQLException.
        db.execSQL(TABLE_EPUB_BOOK_READ_RECORD);

        // The index name becomes tbl_epub_read_record_bi_mi; download_info and epub_bookmark use
        // the same _bi_mi suffix, but the tbl_ prefix plus the table name keeps the full names
        // distinct.
        db.execSQL("CREATE INDEX tbl_epub_read_record" + EPubBookReadRecordContract.Schema.INDEX_NAME +
                " ON " + EPubBookReadRecordContract.Schema.TABLE_NAME +
                "(" + EPubBookReadRecordContract.Schema.READ_RECORD_BOOK_ID + "," + EPubBookReadRecordContract.Schema.READ_RECORD_MEMBER_ID + ")"
        );
    }
}
