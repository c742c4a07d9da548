/*
 * Defines the period_goods table and the two ways it is built. createTable makes the full
 * 36-column layout in one statement. createTableOri makes the first 14 columns, and then
 * upgradeVersion18 and upgradeVersion19 append the other 22 with ALTER TABLE. Run in that order,
 * the ALTER path ends with the same names, types, defaults and column order as createTable, and
 * both paths create the same index. Every SQL string is assembled from Schema, so the two paths
 * stay in step only while each new constant is added both to createTable and to one upgrade
 * method.
 */
package com.bravano.vvportal.database.contract.bookshelf;

import android.database.sqlite.SQLiteDatabase;

public class PeriodGoodsContract {
    private PeriodGoodsContract() {
    }

    /**
     * Holds constants only; the class is abstract, so it is never instantiated.
     */
    public static abstract class Schema {
        public static final String TABLE_NAME = "period_goods";
        /**
         * This is appended to "tbl_" and the table name, giving the index name
         * tbl_period_goods_gi_ii_it. The table prefix keeps it apart from other tables' indexes,
         * since SQLite index names share one namespace per database.
         */
        public static final String INDEX_NAME = "_gi_ii_it";

        /**
         * The first fourteen constants, through PERIOD_GOODS_ORI_PRICE, are the columns
         * createTableOri creates. The three prices among them are REAL, and the rest are INTEGER.
         */
        public static final String PERIOD_GOODS_ID = "period_goods_id";
        public static final String PERIOD_ITEM_ID = "period_goods_item_id";
        public static final String PERIOD_ITEM_TYPE = "period_goods_item_type";
        // 商品status
        public static final String PERIOD_GOODS_STATUS = "period_goods_status";
        // 商品时长
        public static final String PERIOD_GOODS_DAYS = "period_goods_days";
        // 商品购买开始时间
        public static final String PERIOD_GOODS_START = "period_goods_start";
        // 商品购买结束时间
        public static final String PERIOD_GOODS_END = "period_goods_end";
        // 商品 是否 活跃
        public static final String PERIOD_GOODS_IS_ACTIVE = "period_goods_is_active";
        // 服务商品 是否 可用
        public static final String PERIOD_GOODS_ENABLE = "period_goods_enable";
        // 商品折扣开始时间
        public static final String PERIOD_GOODS_DISCOUNT_START = "period_goods_discount_start";
        // 商品折扣结束时间
        public static final String PERIOD_GOODS_DISCOUNT_END = "period_goods_discount_end";
        // 商品折扣价格
        public static final String PERIOD_GOODS_DISCOUNT_PRICE = "period_goods_discount_price";
        // 商品 当前 价格
        public static final String PERIOD_GOODS_CUR_PRICE = "period_goods_cur_price";
        // 商品 原价
        public static final String PERIOD_GOODS_ORI_PRICE = "period_goods_ori_price";

        // 商品为 是否 为 收费商品
        public static final String PERIOD_GOODS_CHARGE = "period_goods_charge";
        /**
         * With PERIOD_GOODS_CHARGE above, this and the seven constants below are the nine columns
         * in upgradeVersion18's first group. period_goods_item_memo is the only TEXT column in the
         * table and defaults to an empty string.
         */
        public static final String PERIOD_GOODS_DISCOUNT_STATUS = "period_goods_discount_status";
        public static final String PERIOD_ITEM_MEMO = "period_goods_item_memo";
        public static final String PERIOD_ITEM_SOURCE = "period_goods_item_source";
        public static final String PERIOD_ITEM_TRIAL = "period_goods_item_trial";
        public static final String PERIOD_GOODS_SALE_CHANNEL = "period_goods_sale_channel";
        public static final String PERIOD_SALE_PART_STATUS = "period_sale_part_status";
        public static final String PERIOD_SALE_WHOLE_STATUS = "period_sale_whole_status";
        public static final String PERIOD_UPDATE_TIME = "period_update_time";

        /**
         * These nine part columns are upgradeVersion18's second and third groups, five and then
         * four. The part price and part discount price columns are REAL, and the rest are INTEGER.
         */
        public static final String PERIOD_GOODS_PART_STATUS = "period_goods_part_status";
        public static final String PERIOD_GOODS_PART_DAYS = "period_goods_part_days";
        public static final String PERIOD_GOODS_PART_START = "period_goods_part_start";
        public static final String PERIOD_GOODS_PART_END = "period_goods_part_end";
        public static final String PERIOD_GOODS_PART_PRICE = "period_goods_part_price";
        public static final String PERIOD_GOODS_PART_DISCOUNT_STATUS = "period_goods_part_discount_status";
        public static final String PERIOD_GOODS_PART_DISCOUNT_START = "period_goods_part_discount_start";
        public static final String PERIOD_GOODS_PART_DISCOUNT_PRICE = "period_goods_part_discount_price";
        public static final String PERIOD_GOODS_PART_DISCOUNT_END = "period_goods_part_discount_end";

