/*
 * Creates the rebate_data_income table, which holds for each user the items behind their rebate
 * income: item and company ids with their identify strings, item name, cover, type and book type,
 * buy time, buyer name and price. Text columns default to an empty string and numeric ones to 0.
 * An index on user_id, named "tbl_rebate_data_income_u_id" by concatenation, serves the per-user
 * queries in RebateDataIncomeDAO.
 */
package com.bravano.vvportal.promo.database;

import android.database.sqlite.SQLiteDatabase;

public class RebateDataIncomeContract {

    /**
     * The DAO reads each column by these names, so a name changed here must also exist in any
     * table already created on a device.
     */
    public abstract static class Schema {
        public static final String TABLE_NAME = "rebate_data_income";
        public static final String USER_ID = "user_id";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_IDENTIFY = "item_identify";
        public static final String ITEM_COMPANY_ID = "item_company_id";
        public static final String ITEM_COMPANY_IDENTIFY = "item_company_identify";
        public static final String ITEM_NAME = "item_name";
        public static final String ITEM_COVER = "item_cover";
        public static final String ITEM_TYPE = "item_type";
        public static final String ITEM_BOOK_TYPE = "item_book_type";
        public static final String ITEM_BUY_TIME = "item_buy_time";
        public static final String BUYER_NAME = "buyer_name";
        public static final String PRICE = "price";
        public static final String INDEX_NAME = "_u_id";
    }

    public static void createTable(SQLiteDatabase database) {
        database.execSQL
                ("CREATE TABLE " + Schema.TABLE_NAME + "("
                        + Schema.USER_ID + " INTEGER DEFAULT 0,"
                        + Schema.ITEM_ID + " INTEGER DEFAULT 0,"
                        + Schema.ITEM_IDENTIFY + " TEXT DEFAULT '',"

                        + Schema.ITEM_COMPANY_ID + " INTEGER DEFAULT 0,"
                        + Schema.ITEM_COMPANY_IDENTIFY + " TEXT DEFAULT '',"

                        + Schema.ITEM_NAME + " TEXT DEFAULT '',"
                        + Schema.ITEM_COVER + " TEXT DEFAULT '',"

                        + Schema.ITEM_TYPE + " INTEGER DEFAULT 0,"
                        + Schema.ITEM_BOOK_TYPE + " INTEGER DEFAULT 0,"

                        + Schema.ITEM_BUY_TIME + " INTEGER DEFAULT 0,"
                        + Schema.BUYER_NAME + " TEXT DEFAULT '',"
                        + Schema.PRICE + " REAL DEFAULT 0"
                        + ")");

        database.execSQL("CREATE INDEX tbl_rebate_data_income" + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME + "(" + Schema.USER_ID + ")");
    }

}
