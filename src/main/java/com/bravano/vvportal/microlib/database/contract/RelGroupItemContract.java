/*
 * Declares and creates rel_group_item, which links groups to items with an order value for each
 * item, indexed on (group_id, ITEM_id).
 */
package com.bravano.vvportal.microlib.database.contract;

import net.sqlcipher.database.SQLiteDatabase;

public class RelGroupItemContract {

    public static abstract class Schema {
        public static final String TABLE_NAME = "rel_group_item";
        public static final String INDEX_NAME = "_ids";

        public static final String GROUP_ID = "group_id";
        /**
         * The column name is ITEM_id as written. SQLite matches column names without regard to
         * case, so a query on item_id still resolves to it.
         */
        public static final String ITEM_ID = "ITEM_id";
        public static final String ITEM_ORDER = "item_order";
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Schema.TABLE_NAME + "("
                + Schema.GROUP_ID + " INTEGER DEFAULT 0,"
                + Schema.ITEM_ID + " INTEGER DEFAULT 0,"
                + Schema.ITEM_ORDER + " INTEGER DEFAULT 0"
                + ")");
        db.execSQL("CREATE INDEX tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME + "(" + Schema.GROUP_ID + "," + Schema.ITEM_ID + ")");
    }

}
