/*
 * Creates the rebate_data_checkout table, with one row per entry holding the owning user, a buy
 * time and a price, plus an index on user_id named "tbl_rebate_data_checkout_u_id". All names come
 * from Schema, so RebateDataCheckoutDAO builds its SQL from the same strings.
 */
package com.bravano.vvportal.promo.database;

import android.database.sqlite.SQLiteDatabase;

public class RebateDataCheckoutContract {

    public abstract static class Schema {
        public static final String TABLE_NAME = "rebate_data_checkout";
        public static final String USER_ID = "user_id";
        public static final String ITEM_BUY_TIME = "item_buy_time";
        public static final String PRICE = "price";
        public static final String INDEX_NAME = "_u_id";
    }

    public static void createTable(SQLiteDatabase database) {
        database.execSQL
                ("CREATE TABLE " + Schema.TABLE_NAME + "("
                        + Schema.USER_ID + " INTEGER DEFAULT 0,"
                        + Schema.ITEM_BUY_TIME + " INTEGER DEFAULT 0,"
                        + Schema.PRICE + " REAL DEFAULT 0"
                        + ")");

        database.execSQL("CREATE INDEX tbl_rebate_data_checkout" + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME + "(" + Schema.USER_ID + ")");
    }

}
