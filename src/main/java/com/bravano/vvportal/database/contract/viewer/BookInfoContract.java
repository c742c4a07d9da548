/*
 * Holds the 33 column names of book_info and the SQL that builds or extends it, with one row per
 * book keyed by book_id. createTable builds every column at once, plus a composite index on
 * book_id and book_bgm. Each upgradeVersion method appends columns with ALTER TABLE. Applied in
 * the order 5, 7, 9, 10, 20 to a table holding only the first 23 columns, they add the other ten
 * in the same order createTable lists them. No method keeps state; each only issues SQL on the
 * database it is given.
 */
package com.bravano.vvportal.database.contract.viewer;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class BookInfoContract {

    /**
     * These constants are the only source of column names in the SQL below. Renaming one changes
     * new tables, but tables already on disk keep the old name.
     */
    public static abstract class Schema {
        public static final String TABLE_NAME = "book_info";
        /**
         * This is a suffix only. createTable prepends tbl_ and the table name.
         */
        public static final String INDEX_NAME = "_bi_bb";

        //book table
        //4.1/book_id
        public static final String BOOK_ID = "book_id";
        //4.2/book_page
        public static final String BOOK_PAGE = "book_page";
        //4.3/book_free_page
        public static final String BOOK_FREE_PAGE = "book_free_page";
        //4.4/book_size
        public static final String BOOK_SIZE = "book_size";
        //4.5/book_width
        public static final String BOOK_WIDTH = "book_width";
        //4.6/book_height
        public static final String BOOK_HEIGHT = "book_height";
        //4.7/book_bgm
        public static final String BOOK_BGM = "book_bgm";
        //4.8/book_bgm_start
        public static final String BOOK_BGM_START = "book_bgm_start";
        //4.9/book_bgm_end
        public static final String BOOK_BGM_END = "book_bgm_end";
        //4.10/book_bgm_loop
        public static final String BOOK_BGM_LOOP = "book_bgm_loop";
        //4.11/book_page_bgm_loop
        public static final String BOOK_PAGE_BGM_LOOP = "book_page_bgm_loop";
        //4.12/book_display
        public static final String BOOK_DISPLAY = "book_display";
        //4.13/book_menu_visible
        public static final String BOOK_MENU_VISIBLE = "book_menu_visible";
        //4.14/book_font_url
        public static final String BOOK_FOUNT_URL = "book_font_url";
        //4.15/book_file_url
        public static final String BOOK_FILE_URL = "book_file_url";
        //4.16/book_type
        public static final String BOOK_TYPE = "book_type";
        //4.17/book_update_time
        public static final String BOOK_UPDATE_TIME = "book_update_time";
        //4.18/book_big_zip_url
        public static final String BOOK_BIG_ZIP_URL = "book_big_zip_url";
        //4.19/book_big_pdf_url
        public static final String BOOK_BIG_PDF_URL = "book_big_pdf_url";
        //4.20/book_first_pdf_url
        public static final String BOOK_FIRST_PDF_URL = "book_first_pdf_url";
        //4.21/book_big_pdf_map_url
        public static final String BOOK_BIG_PDF_MAP_URL = "book_big_pdf_map_url";
        //4.22/book_big_auth_url
        public static final String BOOK_BIG_AUTH_URL = "book_big_auth_url";
        //4.23/book_big_auth_map_url
        public static final String BOOK_BIG_AUTH_MAP_URL = "book_big_auth_map_url";
        //4.24/book_orientation
        public static final String BOOK_ORIENTATION = "book_orientation";
        //4.25/book_type_setting
        public static final String BOOK_TYPE_SETTING = "book_type_setting";
        //4.26/book_page_show_type
        public static final String BOOK_PAGE_SHOW_TYPE = "book_page_show_type";
        //4.27/ppt_page_show_type
        public static final String PPT_PAGE_SHOW_TYPE = "ppt_page_show_type";
        //4.28/bgm_play_state
        public static final String BGM_PLAY_STATE = "bgm_play_state";
        //4.29/read_auth_ts
        public static final String READ_AUTH_TS = "read_auth_ts";
        //4.30/book_update_status
        public static final String BOOK_UPDATE_STATUS = "book_update_status";
        //4.31/question_text_size
        public static final String QUESTION_TEXT_SIZE = "question_text_size";
        //4.32/book_pdf_download_active
        public static final String BOOK_PDF_DOWNLOAD_ACTIVE = "book_pdf_download_active";
        //4.33/book_pdf_download_url
        public static final String BOOK_PDF_DOWNLOAD_URL = "book_pdf_download_url";
    }

    /**
     * Adds five integer columns, each defaulting to 0, so rows already present read 0 in all five.
     * SQLite throws on a column that already exists, so this runs cleanly only on a table lacking
     * all five. Outside a transaction, a throw partway leaves the earlier columns added.
     */
    public static void upgradeVersion5(SQLiteDatabase db) {
        String sql = "ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.BOOK_ORIENTATION + " INTEGER DEFAULT 0";
        db.execSQL(sql);

        sql = "ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.BOOK_TYPE_SETTING + " INTEGER DEFAULT 0";
        db.execSQL(sql);

        sql = "ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.BOOK_PAGE_SHOW_TYPE + " INTEGER DEFAULT 0";
        db.execSQL(sql);

        sql = "ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.PPT_PAGE_SHOW_TYPE + " INTEGER DEFAULT 0";
        db.execSQL(sql);

        sql = "ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.BGM_PLAY_STATE + " INTEGER DEFAULT 0";
        db.execSQL(sql);
    }

    /**
     * Adds read_auth_ts, then rewrites every row whose book_type is 0. book_update_time becomes 0
     * and book_big_auth_url becomes the fixed path /data/getAuthKey. Rows of any other type keep
     * both values.
     */
    public static void upgradeVersion7(SQLiteDatabase db) {
        String sql = "ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.READ_AUTH_TS + " INTEGER DEFAULT 0";
        db.execSQL(sql);

        // The argument is bound as the text "0". book_type has INTEGER affinity, so SQLite
        // compares numerically and a stored 0 matches.
        String where = Schema.BOOK_TYPE + " =?";
        String[] args = new String[] {String.valueOf(0)};
        ContentValues values = new ContentValues();
        values.put(Schema.BOOK_UPDATE_TIME, 0L);
        values.put(Schema.BOOK_BIG_AUTH_URL, "/data/getAuthKey");
        // A table with no type-0 rows is left unchanged without error.
        db.update(Schema.TABLE_NAME, values, where, args);
    }

    /**
     * Adds book_update_status, 0 for existing rows. It throws on a table from createTable, which
     * already has the column.
     */
    public static void upgradeVersion9(SQLiteDatabase db) {
        String sql = "ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.BOOK_UPDATE_STATUS + " INTEGER DEFAULT 0";
        db.execSQL(sql);
    }

    /**
     * Adds question_text_size, 0 for existing rows, under the same rule on existing columns.
     */
    public static void upgradeVersion10(SQLiteDatabase db) {
        String sql = "ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.QUESTION_TEXT_SIZE + " INTEGER DEFAULT 0";
        db.execSQL(sql);
    }

    /**
     * Issues two separate statements. Existing rows read 0 and an empty string in the new columns.
     */
    public static void upgradeVersion20(SQLiteDatabase db) {
        String sql = "ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.BOOK_PDF_DOWNLOAD_ACTIVE + " INTEGER DEFAULT 0";
        db.execSQL(sql);

        sql = "ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.BOOK_PDF_DOWNLOAD_URL + " TEXT DEFAULT ''";
        db.execSQL(sql);

    }

    /**
     * Builds all 33 columns in one statement, including every column the upgrade methods add, so
     * none of them may follow it on the same table. book_id is the primary key, so a book has at
     * most one row. A plain insert of a repeated id fails.
     */
    public static void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + Schema.TABLE_NAME + "(" +
                Schema.BOOK_ID + " INTEGER DEFAULT 0 PRIMARY KEY," +
                Schema.BOOK_PAGE + " INTEGER DEFAULT 0," +
                Schema.BOOK_FREE_PAGE + " INTEGER DEFAULT 0," +
                Schema.BOOK_SIZE + " INTEGER DEFAULT 0," +
                Schema.BOOK_WIDTH + " INTEGER DEFAULT 0," +
                Schema.BOOK_HEIGHT + " INTEGER DEFAULT 0," +
                Schema.BOOK_BGM + " INTEGER DEFAULT 0," +
                Schema.BOOK_BGM_START + " TEXT DEFAULT ''," +
                Schema.BOOK_BGM_END + " TEXT DEFAULT ''," +
                Schema.BOOK_BGM_LOOP + " INTEGER DEFAULT 0," +
                Schema.BOOK_PAGE_BGM_LOOP + " INTEGER DEFAULT 0," +
                Schema.BOOK_DISPLAY + " INTEGER DEFAULT 0," +
                Schema.BOOK_MENU_VISIBLE + " INTEGER DEFAULT 0," +
                Schema.BOOK_FOUNT_URL + " TEXT DEFAULT ''," +
                Schema.BOOK_FILE_URL + " TEXT DEFAULT ''," +
                Schema.BOOK_TYPE + " INTEGER DEFAULT 0," +
                Schema.BOOK_UPDATE_TIME + " INTEGER DEFAULT 0," +
                Schema.BOOK_BIG_ZIP_URL + " TEXT DEFAULT ''," +
                Schema.BOOK_BIG_PDF_URL + " TEXT DEFAULT ''," +
                Schema.BOOK_FIRST_PDF_URL + " TEXT DEFAULT ''," +
                Schema.BOOK_BIG_PDF_MAP_URL + " TEXT DEFAULT ''," +
                Schema.BOOK_BIG_AUTH_URL + " TEXT DEFAULT ''," +
                Schema.BOOK_BIG_AUTH_MAP_URL + " TEXT DEFAULT ''," +
                Schema.BOOK_ORIENTATION + " INTEGER DEFAULT 0," +
                Schema.BOOK_TYPE_SETTING + " INTEGER DEFAULT 0," +
                Schema.BOOK_PAGE_SHOW_TYPE + " INTEGER DEFAULT 0," +
                Schema.PPT_PAGE_SHOW_TYPE + " INTEGER DEFAULT 0," +
                Schema.BGM_PLAY_STATE + " INTEGER DEFAULT 0," +
                Schema.READ_AUTH_TS + " INTEGER DEFAULT 0," +
                Schema.BOOK_UPDATE_STATUS + " INTEGER DEFAULT 0," +
                Schema.QUESTION_TEXT_SIZE + " INTEGER DEFAULT 0," +
                Schema.BOOK_PDF_DOWNLOAD_ACTIVE + " INTEGER DEFAULT 0," +
                Schema.BOOK_PDF_DOWNLOAD_URL + " TEXT DEFAULT ''" +
                ")";

        db.execSQL(sql);

        // The name resolves to tbl_book_info_bi_bb. The index leads with book_id, so lookups by
        // book_id alone or by both columns can use it.
        sql = "CREATE INDEX " + "tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME + "(" + Schema.BOOK_ID + "," + Schema.BOOK_BGM + ")";
        db.execSQL(sql);
    }

    /**
     * The private constructor keeps the class a holder of static members only.
     */
    private BookInfoContract() {

    }
}
