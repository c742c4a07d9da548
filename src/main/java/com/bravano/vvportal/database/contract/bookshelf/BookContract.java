/*
 * Defines the book table, its two indexes, and the steps that bring an older book table to its
 * current shape. createTable builds every column at once, including each column that an
 * upgradeVersion method adds. It then builds the (book_open, book_id) index and, through
 * createIndex, the book_id index. Each upgradeVersionN adds columns with ALTER TABLE, or adds the
 * book_id index in the case of 5, so it suits only a table made before that step. Run on a table
 * from createTable, an ADD hits a duplicate column, or the index hits a duplicate name, and SQLite
 * raises an error.
 */
package com.bravano.vvportal.database.contract.bookshelf;

import android.database.sqlite.SQLiteDatabase;

/**
 * book
 */
public class BookContract {

    private BookContract() {}

    public static void createTable(SQLiteDatabase writableDatabase) {
        // Text columns default to '', counts and times default to 0, and prices are REAL columns
        // defaulting to 0. book_id carries no key, so nothing in the table stops two rows from
        // sharing an id.
        writableDatabase.execSQL("CREATE TABLE "
                                        + Schema.TABLE_NAME
                                        + "("
                                        + Schema.BOOK_ID + " INTEGER DEFAULT 0"
                                        + "," + Schema.BOOK_IDENTIFIER + " TEXT DEFAULT ''"
                                        + "," + Schema.BOOK_COMPANY_ID + " INTEGER DEFAULT 0"
                                        + "," + Schema.BOOK_COMPANY_IDENTIFIER + " TEXT DEFAULT ''"
                                        + "," + Schema.BOOK_PAGE + " INTEGER DEFAULT 0"
                                        + "," + Schema.BOOK_NAME + " TEXT DEFAULT ''"
                                        + "," + Schema.BOOK_SHORT_NAME + " TEXT DEFAULT ''"
                                        + "," + Schema.BOOK_AUTHOR + " TEXT DEFAULT ''"
                                        + "," + Schema.BOOK_COPYRIGHT + " TEXT DEFAULT ''"
                                        + "," + Schema.BOOK_OPEN + " INTEGER DEFAULT 0"
                                        + "," + Schema.BOOK_CHARGE + " INTEGER DEFAULT 0"
                                        + "," + Schema.BOOK_CURRENT_PRICE + " REAL DEFAULT 0"
                                        + "," + Schema.BOOK_ORIGINAL_PRICE + " REAL DEFAULT 0"
                                        + "," + Schema.BOOK_COVER + " TEXT DEFAULT ''"
                                        + "," + Schema.BOOK_INTRO + " TEXT DEFAULT ''"
                                        + "," + Schema.UPDATE_TIME + " INTEGER DEFAULT 0"
                                        + "," + Schema.DISCOUNT_START + " INTEGER DEFAULT 0"
                                        + "," + Schema.DISCOUNT_END + " INTEGER DEFAULT 0"
                                        + "," + Schema.DISCOUNT_PRICE + " REAL DEFAULT 0"
                                        + "," + Schema.BOOK_TRIAL_PAGE + " INTEGER DEFAULT 0"
                                        + "," + Schema.BOOK_TYPE + " INTEGER DEFAULT 0"
                                        + "," + Schema.BOOK_VALID_PERIOD + " INTEGER DEFAULT 0"
                                        + "," + Schema.BOOK_VIEW_TYPE + " INTEGER DEFAULT 0"
                                        + "," + Schema.BOOK_SIMPLE_INTRO + " TEXT DEFAULT ''"
                                        + "," + Schema.BOOK_SHOW_DETAIL + " INTEGER DEFAULT 0"
                                        + "," + Schema.BOOK_BASE_SALE_NUM + " INTEGER DEFAULT 0"
                                        + "," + Schema.BOOK_SALE_NUM + " INTEGER DEFAULT 0"
                                        + "," + Schema.BOOK_LIST_UPD_TIME + " INTEGER DEFAULT 0" //最后一次列表刷新时间
                                        + ")");
        // Builds index tbl_book_bo_bi on (book_open, book_id). A query filtering on book_open, or
        // on book_open and book_id together, can use it. A query on book_id alone cannot, because
        // SQLite uses a multi-column index only from its leftmost column.
        writableDatabase.execSQL("CREATE INDEX tbl_" + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME + "(" + Schema.BOOK_OPEN + "," + Schema.BOOK_ID + ")");
        // The book_id-only index comes from createIndex, so new tables and tables upgraded by
        // upgradeVersion5 end with the same index under the same name.
        createIndex(writableDatabase);
    }

