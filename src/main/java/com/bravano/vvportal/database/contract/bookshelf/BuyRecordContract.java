/*
 * Defines the buy_record table, where each row describes one purchase by a member. A row covers
 * the item, its company, price, validity window, lesson and app ids, and team-buy details.
 * createTable builds every column at once, including all those the upgradeVersion methods add,
 * plus one composite index. Each upgradeVersionN only appends columns with ALTER TABLE, so it
 * applies to a table made before that step and raises a duplicate-column error on a table from
 * createTable. Column names are kept in Schema, and several constants differ from the names they
 * hold.
 */
package com.bravano.vvportal.database.contract.bookshelf;

import android.database.sqlite.SQLiteDatabase;

/**
 * 购买记录表
 */
public class BuyRecordContract {

    private BuyRecordContract() {}


    public static void createTable(SQLiteDatabase writableDatabase) {
        // Prices, including the team-buy price and the item buy price, are REAL columns defaulting
        // to 0. Times, counts and ids are integers defaulting to 0, except buy_lesson_id, which is
        // TEXT defaulting to ''.
        writableDatabase.execSQL("CREATE TABLE "
                                        + Schema.TABLE_NAME
                                        + "("
                                        + Schema.ID + " INTEGER DEFAULT 0"
                                        + "," + Schema.TYPE + " INTEGER DEFAULT 0"
                                        + "," + Schema.COMPANY_ID + " INTEGER DEFAULT 0"
                                        + "," + Schema.COMPANY_IDENTIFIER + " TEXT DEFAULT ''"
                                        + "," + Schema.IDENTIFIER + " TEXT DEFAULT ''"
                                        + "," + Schema.MEMBER_ID + " INTEGER DEFAULT 0"
                                        + "," + Schema.PRICE + " REAL DEFAULT 0"
                                        + "," + Schema.NAME + " TEXT DEFAULT ''"
                                        + "," + Schema.AUTHOR + " TEXT DEFAULT ''"
                                        + "," + Schema.COVER + " TEXT DEFAULT ''"
                                        + "," + Schema.CATEGORY_NAME + " TEXT DEFAULT ''"
                                        + "," + Schema.BUY_COMPANY_ID + " INTEGER DEFAULT 0"
                                        + "," + Schema.GOODS_TYPE + " INTEGER DEFAULT 0"
                                        + "," + Schema.VALID_PERIOD + " INTEGER DEFAULT 0"
                                        + "," + Schema.BUY_RECORD_PERIOD_GOODS_ID + " INTEGER DEFAULT 0"
                                        + "," + Schema.BUY_TIME + " INTEGER DEFAULT 0"
                                        + "," + Schema.END_TIME + " INTEGER DEFAULT 0"
                                        + "," + Schema.START_TIME + " INTEGER DEFAULT 0"
                                        + "," + Schema.PART_WHOLE_STATUS + " INTEGER DEFAULT 0"
                                        + "," + Schema.BUY_LESSON_ID + " TEXT DEFAULT ''"
                                        + "," + Schema.BUY_APP_ID + " INTEGER DEFAULT 0"
                                        + "," + Schema.ITEM_BUY_PRICE + " REAL DEFAULT 0"
                                        + "," + Schema.BUY_TEAM_BUY_STATUS + " INTEGER DEFAULT 0"
                                        + "," + Schema.BUY_TEAM_STATUS + " INTEGER DEFAULT 0"
                                        + "," + Schema.BUY_TEAM_BUY_PRICE + " REAL DEFAULT 0"
                                        + "," + Schema.BUY_TEAM_BUY_TIMES + " INTEGER DEFAULT 0"
                                        + "," + Schema.BUY_TEAM_BUY_TOTAL + " INTEGER DEFAULT 0"
                                        + "," + Schema.BUY_TEAM_BUY_END + " INTEGER DEFAULT 0"
                                        + "," + Schema.BUY_TEAM_BUY_ID + " INTEGER DEFAULT 0"
                                        + "," + Schema.BUY_TEAM_BUY_CNT + " INTEGER DEFAULT 0"
                                        + ")");
        // Builds index tbl_buy_record_i_t_mi_bci on (id, type, member_id, buy_company_id). A query
        // must constrain id for SQLite to use it at all, and it narrows furthest when id, type and
        // member_id are all given, such as looking up one member's purchase of item 5 of a given
        // type.
        writableDatabase.execSQL("CREATE INDEX tbl_" + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME + "(" + Schema.ID + "," + Schema.TYPE + "," + Schema.MEMBER_ID + "," + Schema.BUY_COMPANY_ID + ")");
    }