        /**
         * The four team-buy columns come only from upgradeVersion19. pg_team_buy_price is REAL,
         * and the others are INTEGER.
         */
        public static final String PG_TEAM_BUY_STATUS = "pg_team_buy_status";
        public static final String PG_TEAM_BUY_PRICE = "pg_team_buy_price";
        public static final String PG_TEAM_BUY_TIMES = "pg_team_buy_times";
        public static final String PG_TEAM_BUY_TOTAL = "pg_team_buy_total";
    }

    /**
     * Builds the current layout on a database that has no period_goods table; CREATE TABLE has no
     * IF NOT EXISTS, so a second call throws. Every column has a default, so an insert that names
     * only a few columns leaves prices at 0.0, other numbers at 0 and the memo empty.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Schema.TABLE_NAME + "("
                + Schema.PERIOD_GOODS_ID + " INTEGER DEFAULT 0,"
                + Schema.PERIOD_ITEM_ID + " INTEGER DEFAULT 0,"
                + Schema.PERIOD_ITEM_TYPE + " INTEGER DEFAULT 0,"
                + Schema.PERIOD_GOODS_STATUS + " INTEGER DEFAULT 0,"
                + Schema.PERIOD_GOODS_DAYS + " INTEGER DEFAULT 0,"
                + Schema.PERIOD_GOODS_START + " INTEGER DEFAULT 0,"
                + Schema.PERIOD_GOODS_END + " INTEGER DEFAULT 0,"
                + Schema.PERIOD_GOODS_IS_ACTIVE + " INTEGER DEFAULT 0,"
                + Schema.PERIOD_GOODS_ENABLE + " INTEGER DEFAULT 0,"
                + Schema.PERIOD_GOODS_DISCOUNT_START + " INTEGER DEFAULT 0,"
                + Schema.PERIOD_GOODS_DISCOUNT_END + " INTEGER DEFAULT 0,"
                + Schema.PERIOD_GOODS_DISCOUNT_PRICE + " REAL DEFAULT 0,"
                + Schema.PERIOD_GOODS_CUR_PRICE + " REAL DEFAULT 0,"
                + Schema.PERIOD_GOODS_ORI_PRICE + " REAL DEFAULT 0,"
                + Schema.PERIOD_GOODS_CHARGE + " INTEGER DEFAULT 0,"
                + Schema.PERIOD_GOODS_DISCOUNT_STATUS + " INTEGER DEFAULT 0,"
                + Schema.PERIOD_ITEM_MEMO + " TEXT DEFAULT '',"
                + Schema.PERIOD_ITEM_SOURCE + " INTEGER DEFAULT 0,"
                + Schema.PERIOD_ITEM_TRIAL + " INTEGER DEFAULT 0,"
                + Schema.PERIOD_GOODS_SALE_CHANNEL + " INTEGER DEFAULT 0,"
                + Schema.PERIOD_SALE_PART_STATUS + " INTEGER DEFAULT 0,"
                + Schema.PERIOD_SALE_WHOLE_STATUS + " INTEGER DEFAULT 0,"
                + Schema.PERIOD_UPDATE_TIME + " INTEGER DEFAULT 0,"
                + Schema.PERIOD_GOODS_PART_STATUS + " INTEGER DEFAULT 0,"
                + Schema.PERIOD_GOODS_PART_DAYS + " INTEGER DEFAULT 0,"
                + Schema.PERIOD_GOODS_PART_START + " INTEGER DEFAULT 0,"
                + Schema.PERIOD_GOODS_PART_END + " INTEGER DEFAULT 0,"
                + Schema.PERIOD_GOODS_PART_PRICE + " REAL DEFAULT 0,"
                + Schema.PERIOD_GOODS_PART_DISCOUNT_STATUS + " INTEGER DEFAULT 0,"
                + Schema.PERIOD_GOODS_PART_DISCOUNT_START + " INTEGER DEFAULT 0,"
                + Schema.PERIOD_GOODS_PART_DISCOUNT_PRICE + " REAL DEFAULT 0,"
                + Schema.PERIOD_GOODS_PART_DISCOUNT_END + " INTEGER DEFAULT 0,"
                + Schema.PG_TEAM_BUY_STATUS + " INTEGER DEFAULT 0,"
                + Schema.PG_TEAM_BUY_PRICE + " REAL DEFAULT 0,"
                + Schema.PG_TEAM_BUY_TIMES + " INTEGER DEFAULT 0,"
                + Schema.PG_TEAM_BUY_TOTAL + " INTEGER DEFAULT 0"
                + ")");
        // The key order is period_goods_id, period_goods_is_active, period_goods_item_id,
        // period_goods_item_type. A query that fixes the goods id, or the goods id and the active
        // value, can use the index; one on item id alone gains little from it.
        db.execSQL("CREATE INDEX " + "tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME
                + " ON "
                + Schema.TABLE_NAME + "(" +
                Schema.PERIOD_GOODS_ID + ","
                + Schema.PERIOD_GOODS_IS_ACTIVE + ","
                + Schema.PERIOD_ITEM_ID + ","
                + Schema.PERIOD_ITEM_TYPE
                + ")");
    }

    /**
     * Builds the 14-column starting layout that the two upgrade methods extend. Its index
     * statement is the same as createTable's, so the upgrades need not touch the index.
     */
    public static void createTableOri(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Schema.TABLE_NAME + "("
                + Schema.PERIOD_GOODS_ID + " INTEGER DEFAULT 0,"
                + Schema.PERIOD_ITEM_ID + " INTEGER DEFAULT 0,"
                + Schema.PERIOD_ITEM_TYPE + " INTEGER DEFAULT 0,"
                + Schema.PERIOD_GOODS_STATUS + " INTEGER DEFAULT 0,"
                + Schema.PERIOD_GOODS_DAYS + " INTEGER DEFAULT 0,"
                + Schema.PERIOD_GOODS_START + " INTEGER DEFAULT 0,"
                + Schema.PERIOD_GOODS_END + " INTEGER DEFAULT 0,"
                + Schema.PERIOD_GOODS_IS_ACTIVE + " INTEGER DEFAULT 0,"
                + Schema.PERIOD_GOODS_ENABLE + " INTEGER DEFAULT 0,"
                + Schema.PERIOD_GOODS_DISCOUNT_START + " INTEGER DEFAULT 0,"
                + Schema.PERIOD_GOODS_DISCOUNT_END + " INTEGER DEFAULT 0,"
                + Schema.PERIOD_GOODS_DISCOUNT_PRICE + " REAL DEFAULT 0,"
                + Schema.PERIOD_GOODS_CUR_PRICE + " REAL DEFAULT 0,"
                + Schema.PERIOD_GOODS_ORI_PRICE + " REAL DEFAULT 0"
                + ")");
        db.execSQL("CREATE INDEX " + "tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME
                + " ON "
                + Schema.TABLE_NAME + "(" +
                Schema.PERIOD_GOODS_ID + ","
                + Schema.PERIOD_GOODS_IS_ACTIVE + ","
                + Schema.PERIOD_ITEM_ID + ","
                + Schema.PERIOD_ITEM_TYPE
                + ")");
    }

    /**
     * Precondition: the table has the createTableOri layout, because SQLite rejects adding a
     * column that exists; called after createTable, it throws on the first ALTER. It appends 18
     * columns (9 + 5 + 4), taking the count from 14 to 32, and existing rows read each new
     * column's default. SQLite's ALTER TABLE adds one column per statement, hence one execSQL for
     * each column.
     */
    public static void upgradeVersion18(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.PERIOD_GOODS_CHARGE + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.PERIOD_GOODS_DISCOUNT_STATUS + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.PERIOD_ITEM_MEMO + " TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.PERIOD_ITEM_SOURCE + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.PERIOD_ITEM_TRIAL + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.PERIOD_GOODS_SALE_CHANNEL + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.PERIOD_SALE_PART_STATUS + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.PERIOD_SALE_WHOLE_STATUS + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.PERIOD_UPDATE_TIME + " INTEGER DEFAULT 0");

        // Part sale columns, in the same order createTable lists them, so positional indices agree
        // with a freshly created table.
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.PERIOD_GOODS_PART_STATUS + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.PERIOD_GOODS_PART_DAYS + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.PERIOD_GOODS_PART_START + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.PERIOD_GOODS_PART_END + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.PERIOD_GOODS_PART_PRICE + " REAL DEFAULT 0");

        // The order is status, start, price, end, copied from createTable; reordering these would
        // shift positions against a freshly created table.
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.PERIOD_GOODS_PART_DISCOUNT_STATUS + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.PERIOD_GOODS_PART_DISCOUNT_START + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.PERIOD_GOODS_PART_DISCOUNT_PRICE + " REAL DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.PERIOD_GOODS_PART_DISCOUNT_END + " INTEGER DEFAULT 0");
    }

    /**
     * Must run after upgradeVersion18 for column positions to match createTable, because it
     * appends the last four columns, taking the count from 32 to 36. Like the earlier upgrade, it
     * throws if any of these columns already exists.
     */
    public static void upgradeVersion19(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.PG_TEAM_BUY_STATUS + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.PG_TEAM_BUY_PRICE + " REAL DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.PG_TEAM_BUY_TIMES + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.PG_TEAM_BUY_TOTAL + " INTEGER DEFAULT 0");
    }
}
