/*
 * Defines micro_lib_page_extend, which holds visual settings for each channel, app and page. These
 * are theme, phone colour and logo, navigation icon colour, background type and colour, and
 * history colour. createTable makes the table and an index on the channel, app and page ids. Other
 * contracts also use the _ids suffix, but this index gets its own name,
 * tbl_micro_lib_page_extend_ids.
 */
package com.bravano.vvportal.microlib.database.contract;

import net.sqlcipher.database.SQLiteDatabase;

public class MicroLibPageExtendContract {
    public static abstract class Schema {
        public static final String TABLE_NAME = "micro_lib_page_extend";
        public static final String THEME_COLOR = "theme_color";
        public static final String COLOR_PHONE = "color_phone";
        public static final String LOGO_PHONE = "logo";
        /**
         * The constant is named LOGO_PHONE, but the column it names is logo.
         */
        public static final String NAV_ICON_COLOR = "nav_icon_color";
        public static final String BG_COLOR_TYPE = "bg_color_type";
        public static final String BG_COLOR = "bg_color";
        public static final String HISTORY_COLOR = "history_color";
        public static final String CHANNEL_ID = "channel_id";
        public static final String APP_ID = "app_id";
        public static final String PAGE_ID = "page_id";

        public static final String INDEX_NAME = "_ids";
    }

    /**
     * nav_icon_color and bg_color_type are INTEGER columns that default to 0. The other appearance
     * columns are TEXT and default to an empty string.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Schema.TABLE_NAME +
                '(' +
                Schema.THEME_COLOR + " TEXT DEFAULT ''," +
                Schema.COLOR_PHONE + " TEXT DEFAULT ''," +
                Schema.LOGO_PHONE + " TEXT DEFAULT ''," +
                Schema.NAV_ICON_COLOR + " INTEGER DEFAULT 0," +
                Schema.BG_COLOR_TYPE + " INTEGER DEFAULT 0," +
                Schema.BG_COLOR + " TEXT DEFAULT ''," +
                Schema.HISTORY_COLOR + " TEXT DEFAULT ''," +
                Schema.CHANNEL_ID + " INTEGER DEFAULT 0," +
                Schema.APP_ID + " INTEGER DEFAULT 0," +
                Schema.PAGE_ID + " INTEGER DEFAULT 0" +
                ')'
        );

        db.execSQL("CREATE INDEX tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME +
                '(' + Schema.CHANNEL_ID + ',' + Schema.APP_ID + ',' + Schema.PAGE_ID + ')');
    }
}
