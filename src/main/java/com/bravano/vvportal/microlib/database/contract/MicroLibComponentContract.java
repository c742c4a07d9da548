/*
 * Defines the component table, where each row ties a component id to a library, company, channel
 * and group. A row also holds display text, search settings and four adv_ text columns.
 * createTable builds the current layout directly, and upgradeVersion5 brings an older table up to
 * that layout by adding only the adv_ columns. After the table, createTable builds a five-column
 * index for lookups by component, group, library, company and channel.
 */
package com.bravano.vvportal.microlib.database.contract;

import net.sqlcipher.database.SQLiteDatabase;

public class MicroLibComponentContract {
    public static abstract class Schema {
        public static final String TABLE_NAME = "component";
        public static final String COMPONENT_ID = "component_id";
        public static final String COMPONENT_IDENTIFY = "component_identify";
        public static final String COMPONENT_NAME = "component_name";
        public static final String COMPONENT_COMMENT = "component_comment";
        public static final String COMPONENT_PLACE_HOLDER = "component_place_holder";
        public static final String COMPONENT_TYPE = "component_type";
        public static final String SEARCH_TYPE = "search_type";
        public static final String CREATE_TIME = "create_time";
        public static final String UPDATE_TIME = "update_time";
        public static final String SEARCH_SCOPE = "search_scope";
        public static final String SEARCH_CONFIG = "search_config";

        /**
         * These are the owner keys. Like every column in this table, they default to 0 or an empty
         * string when an insert leaves them out.
         */
        public static final String LIBRARY_ID = "library_id";
        public static final String COMPANY_ID = "company_id";
        //频道的id
        public static final String CHANNEL_ID = "channel_id";
        //组的id
        public static final String GROUP_ID = "group_id";
        //组的order
        public static final String GROUP_ORDER = "group_order";
        //频道封面链接
        public static final String CHANNEL_COVER_URL = "channel_cover_url";

        /**
         * createTable already includes these text columns, and upgradeVersion5 adds them to a
         * table that lacks them.
         */
        public static final String ADV_NAME_STR = "adv_name_str";
        public static final String ADV_CONTENT_STR = "adv_content_str";
        public static final String ADV_DESC_STR = "adv_desc_str";
        public static final String ADV_TAG_STR = "adv_tag_str";

        public static final String INDEX_NAME = "_component_id";
    }

    /**
     * Fails if the table already exists, because neither statement uses IF NOT EXISTS. An existing
     * table is changed only through upgradeVersion5.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Schema.TABLE_NAME +
                '(' +
                Schema.COMPONENT_ID + " INTEGER DEFAULT 0," +
                Schema.COMPONENT_IDENTIFY + " TEXT DEFAULT ''," +
                Schema.COMPONENT_NAME + " TEXT DEFAULT ''," +
                Schema.COMPONENT_COMMENT + " TEXT DEFAULT ''," +
                Schema.COMPONENT_PLACE_HOLDER + " TEXT DEFAULT ''," +
                Schema.COMPONENT_TYPE + " INTEGER DEFAULT 0," +
                Schema.SEARCH_TYPE + " INTEGER DEFAULT 0," +
                Schema.CREATE_TIME + " INTEGER DEFAULT 0," +
                Schema.UPDATE_TIME + " INTEGER DEFAULT 0," +
                Schema.SEARCH_SCOPE + " TEXT DEFAULT ''," +
                Schema.SEARCH_CONFIG + " TEXT DEFAULT ''," +
                Schema.LIBRARY_ID + " INTEGER DEFAULT 0," +
                Schema.COMPANY_ID + " INTEGER DEFAULT 0," +
                Schema.CHANNEL_ID + " INTEGER DEFAULT 0," +
                Schema.GROUP_ID + " INTEGER DEFAULT 0," +
                Schema.GROUP_ORDER + " INTEGER DEFAULT 0," +
                Schema.CHANNEL_COVER_URL + " TEXT DEFAULT ''," +

                Schema.ADV_NAME_STR + " TEXT DEFAULT ''," +
                Schema.ADV_CONTENT_STR + " TEXT DEFAULT ''," +
                Schema.ADV_DESC_STR + " TEXT DEFAULT ''," +
                Schema.ADV_TAG_STR + " TEXT DEFAULT ''" +

                ')'
        );

        // The index is named tbl_component_component_id. Its leading column is component_id, so it
        // serves lookups by component id, narrowed further by group, library, company and channel
        // in that order.
        db.execSQL("CREATE INDEX tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME +
                '(' + Schema.COMPONENT_ID + ',' + Schema.GROUP_ID + ',' + Schema.LIBRARY_ID + ',' + Schema.COMPANY_ID + ',' + Schema.CHANNEL_ID + ')');
    }

    /**
     * Each ALTER adds one column with an empty-string default, so existing rows read an empty
     * string in it. Running this a second time fails on the first column that already exists, and
     * the ALTERs after it never run.
     */
    public static void upgradeVersion5(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.ADV_NAME_STR + " TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.ADV_CONTENT_STR + " TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.ADV_DESC_STR + " TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.ADV_TAG_STR + " TEXT DEFAULT ''");
    }
}
