/*
 * Defines the rebate_cash table, which holds one set of money totals for each user, and creates it
 * with an index on user_id. Each amount column is REAL and defaults to 0.
 */
package com.bravano.vvportal.promo.database;

import android.database.sqlite.SQLiteDatabase;

public class RebateCashContract {

    /**
     * Table and column names shared with RebateCashDAO, which builds its queries from them.
     */
    public abstract static class Schema {
        public static final String TABLE_NAME = "rebate_cash";
        public static final String USER_ID = "user_id";
        public static final String REMAINDER = "remainder";
        public static final String REBATE_TOTAL = "rebate_total";
        public static final String CASH_TOTAL = "cash_total";
        public static final String THIS_MONTH = "this_month";
        public static final String INDEX_NAME = "_u_id";
    }

    public static void createTable(SQLiteDatabase database) {
        database.execSQL
                ("CREATE TABLE " + Schema.TABLE_NAME + "("
                        + Schema.USER_ID + " INTEGER DEFAULT 0,"
                        + Schema.REMAINDER + " REAL DEFAULT 0,"
                        + Schema.REBATE_TOTAL + " REAL DEFAULT 0,"
                        + Schema.CASH_TOTAL + " REAL DEFAULT 0,"
                        + Schema.THIS_MONTH + " REAL DEFAULT 0"
                        + ")");

        // The index name is built by concatenation, giving "tbl_rebate_cash_u_id"; RebateCashDAO
        // looks up and deletes rows by this column.
        database.execSQL("CREATE INDEX tbl_rebate_cash" + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME + "(" + Schema.USER_ID + ")");
    }

}
