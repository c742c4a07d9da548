/*
 * Defines micro_lib_group, with one row per group. A row holds identity, text, online and deleted
 * values, timestamps, filter settings, cover image links for three layouts, and channel placement.
 * createTable creates the whole layout in one statement and then indexes it by group, library,
 * company and channel. The class offers only createTable, so the table is always created in this
 * exact form.
 */
package com.bravano.vvportal.microlib.database.contract;

import net.sqlcipher.database.SQLiteDatabase;

public class MicroLibGroupContract {
    public static abstract class Schema {
        public static final String TABLE_NAME = "micro_lib_group";
        public static final String GROUP_ID = "group_id";
        public static final String GROUP_IDENTIFY = "group_identify";
        public static final String LIBRARY_ID = "library_id";
        public static final String GROUP_NAME = "group_name";
        public static final String GROUP_DESC = "group_desc";
        /**
         * Both of these INTEGER columns default to 0, so a row inserted without them reads 0 in
         * each.
         */
        public static final String GROUP_ONLINE = "group_online";
        public static final String GROUP_DELETED = "group_deleted";
        public static final String CREATE_TIME = "create_time";
        public static final String UPDATE_TIME = "update_time";
        public static final String GROUP_FILTER_TYPE = "group_filter_type";
        public static final String GROUP_PARAM = "group_param";
        public static final String GROUP_COVER_URL = "group_cover_url";
        public static final String GROUP_COVER_PAD_X_URL = "group_cover_pad_x_url";
        public static final String GROUP_COVER_PAD_Y_URL = "group_cover_pad_y_url";
        public static final String COMPANY_ID = "company_id";
        public static final String INTR1 = "intr1";
        public static final String INTR2 = "intr2";
        //频道的id
        public static final String CHANNEL_ID = "channel_id";
        //组的order
        public static final String GROUP_ORDER = "group_order";
        //频道封面链接
        public static final String CHANNEL_COVER_URL = "channel_cover_url";

        /**
         * This suffix combines with tbl_ and the table name to give the index name
         * tbl_micro_lib_group_group_id.
         */
        public static final String INDEX_NAME = "_group_id";
    }

    /**
     * CREATE TABLE throws if the table already exists. The two execSQL calls run as separate
     * statements, so if the index step fails the table stays in place.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Schema.TABLE_NAME +
                '(' +
                Schema.GROUP_ID + " INTEGER DEFAULT 0," +
                Schema.GROUP_IDENTIFY + " TEXT DEFAULT ''," +
                Schema.LIBRARY_ID + " INTEGER DEFAULT 0," +
                Schema.GROUP_NAME + " TEXT DEFAULT ''," +
                Schema.GROUP_DESC + " TEXT DEFAULT ''," +
                Schema.GROUP_ONLINE + " INTEGER DEFAULT 0," +
                Schema.GROUP_DELETED + " INTEGER DEFAULT 0," +
                Schema.CREATE_TIME + " INTEGER DEFAULT 0," +
                Schema.UPDATE_TIME + " INTEGER DEFAULT 0," +
                Schema.GROUP_FILTER_TYPE + " INTEGER DEFAULT 0," +
                Schema.GROUP_PARAM + " TEXT DEFAULT ''," +
                Schema.GROUP_COVER_URL + " TEXT DEFAULT ''," +
                Schema.GROUP_COVER_PAD_X_URL + " TEXT DEFAULT ''," +
                Schema.GROUP_COVER_PAD_Y_URL + " TEXT DEFAULT ''," +
                Schema.COMPANY_ID + " INTEGER DEFAULT 0," +
                Schema.INTR1 + " TEXT DEFAULT ''," +
                Schema.INTR2 + " TEXT DEFAULT ''," +
                Schema.CHANNEL_ID + " INTEGER DEFAULT 0," +
                Schema.GROUP_ORDER + " INTEGER DEFAULT 0," +
                Schema.CHANNEL_COVER_URL + " TEXT DEFAULT ''" +
                ')');

        // The index columns run group_id, library_id, company_id, channel_id, so it suits queries
        // that constrain group_id first and then the following columns in turn.
        db.execSQL("CREATE INDEX tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME +
                '(' + Schema.GROUP_ID + ',' + Schema.LIBRARY_ID + ',' + Schema.COMPANY_ID + ',' + Schema.CHANNEL_ID + ')');
    }
}
