/*
 * Defines the channel_cover table, which stores a cover string and an order value for each channel
 * id, and creates it with a non-unique index on channel_id named tbl_channel_cover_channel_id. The
 * two createTable overloads take Android's SQLiteDatabase and SQLCipher's, and both run the same
 * statements, table first because the index needs it.
 */
package com.bravano.vvportal.database.contract.bookshelf;

import android.database.sqlite.SQLiteDatabase;

public class ChannelCoverContract {

    private ChannelCoverContract() {
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL(getCreateTableSQL());
        db.execSQL(getCreateIndexSQL());
    }

    public static void createTable(net.sqlcipher.database.SQLiteDatabase db) {
        db.execSQL(getCreateTableSQL());
        db.execSQL(getCreateIndexSQL());
    }

    private static String getCreateIndexSQL() {
        // Because the index is not unique and the table has no key, one channel id can have
        // several cover rows. cover_order is stored for sorting them.
        return "CREATE INDEX tbl_" + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME + "("
                + Schema.CHANNEL_ID
                + ")";
    }

    private static String getCreateTableSQL() {
        return "CREATE TABLE " + Schema.TABLE_NAME + "("
                + Schema.CHANNEL_ID + " INTEGER DEFAULT 0,"
                + Schema.SERIES_CHANNEL_COVER + " TEXT DEFAULT '',"
                + Schema.COVER_ORDER + " INTEGER DEFAULT 0"
                + ")";
    }

    public static abstract class Schema {
        public static final String TABLE_NAME = "channel_cover";
        public static final String CHANNEL_ID = "channel_id";
        public static final String SERIES_CHANNEL_COVER = "series_channel_cover";
        public static final String COVER_ORDER = "cover_order";
        public static final String INDEX_NAME = "channel_cover_channel_id";
    }
}
