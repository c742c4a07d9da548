/*
 * Describes the web_url table and the schema steps across versions. createTableOri builds the
 * early 14-column layout with a two-column index, and createTable builds the full layout with a
 * six-column index. The upgradeVersionN methods take an early table forward. They add columns in
 * groups and at versions 5 and 11 drop and rebuild the index, so they must run in ascending
 * version order on a table created by createTableOri.
 */
package com.bravano.vvportal.database.contract.bookshelf;

import android.database.sqlite.SQLiteDatabase;

public class WebUrlContract {

    private WebUrlContract() {
    }

    public static abstract class Schema {
        public final static String TABLE_NAME = "web_url";
        /**
         * Stored in a column named "id", not in SQLite's rowid. No column here is declared a key,
         * so duplicate ids are not rejected.
         */
        public final static String ID = "id";
        public final static String SERIES_ID = "series_id";
        /**
         * Defaults to -1, unlike the other integer columns, which default to 0.
         */
        public final static String BOOK_ID = "book_id";

        public final static String TITLE = "title";
        public final static String SUMMARY = "summary"; //概要
        public final static String WEB_ORDER = "web_order"; //网址顺序

        public final static String SERVICE_ID = "service_id";
        public final static String SERVICE_TYPE = "service_type";
        public final static String EXTEND = "extend";
        public final static String TYPE = "type";
        public final static String ITEM_TYPE = "item_type";

        public final static String UP_COUNT = "up_count";
        public final static String URL = "url";
        public final static String WEB_FROM = "web_from";
        public final static String IMAGE_URL = "image_url";

        public final static String START_TIME = "start_time";
        public final static String START_TIME_STR = "start_time_str";

        public final static String END_TIME = "end_time";
        public final static String END_TIME_STR = "end_time_str";

        public final static String SHOW_TITLE = "show_title";
        public final static String SHOW_PRAISE = "show_praise";
        public final static String SHOW_COMMENT = "show_comment";
        public final static String SHOW_SHARE = "show_share";

        public final static String IMAGE_POSITION = "image_position";
        public final static String COMMENT_COUNT = "comment_count";
        public final static String SHARE_COUNT = "share_count";
        public final static String JOURNAL_IMG_URL = "journal_img_url";
        public final static String CREATE_TIME = "create_time";

        public final static String BGM_URL = "bgm_url";
        public final static String BGM_NAME = "bgm_name";
        public final static String BGM_TIME = "bgm_time";

        public final static String SHOW_TIME = "show_time";
        public final static String SHOW_READ = "show_read";
        public final static String SHOW_SOURCE = "show_source";
        public final static String READ_COUNT = "read_count";

        /**
         * Joined after "tbl_" and the table name, which gives "tbl_web_url_id_ty_or_st_si" for the
         * index that upgradeVersion5 and createIndex build.
         */
        public final static String INDEX_NAME = "_id_ty_or_st_si";
    }

    /**
     * Early layout: it has none of the time, display, count, bgm or book_id columns that later
     * upgrades add.
     */
    public static void createTableOri(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + Schema.TABLE_NAME + "("
                + Schema.ID + " INTEGER DEFAULT 0,"
                + Schema.SERIES_ID + " INTEGER DEFAULT 0,"
                + Schema.TITLE + " TEXT DEFAULT ''," 
                + Schema.SUMMARY + " TEXT DEFAULT ''," 
                + Schema.WEB_ORDER + " INTEGER DEFAULT 0," 
                + Schema.SERVICE_TYPE + " INTEGER DEFAULT 0," 
                + Schema.SERVICE_ID + " INTEGER DEFAULT 0," 
                + Schema.TYPE + " INTEGER DEFAULT 0,"
                + Schema.ITEM_TYPE + " INTEGER DEFAULT 0,"
                + Schema.EXTEND + " INTEGER DEFAULT 0,"
                + Schema.UP_COUNT + " INTEGER DEFAULT 0,"
                + Schema.URL + " TEXT DEFAULT ''," 
                + Schema.WEB_FROM + " TEXT DEFAULT ''," 
                + Schema.IMAGE_URL + " TEXT DEFAULT ''"
                + ")";
        db.execSQL(sql);

        // The index name is just "tbl_web_url", the exact literal that upgradeVersion5 drops.
        db.execSQL("CREATE INDEX tbl_" + Schema.TABLE_NAME + " ON " + Schema.TABLE_NAME + "(" + Schema.SERVICE_ID + ","+ Schema.SERVICE_TYPE +")");
    }

