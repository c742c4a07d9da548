/*
 * Defines the SQLite message table. Schema holds the table, index and column names that queries
 * share. createTable builds the table and its index for a new database. upgradeVersion6 adds the
 * period goods column to a table made without it. Every column has a default of 0 or an empty
 * string, so an insert that leaves a column out stores that value rather than NULL.
 */
package com.bravano.vvportal.database.contract.bookshelf;

import android.database.sqlite.SQLiteDatabase;

public class MessageContract {
    private MessageContract() {
    }

    public abstract static class Schema {
        public static final String TABLE_NAME = "message";
        public static final String INDEX_NAME = "msg_mem_id_msg_status_msg_id";

        public static final String MEMBER_ID = "member_id";
        public static final String MEMBER_TYPE = "member_type";
        public static final String MESSAGE_READ_STATUS = "message_read_status";
        public static final String MESSAGE_CONTENT = "message_content";
        public static final String MESSAGE_TITLE = "message_title";
        public static final String MESSAGE_ID = "message_id";
        public static final String MESSAGE_TIME = "message_time";
        public static final String ACCESSORY_TYPE = "accessory_type";
        public static final String ACCESSORY_CONTENT = "accessory_content";
        public static final String ACCESSORY_ACCESSORY = "accessory_accessory";
        public static final String MESSAGE_PERIOD_GOODS_ID = "message_period_goods_id";
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Schema.TABLE_NAME + "("
                + Schema.MEMBER_ID + " INTEGER DEFAULT 0,"
                + Schema.MEMBER_TYPE + " INTEGER DEFAULT 0,"
                + Schema.MESSAGE_READ_STATUS + " INTEGER DEFAULT 0,"
                + Schema.MESSAGE_CONTENT + " TEXT DEFAULT '',"
                + Schema.MESSAGE_TITLE + " TEXT DEFAULT '',"
                + Schema.MESSAGE_ID + " INTEGER DEFAULT 0,"
                + Schema.MESSAGE_TIME + " INTEGER DEFAULT 0,"
                + Schema.ACCESSORY_TYPE + " INTEGER DEFAULT 0,"
                + Schema.MESSAGE_PERIOD_GOODS_ID + " INTEGER DEFAULT 0,"
                + Schema.ACCESSORY_CONTENT + " TEXT DEFAULT '',"
                + Schema.ACCESSORY_ACCESSORY + " TEXT DEFAULT ''"
                + ")");
        // The index name is "tbl_" plus INDEX_NAME. Its key order is message_id, then read status,
        // then member_id, so SQLite can use it for lookups that fix message_id first.
        db.execSQL("CREATE INDEX "
                + "tbl_" + Schema.INDEX_NAME
                + " ON "
                + Schema.TABLE_NAME + "(" +
                Schema.MESSAGE_ID + ","
                + Schema.MESSAGE_READ_STATUS + ","
                + Schema.MEMBER_ID
                + ")");
    }

    /**
     * Precondition: the table lacks message_period_goods_id, because SQLite rejects adding a
     * column that already exists, so calling this after createTable throws. ALTER appends the
     * column last, while createTable puts it before the accessory content columns, so code must
     * read columns by name, not position.
     */
    public static void upgradeVersion6(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD "
                + Schema.MESSAGE_PERIOD_GOODS_ID + " INTEGER DEFAULT 0");
    }
}
