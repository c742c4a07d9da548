/*
 * Defines the item_history table, which holds one row per item, library, company and member with
 * an add time, and creates the table together with a composite lookup index. Query code can use
 * the column names in Schema so its SQL matches the table.
 */
package com.bravano.vvportal.microlib.database.contract;

import net.sqlcipher.database.SQLiteDatabase;

public class ItemHistoryContract {
    public static abstract class Schema {
        public static final String TABLE_NAME = "item_history";
        public static final String ITEM_ID = "item_id";
        public static final String LIBRARY_ID = "library_id";
        public static final String COMPANY_ID = "company_id";
        public static final String MEMBER_ID = "member_id";
        public static final String ADD_TIME = "add_time";

        public static final String INDEX_NAME = "_id_lib_com_mem_id";
    }

    /**
     * Run this once, on a database that does not have the table yet, because neither statement
     * uses IF NOT EXISTS. The index is named tbl_item_history_id_lib_com_mem_id. It is not UNIQUE,
     * so the table accepts duplicate rows.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Schema.TABLE_NAME +
                "(" +
                Schema.ITEM_ID + " INTEGER DEFAULT 0," +
                Schema.LIBRARY_ID + " INTEGER DEFAULT 0," +
                Schema.COMPANY_ID + " INTEGER DEFAULT 0," +
                Schema.MEMBER_ID + " INTEGER DEFAULT 0," +
                Schema.ADD_TIME + " INTEGER DEFAULT 0" +
                ")"
        );

        db.execSQL("CREATE INDEX tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME +
                '(' + Schema.ITEM_ID + ',' + Schema.LIBRARY_ID + ',' + Schema.MEMBER_ID + ',' + Schema.COMPANY_ID + ')');
    }
}