    public static void createTable(SQLiteDatabase db) {
        // Fresh-install layout. It already holds every column that upgradeVersion5, 10, 11, 12 and
        // 21 add, so none of those upgrades may run on a table made here.
        String sql = "CREATE TABLE " + Schema.TABLE_NAME + "("
                + Schema.ID + " INTEGER DEFAULT 0,"
                + Schema.SERIES_ID + " INTEGER DEFAULT 0,"
                + Schema.TITLE + " TEXT DEFAULT ''," 
                + Schema.SUMMARY + " TEXT DEFAULT ''," 
                + Schema.WEB_ORDER + " INTEGER DEFAULT 0," 
                + Schema.SERVICE_TYPE + " INTEGER DEFAULT 0,"
                + Schema.SERVICE_ID + " INTEGER DEFAULT 0," 
                + Schema.TYPE + " INTEGER DEFAULT 0,"
                + Schema.ITEM_TYPE + " INTEGER DEFAULT 0,"
                + Schema.EXTEND + " INTEGER DEFAULT 0,"
                + Schema.UP_COUNT + " INTEGER DEFAULT 0,"
                + Schema.URL + " TEXT DEFAULT ''," 
                + Schema.WEB_FROM + " TEXT DEFAULT ''," 
                + Schema.IMAGE_URL + " TEXT DEFAULT ''," 
                + Schema.START_TIME + " INTEGER DEFAULT 0,"
                + Schema.START_TIME_STR + " TEXT DEFAULT ''," 
                + Schema.END_TIME + " INTEGER DEFAULT 0,"
                + Schema.END_TIME_STR + " TEXT DEFAULT ''," 
                + Schema.SHOW_TITLE + " INTEGER DEFAULT 0,"
                + Schema.SHOW_PRAISE + " INTEGER DEFAULT 0,"
                + Schema.SHOW_COMMENT + " INTEGER DEFAULT 0,"
                + Schema.SHOW_SHARE + " INTEGER DEFAULT 0,"
                + Schema.IMAGE_POSITION + " INTEGER DEFAULT 0," 
                + Schema.COMMENT_COUNT + " INTEGER DEFAULT 0," 
                + Schema.SHARE_COUNT + " INTEGER DEFAULT 0," 
                + Schema.JOURNAL_IMG_URL + " TEXT DEFAULT ''," 
                + Schema.CREATE_TIME + " INTEGER DEFAULT 0," 
                + Schema.BOOK_ID + " INTEGER DEFAULT -1," 
                + Schema.BGM_URL + " TEXT DEFAULT ''," 
                + Schema.BGM_NAME + " TEXT DEFAULT ''," 
                + Schema.BGM_TIME + " TEXT DEFAULT ''," 
                + Schema.SHOW_READ + " INTEGER DEFAULT 0," 
                + Schema.SHOW_SOURCE + " INTEGER DEFAULT 0," 
                + Schema.SHOW_TIME + " INTEGER DEFAULT 0," 
                + Schema.READ_COUNT + " INTEGER DEFAULT 0"
                + ")";
        db.execSQL(sql);

        // Builds the same six-column index that upgradeVersion11 rebuilds.
        createIndex(db);
    }

    /**
     * The column order matters: SQLite can use the index only for queries that constrain a leading
     * run of these columns, such as id, or id with web_order. Filtering on service_id alone cannot
     * use it.
     */
    private static void createIndex(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME + "(" + Schema.ID + "," + Schema.WEB_ORDER + "," + Schema.BOOK_ID + "," + Schema.SERIES_ID +"," + Schema.SERVICE_ID + "," + Schema.SERVICE_TYPE +")");
    }

    /**
     * Adds twelve columns in three groups of four, then swaps the early two-column index for a
     * five-column one under the current index name.
     */
    public static void upgradeVersion5(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.START_TIME + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.START_TIME_STR + " TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.END_TIME + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.END_TIME_STR + " TEXT DEFAULT ''");

        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.SHOW_TITLE + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.SHOW_PRAISE + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.SHOW_COMMENT + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.SHOW_SHARE + " INTEGER DEFAULT 0");

        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.IMAGE_POSITION + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.COMMENT_COUNT + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.SHARE_COUNT + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.JOURNAL_IMG_URL + " TEXT DEFAULT ''");

        // Has no IF EXISTS, so it throws unless the table still carries the index that
        // createTableOri made.
        db.execSQL(" DROP INDEX tbl_web_url");
        // book_id is left out because that column does not exist until upgradeVersion11. The index
        // lists id, web_order, series_id, service_id and service_type.
        db.execSQL("CREATE INDEX tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME + "(" + Schema.ID + "," + Schema.WEB_ORDER+ "," + Schema.SERIES_ID +"," + Schema.SERVICE_ID + "," + Schema.SERVICE_TYPE +")");
    }

    public static void upgradeVersion10(SQLiteDatabase db) {
        // Old rows get create_time 0.
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.CREATE_TIME + " INTEGER DEFAULT 0");
    }

    public static void upgradeVersion11(SQLiteDatabase db) {
        // The -1 default matches createTable, so rows from before this upgrade read book_id as -1.
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.BOOK_ID + " INTEGER DEFAULT -1");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.BGM_URL + " TEXT DEFAULT ''");

        // Drops the five-column index from upgradeVersion5. It must run after book_id is added,
        // because the rebuilt index refers to book_id. For example, a table upgraded from before
        // version 5 goes from tbl_web_url on 2 columns, to 5 columns at version 5, to 6 columns
        // here.
        db.execSQL(" DROP INDEX tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME);
        createIndex(db);
    }

    public static void upgradeVersion12(SQLiteDatabase db) {
        // These complete the bgm columns that upgradeVersion11 began with bgm_url. Both are text
        // defaulting to ''.
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.BGM_NAME + " TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.BGM_TIME + " TEXT DEFAULT ''");
    }

    public static void upgradeVersion21(SQLiteDatabase db) {
        // Flag columns default to 0, so old rows read as not showing time, read count or source
        // until they are rewritten.
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.SHOW_TIME + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.SHOW_READ + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.SHOW_SOURCE + " INTEGER DEFAULT 0");
        // read_count starts at 0 for existing rows.
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.READ_COUNT + " INTEGER DEFAULT 0");
    }

}
