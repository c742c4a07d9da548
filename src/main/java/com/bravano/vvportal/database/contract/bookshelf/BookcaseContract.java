/*
 * Creates the book_shelf table, one row per shelf entry with a member id, item id, type, count,
 * add time and order number. It also builds one composite index for finding entries.
 */
package com.bravano.vvportal.database.contract.bookshelf;

import android.database.sqlite.SQLiteDatabase;

/**
 * 书架表
 */
public class BookcaseContract {

    private BookcaseContract() {}


    public static void createTable(SQLiteDatabase writableDatabase) {
        // There is no primary key, and every column is an integer defaulting to 0. A row inserted
        // without add_time or order_no therefore sorts as 0 on those columns.
        writableDatabase.execSQL("CREATE TABLE "
                                        + Schema.TABLE_NAME
                                        + "("
                                        + Schema.MEMBER_ID + " INTEGER DEFAULT 0"
                                        + "," + Schema.ID + " INTEGER DEFAULT 0"
                                        + "," + Schema.TYPE + " INTEGER DEFAULT 0"
                                        + "," + Schema.ITEM_ADD_BOOK_COUNT + " INTEGER DEFAULT 0"
                                        + "," + Schema.ADD_TIME + " INTEGER DEFAULT 0"
                                        + "," + Schema.ORDER_NO + " INTEGER DEFAULT 0"
                                        + ")");
        // Builds an index on (id, member_id, add_time) in that order. It serves lookups by id, by
        // id and member, or by all three, and sorting by add_time within one id and member. It
        // does not serve queries on member_id alone, since SQLite starts from the leftmost column.
        writableDatabase.execSQL("CREATE INDEX tbl_" + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME + "(" + Schema.ID + "," + Schema.MEMBER_ID + "," + Schema.ADD_TIME + ")");
    }

    public static abstract class Schema {

        public static final String TABLE_NAME = "book_shelf";
        public static final String INDEX_NAME = "bs_id_mem_id_type_add_time";

        public static final String MEMBER_ID = "member_id";
        public static final String ID = "id";
        public static final String TYPE = "type";
        public static final String ITEM_ADD_BOOK_COUNT = "item_add_book_count";
        public static final String ADD_TIME = "add_time";
        public static final String ORDER_NO = "order_no";
    }
}
