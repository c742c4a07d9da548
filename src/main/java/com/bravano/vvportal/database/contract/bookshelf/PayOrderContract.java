/*
 * Defines the payment order table. Its SQL name comes from Schema.TABLE_NAME and differs from the
 * class name, so queries must use that constant. createTable builds all thirteen columns and one
 * index for a new database, and upgradeVersion6 adds the two newest columns to a table made
 * without them. Columns default to 0 or an empty string, and price is REAL, so it is stored as a
 * floating-point value.
 */
package com.bravano.vvportal.database.contract.bookshelf;

import android.database.sqlite.SQLiteDatabase;

public class PayOrderContract {
    private PayOrderContract() {
    }

    public abstract static class Schema {
        public static final String TABLE_NAME = "alipay";
        public static final String INDEX_NAME = "alipay_status_order_type_mem_id";


        public static final String ID = "id";
        public static final String TYPE = "type";
        public static final String COMPANY_ID = "company_id";
        public static final String COMPANY_IDENTIFIER = "company_identifier";
        public static final String IDENTIFIER = "identifier";
        public static final String MEMBER_ID = "member_id";
        public static final String PAY_STATUS = "pay_status";
        public static final String PRICE = "price";
        public static final String ORDER_NO = "order_no";
        public static final String TIME = "time";
        public static final String PAY_ORDER_PERIOD_GOODS_ID = "pay_order_period_goods_id";
        public static final String PAY_METHOD = "pay_method";
        public static final String NAME = "name";
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Schema.TABLE_NAME + "("
                + Schema.ID + " INTEGER DEFAULT 0,"
                + Schema.TYPE + " INTEGER DEFAULT 0,"
                + Schema.COMPANY_ID + " INTEGER DEFAULT 0,"
                + Schema.COMPANY_IDENTIFIER + " TEXT DEFAULT '',"
                + Schema.IDENTIFIER + " TEXT DEFAULT '',"
                + Schema.MEMBER_ID + " INTEGER DEFAULT 0,"
                + Schema.PAY_STATUS + " INTEGER DEFAULT 0,"
                + Schema.PRICE + " REAL DEFAULT 0,"
                + Schema.ORDER_NO + " TEXT DEFAULT '',"
                + Schema.TIME + " INTEGER DEFAULT 0,"
                + Schema.PAY_ORDER_PERIOD_GOODS_ID + " INTEGER DEFAULT 0,"
                + Schema.PAY_METHOD + " INTEGER DEFAULT 0,"
                + Schema.NAME + " TEXT DEFAULT ''"
                + ")");
        // The index key order is pay_status, order_no, type, member_id, so lookups that fix
        // pay_status first, and then the following columns, are the ones it serves.
        db.execSQL("CREATE INDEX "
                + "tbl_" + Schema.INDEX_NAME
                + " ON "
                + Schema.TABLE_NAME + "(" +
                Schema.PAY_STATUS + ","
                + Schema.ORDER_NO + ","
                + Schema.TYPE + ","
                + Schema.MEMBER_ID
                + ")");
    }

    public static void upgradeVersion6(SQLiteDatabase db) {
        // Precondition: neither column exists yet, because SQLite rejects a duplicate ADD. Both
        // are appended after name, whereas createTable places them before name, so read them by
        // column name rather than by position.
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD "
                + Schema.PAY_ORDER_PERIOD_GOODS_ID + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD "
                + Schema.PAY_METHOD + " INTEGER DEFAULT 0");
    }
}
