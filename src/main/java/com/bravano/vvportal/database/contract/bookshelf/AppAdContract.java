/*
 * Holds the SQL and column names for the app_ad table: one flat set of link, image, duration,
 * status and logo fields, with no key and no index. createTableOri builds the table in a single
 * statement from the names in Schema. Adding a column therefore takes a constant there and a
 * matching line in the statement.
 */
package com.bravano.vvportal.database.contract.bookshelf;

import android.database.sqlite.SQLiteDatabase;

/**
 * 开屏广告配置表
 */
public class AppAdContract {

    public static void createTableOri(SQLiteDatabase db) {
        // Text columns default to the empty string and numeric ones to 0, so a row inserted with
        // only some values reads back '' or 0 in the rest rather than NULL. With no primary key
        // declared, nothing in the table limits it to a single row.
        db.execSQL("CREATE TABLE "
                + Schema.TABLE_NAME
                + "("
                + Schema.LINK_URL + " TEXT DEFAULT ''"
                + "," + Schema.IMAGE_URL_FULL + " TEXT DEFAULT ''"
                + "," + Schema.IMAGE_URL + " TEXT DEFAULT ''"
                + "," + Schema.IMAGE_URL_PAD + " TEXT DEFAULT ''"
                + "," + Schema.DURATION + " INTEGER DEFAULT 0"
                + "," + Schema.SKIP_STATUS + " INTEGER DEFAULT 0"
                + "," + Schema.BG_CALL + " INTEGER DEFAULT 0"
                + "," + Schema.RE_OPEN + " INTEGER DEFAULT 0"
                + "," + Schema.BG_DURATION + " INTEGER DEFAULT 0"
                + "," + Schema.LINK_STATUS + " INTEGER DEFAULT 0"
                + "," + Schema.LOGO_STATUS + " INTEGER DEFAULT 0"
                + "," + Schema.LOGO_URL + " TEXT DEFAULT ''"
                + "," + Schema.MEMO + " INTEGER DEFAULT 0"
                + ")");
    }

    /**
     * Column names shared by the CREATE statement and by code that reads or writes the table. The
     * class is abstract only so it cannot be instantiated.
     */
    public static abstract class Schema {

        public static final String TABLE_NAME = "app_ad";
        public static final String INDEX_NAME = "_app_id";

        public static final String LINK_URL = "link_url";
        public static final String IMAGE_URL_FULL = "image_url_full";
        public static final String IMAGE_URL = "image_url";
        public static final String IMAGE_URL_PAD = "image_url_pad";
        public static final String DURATION = "duration";
        public static final String SKIP_STATUS = "skip_status";
        public static final String BG_CALL = "bg_call";
        public static final String RE_OPEN = "re_open";
        public static final String BG_DURATION = "bg_duration";
        public static final String LINK_STATUS = "link_status";
        public static final String LOGO_STATUS = "logo_status";
        public static final String LOGO_URL = "logo_url";
        public static final String MEMO = "memo";
    }
}