    public static void upgradeVersion1(SQLiteDatabase db) {
        // Adds goods_type, which reads 0 for every purchase already stored.
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.GOODS_TYPE + " INTEGER DEFAULT 0");
    }

    public static void upgradeVersion2(SQLiteDatabase db) {
        // Adds valid_period and the expiration_time column, which END_TIME names. Purchases stored
        // before this step read 0 for both.
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.VALID_PERIOD + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.END_TIME + " INTEGER DEFAULT 0");
    }

    public static void upgradeVersion6(SQLiteDatabase db) {
        // Adds the period goods id and start_time, and existing rows get 0 for both.
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.BUY_RECORD_PERIOD_GOODS_ID + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.START_TIME + " INTEGER DEFAULT 0");
    }

    public static void upgradeVersion18(SQLiteDatabase db) {
        // Adds four columns in one step: part_whole_status, buy_lesson_id as TEXT defaulting to
        // '', buy_app_id, and item_buy_price as REAL. Each statement fails if its column already
        // exists.
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.PART_WHOLE_STATUS + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.BUY_LESSON_ID + " TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.BUY_APP_ID + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.ITEM_BUY_PRICE + " REAL DEFAULT 0");
    }

    public static void upgradeVersion19(SQLiteDatabase db) {
        // Adds the eight team-buy columns. All are integers defaulting to 0 except the team-buy
        // price, which is REAL.
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.BUY_TEAM_BUY_STATUS + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.BUY_TEAM_STATUS + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.BUY_TEAM_BUY_PRICE + " REAL DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.BUY_TEAM_BUY_TIMES + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.BUY_TEAM_BUY_TOTAL + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.BUY_TEAM_BUY_END + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.BUY_TEAM_BUY_ID + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.BUY_TEAM_BUY_CNT + " INTEGER DEFAULT 0");
    }

    /**
     * Names shared by createTable, the upgrades and the queries. BUY_TIME holds the column name
     * time and END_TIME holds expiration_time, so code must use the constants rather than guess
     * column names from them.
     */
    public static abstract class Schema {

        public static final String TABLE_NAME = "buy_record";
        public static final String INDEX_NAME = "buy_record_i_t_mi_bci";

        public static final String ID = "id";
        public static final String TYPE = "type";
        public static final String COMPANY_ID = "company_id";
        public static final String COMPANY_IDENTIFIER = "company_identifier";
        public static final String IDENTIFIER = "identifier";
        public static final String MEMBER_ID = "member_id";
        public static final String PRICE = "price";
        public static final String NAME = "name";
        public static final String AUTHOR = "author";
        public static final String COVER = "cover";
        public static final String CATEGORY_NAME = "category_name";
        public static final String BUY_COMPANY_ID = "buy_company_id";
        public static final String GOODS_TYPE = "goods_type";
        public static final String VALID_PERIOD = "valid_period";
        public static final String BUY_RECORD_PERIOD_GOODS_ID = "buy_record_period_goods_id";
        public static final String BUY_TIME = "time";
        public static final String END_TIME = "expiration_time";
        public static final String START_TIME = "start_time";
        public static final String PART_WHOLE_STATUS = "part_whole_status";
        public static final String BUY_LESSON_ID = "buy_lesson_id";
        public static final String BUY_APP_ID = "buy_app_id";
        public static final String ITEM_BUY_PRICE = "item_buy_price";
        public static final String BUY_TEAM_BUY_STATUS = "buy_team_buy_status";
        public static final String BUY_TEAM_STATUS = "buy_team_status";
        public static final String BUY_TEAM_BUY_PRICE = "buy_team_buy_price";
        public static final String BUY_TEAM_BUY_TIMES = "buy_team_buy_times";
        public static final String BUY_TEAM_BUY_TOTAL = "buy_team_buy_total";
        public static final String BUY_TEAM_BUY_END = "buy_team_buy_end";
        public static final String BUY_TEAM_BUY_ID = "buy_team_buy_id";
        public static final String BUY_TEAM_BUY_CNT = "buy_team_buy_cnt";


    }
}