    /**
     * Builds tbl_book_book_id on book_id alone; the name is the tbl_ prefix, then the table name
     * book, then _book_id. There is no IF NOT EXISTS, so a second call on the same database raises
     * an error.
     */
    private static void createIndex(SQLiteDatabase writableDatabase) {
        writableDatabase.execSQL("CREATE INDEX tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME_2 + " ON " + Schema.TABLE_NAME + "(" + Schema.BOOK_ID + ")");
    }

    /**
     * ALTER TABLE ADD appends each column at the end and gives existing rows the default. An
     * upgraded table therefore orders its columns differently from a fresh one, so code must read
     * columns by name, not by position.
     */
    public static void upgradeVersion1(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.BOOK_TRIAL_PAGE + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.BOOK_TYPE + " INTEGER DEFAULT 0");
    }

    public static void upgradeVersion2(SQLiteDatabase db) {
        // Adds book_valid_period, which reads 0 for every book already stored.
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.BOOK_VALID_PERIOD + " INTEGER DEFAULT 0");
    }

    public static void upgradeVersion3(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.BOOK_VIEW_TYPE + " INTEGER DEFAULT 0");
    }

    /**
     * Adds only the book_id index, so it must not run on a table that createTable has already
     * indexed.
     */
    public static void upgradeVersion5(SQLiteDatabase db) {
        createIndex(db);
    }

    public static void upgradeVersion7(SQLiteDatabase db) {
        // book_short_name arrives with a default of '', so books already stored read back an empty
        // short name.
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.BOOK_SHORT_NAME + " TEXT DEFAULT ''");
    }

    public static void upgradeVersion10(SQLiteDatabase db) {
        // Adds the short intro text, defaulting to '', and the show-detail flag, defaulting to 0.
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.BOOK_SIMPLE_INTRO + " TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.BOOK_SHOW_DETAIL + " INTEGER DEFAULT 0");
    }

    public static void upgradeVersion16(SQLiteDatabase db) {
        // Adds the sale count and the base sale count, both 0 for existing rows.
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.BOOK_SALE_NUM + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.BOOK_BASE_SALE_NUM + " INTEGER DEFAULT 0");
    }

    public static void upgradeVersion17(SQLiteDatabase db) {
        // The constant is BOOK_LIST_UPD_TIME, but the column it adds is named
        // list_last_update_time.
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME  + " ADD " + Schema.BOOK_LIST_UPD_TIME + " INTEGER DEFAULT 0");
    }

    /**
     * Names shared by the CREATE statements, the upgrades and the code that queries books.
     * INDEX_NAME and INDEX_NAME_2 are only parts of index names: both get the tbl_ prefix, and
     * INDEX_NAME_2 is also placed after the table name.
     */
    public static abstract class Schema {

        public static final String TABLE_NAME = "book";
        public static final String INDEX_NAME = "book_bo_bi";
        public static final String INDEX_NAME_2 = "_book_id";

        public static final String BOOK_ID = "book_id";
        public static final String BOOK_IDENTIFIER = "book_identifier";
        public static final String BOOK_COMPANY_ID = "book_company_id";
        public static final String BOOK_COMPANY_IDENTIFIER = "book_company_identifier";
        public static final String BOOK_PAGE = "book_page";
        public static final String BOOK_NAME = "book_name";
        public static final String BOOK_SHORT_NAME = "book_short_name";
        public static final String BOOK_AUTHOR = "book_author";
        public static final String BOOK_COPYRIGHT = "book_copyright";
        public static final String BOOK_OPEN = "book_open";
        public static final String BOOK_CHARGE = "book_charge";
        public static final String BOOK_CURRENT_PRICE = "book_current_price";
        public static final String BOOK_ORIGINAL_PRICE = "book_original_price";
        public static final String BOOK_COVER = "book_cover";
        public static final String BOOK_INTRO = "book_intro";
        public static final String BOOK_SIMPLE_INTRO = "book_simple_intro";
        public static final String UPDATE_TIME = "update_time";
        public static final String DISCOUNT_START = "discount_start";
        public static final String DISCOUNT_END = "discount_end";
        public static final String DISCOUNT_PRICE = "discount_price";

        public static final String BOOK_TRIAL_PAGE = "book_trial_page";
        public static final String BOOK_TYPE = "book_type";
        public static final String BOOK_VALID_PERIOD = "book_valid_period";
        public static final String BOOK_SHOW_DETAIL = "book_show_detail";
        public static final String BOOK_VIEW_TYPE = "book_view_type";
        public static final String BOOK_BASE_SALE_NUM = "book_base_sale_num";
        public static final String BOOK_SALE_NUM = "book_sale_num";
        public static final String BOOK_LIST_UPD_TIME = "list_last_update_time";
    }
}
