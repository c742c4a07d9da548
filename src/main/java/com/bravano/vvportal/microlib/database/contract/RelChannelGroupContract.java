/*
 * Declares and creates rel_channel_group, which links a channel to a group within a company and
 * stores an order value on each link.
 */
package com.bravano.vvportal.microlib.database.contract;

import net.sqlcipher.database.SQLiteDatabase;

public class RelChannelGroupContract {

    public static abstract class Schema {
        public static final String TABLE_NAME = "rel_channel_group";
        public static final String INDEX_NAME = "_ids";

        public static final String COMPANY_ID = "company_id";
        public static final String CHANNEL_ID = "channel_id";
        public static final String GROUP_ID = "group_id";
        public static final String GROUP_ORDER = "group_order";
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Schema.TABLE_NAME + "("
                + Schema.COMPANY_ID + " INTEGER DEFAULT 0,"
                + Schema.CHANNEL_ID + " INTEGER DEFAULT 0,"
                + Schema.GROUP_ID + " INTEGER DEFAULT 0,"
                + Schema.GROUP_ORDER + " INTEGER DEFAULT 0"
                + ")");
        // The composite index is on (company_id, channel_id, group_id), so it serves filters that
        // start with company_id. It does not enforce uniqueness, so duplicate links can be stored.
        db.execSQL("CREATE INDEX tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME + "(" + Schema.COMPANY_ID + "," + Schema.CHANNEL_ID + "," + Schema.GROUP_ID + ")");
    }

}
