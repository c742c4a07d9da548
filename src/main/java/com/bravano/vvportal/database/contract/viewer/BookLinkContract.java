/*
 * Defines book_link. Each row belongs to a book through link_book_id and holds a page number, an
 * x, y, width and height rectangle, show and event type codes with text values, font colors and
 * sizes, an audio order and an icon flag. createTable builds all 17 columns and a four-column
 * index. upgradeVersion8 only appends link_image_show_icon, which is also the last column
 * createTable lists, to a table that lacks it. No key is declared, so repeated link_id values are
 * not rejected.
 */
package com.bravano.vvportal.database.contract.viewer;

import android.database.sqlite.SQLiteDatabase;

public class BookLinkContract {

    public static abstract class Schema {
        public static final String TABLE_NAME = "book_link";
        public static final String INDEX_NAME = "_lbi_lst_let_lp";

        //5.1/link_id
        public static final String LINK_ID = "link_id";
        //5.2/link_book_id
        public static final String LINK_BOOK_ID = "link_book_id";
        //5.3/link_page
        public static final String LINK_PAGE = "link_page";
        //5.4/link_pos_x
        public static final String LINK_POS_X = "link_pos_x";
        //5.5/link_pos_y
        public static final String LINK_POS_Y = "link_pos_y";
        //5.6/link_pos_w
        public static final String LINK_POS_W = "link_pos_w";
        //5.7/link_pos_h
        public static final String LINK_POS_H = "link_pos_h";
        //5.8/link_show_type
        public static final String LINK_SHOW_TYPE = "link_show_type";
        //5.9/link_show_value
        public static final String LINK_SHOW_VALUE = "link_show_value";
        //5.10/link_event_type
        public static final String LINK_EVENT_TYPE = "link_event_type";
        //5.11/link_event_value
        public static final String LINK_EVENT_VALUE = "link_event_value";
        //5.12/link_show_font_color
        public static final String LINK_SHOW_FONT_COLOR = "link_show_font_color";
        //5.13/link_show_font_size
        public static final String LINK_SHOW_FONT_SIZE = "link_show_font_size";
        //5.14/link_event_font_color
        public static final String LINK_EVENT_FONT_COLOR = "link_event_font_color";
        //5.15/link_event_font_size
        public static final String LINK_EVENT_FONT_SIZE = "link_event_font_size";
        //5.16/link_audio_order
        public static final String LINK_AUDIO_ORDER = "link_audio_order";
        //5.17/link_image_show_icon
        public static final String LINK_IMAGE_SHOW_ICON = "link_image_show_icon";
    }

    /**
     * Adds link_image_show_icon as an integer defaulting to 0, so existing links read 0. SQLite
     * rejects the ALTER if the column exists, so it cannot follow createTable on the same table.
     */
    public static void upgradeVersion8(SQLiteDatabase db) {
        String sql = "ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.LINK_IMAGE_SHOW_ICON + " INTEGER DEFAULT 0";
        db.execSQL(sql);
    }

    public static void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + Schema.TABLE_NAME + "(" +
                Schema.LINK_ID + " INTEGER DEFAULT 0," +
                Schema.LINK_BOOK_ID + " INTEGER DEFAULT 0," +
                Schema.LINK_PAGE + " INTEGER DEFAULT 0," +
                Schema.LINK_POS_X + " INTEGER DEFAULT 0," +
                Schema.LINK_POS_Y + " INTEGER DEFAULT 0," +
                Schema.LINK_POS_W + " INTEGER DEFAULT 0," +
                Schema.LINK_POS_H + " INTEGER DEFAULT 0," +
                Schema.LINK_SHOW_TYPE + " INTEGER DEFAULT 0," +
                Schema.LINK_SHOW_VALUE + " TEXT DEFAULT ''," +
                Schema.LINK_EVENT_TYPE + " INTEGER DEFAULT 0," +
                Schema.LINK_EVENT_VALUE + " TEXT DEFAULT ''," +
                Schema.LINK_SHOW_FONT_COLOR + " TEXT DEFAULT ''," +
                Schema.LINK_SHOW_FONT_SIZE + " INTEGER DEFAULT 0," +
                Schema.LINK_EVENT_FONT_COLOR + " TEXT DEFAULT ''," +
                Schema.LINK_EVENT_FONT_SIZE + " INTEGER DEFAULT 0," +
                Schema.LINK_AUDIO_ORDER + " INTEGER DEFAULT 0," +
                Schema.LINK_IMAGE_SHOW_ICON + " INTEGER DEFAULT 0" +
                ")";
        db.execSQL(sql);

        // The name resolves to tbl_book_link_lbi_lst_let_lp. The column order sets which lookups
        // it serves: SQLite can use it for filters on a leading run of link_book_id,
        // link_show_type, link_event_type and link_page, starting from link_book_id. A filter on
        // link_page alone gets no help from it.
        sql = "CREATE INDEX " + "tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME + "(" + Schema.LINK_BOOK_ID + "," + Schema.LINK_SHOW_TYPE + "," + Schema.LINK_EVENT_TYPE + "," + Schema.LINK_PAGE + ")";
        db.execSQL(sql);
    }

    /**
     * The private constructor blocks instantiation; the class only carries static members.
     */
    private BookLinkContract() {

    }
}
