/*
 * Defines the epub_bookmark table and two ways to reach its current layout: createTable builds it
 * with every column, while createTableOri builds it without bookmark_is_land, which
 * upgradeVersion14 then adds. Both paths create the same index on (bookmark_book_id,
 * bookmark_member_id). Each row carries a section number, percent, text, the is_land flag and an
 * add time for one book and member.
 */
package com.bravano.vvportal.database.contract.viewer;

import android.database.sqlite.SQLiteDatabase;

public class EPubBookmarkContract {


    public abstract static class Schema {
        public final static String TABLE_NAME = "epub_bookmark";
        public final static String INDEX_NAME = "_bi_mi";
        public final static String BOOKMARK_BOOK_ID = "bookmark_book_id";
        public final static String BOOKMARK_MEMBER_ID = "bookmark_member_id";
        public final static String BOOKMARK_SECTION_NO = "bookmark_section_no";
        public final static String BOOKMARK_PERCENT = "bookmark_percent";
        public final static String BOOKMARK_TEXT = "bookmark_text";
        public final static String BOOKMARK_ADD_TIME = "bookmark_add_time";
        public final static String BOOKMARK_IS_LAND = "bookmark_is_land";
    }

    private EPubBookmarkContract() {

    }

    /**
     * Appends bookmark_is_land as the last column with default 0, so existing rows read 0; run it
     * once, on a table from createTableOri, because SQLite rejects adding a column name that
     * already exists.
     */
    public static void upgradeVersion14(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.BOOKMARK_IS_LAND + " INTEGER DEFAULT 0");
    }

    /**
     * Builds the six-column layout without bookmark_is_land; only after upgradeVersion14 does its
     * column set match createTable.
     */
    public static void createTableOri(SQLiteDatabase db) {
        final String TABLE_EPUB_BOOKMARK =
                "CREATE TABLE " + EPubBookmarkContract.Schema.TABLE_NAME + "("
                        + EPubBookmarkContract.Schema.BOOKMARK_BOOK_ID + " INTEGER DEFAULT 0,"
                        + EPubBookmarkContract.Schema.BOOKMARK_MEMBER_ID + " INTEGER DEFAULT 0,"
                        + EPubBookmarkContract.Schema.BOOKMARK_SECTION_NO + " INTEGER DEFAULT 0,"
                        + EPubBookmarkContract.Schema.BOOKMARK_PERCENT + " INTEGER DEFAULT 0,"
                        + EPubBookmarkContract.Schema.BOOKMARK_TEXT + " TEXT DEFAULT '',"
                        + EPubBookmarkContract.Schema.BOOKMARK_ADD_TIME + " INTEGER DEFAULT 0"
                        + ")";
        db.execSQL(TABLE_EPUB_BOOKMARK);

        db.execSQL("CREATE INDEX tbl_epub_bookmark" + EPubBookmarkContract.Schema.INDEX_NAME +
                " ON " + EPubBookmarkContract.Schema.TABLE_NAME +
                "(" + EPubBookmarkContract.Schema.BOOKMARK_BOOK_ID + "," + EPubBookmarkContract.Schema.BOOKMARK_MEMBER_ID + ")"
        );
    }

    /**
     * Creates the full seven-column table directly; here bookmark_is_land sits before
     * bookmark_add_time, whereas after upgradeVersion14 it is last, so read columns by name rather
     * than by position.
     */
    public static void createTable(SQLiteDatabase db) {
        // bookmark_percent has INTEGER affinity, so SQLite stores 42.0 as 42 but keeps 42.5 as a
        // real value.
        final String TABLE_EPUB_BOOKMARK =
                "CREATE TABLE " + EPubBookmarkContract.Schema.TABLE_NAME + "("
                        + EPubBookmarkContract.Schema.BOOKMARK_BOOK_ID + " INTEGER DEFAULT 0,"
                        + EPubBookmarkContract.Schema.BOOKMARK_MEMBER_ID + " INTEGER DEFAULT 0,"
                        + EPubBookmarkContract.Schema.BOOKMARK_SECTION_NO + " INTEGER DEFAULT 0,"
                        + EPubBookmarkContract.Schema.BOOKMARK_PERCENT + " INTEGER DEFAULT 0,"
                        + EPubBookmarkContract.Schema.BOOKMARK_TEXT + " TEXT DEFAULT '',"
                        + EPubBookmarkContract.Schema.BOOKMARK_IS_LAND + " INTEGER DEFAULT 0,"
                        + EPubBookmarkContract.Schema.BOOKMARK_ADD_TIME + " INTEGER DEFAULT 0"
                        + ")";
        db.execSQL(TABLE_EPUB_BOOKMARK);

        // Same index name as in createTableOri, tbl_epub_bookmark_bi_mi, so only one of the two
        // create methods can run against a given database.
        db.execSQL("CREATE INDEX tbl_epub_bookmark" + EPubBookmarkContract.Schema.INDEX_NAME +
                " ON " + EPubBookmarkContract.Schema.TABLE_NAME +
                "(" + EPubBookmarkContract.Schema.BOOKMARK_BOOK_ID + "," + EPubBookmarkContract.Schema.BOOKMARK_MEMBER_ID + ")"
        );
    }
}
