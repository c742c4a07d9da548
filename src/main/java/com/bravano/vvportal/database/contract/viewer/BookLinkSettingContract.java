/*
 * Defines book_link_setting, whose rows are tied to a book by link_book_id. Each row holds a link
 * type, a display flag, border and fill colors as text, border and fill opacities as integers, and
 * a blink flag. The table is created together with an index on link_book_id.
 */
package com.bravano.vvportal.database.contract.viewer;

import android.database.sqlite.SQLiteDatabase;

public class BookLinkSettingContract {

    public static abstract class Schema {
        public static final String TABLE_NAME = "book_link_setting";
        public static final String INDEX_NAME = "_lbi";

        //6.1/link_book_id
        public static final String LINK_BOOK_ID = "link_book_id";
        //6.2/link_type
        public static final String LINK_TYPE = "link_type";
        //6.3/link_display
        public static final String LINK_DISPLAY = "link_display";
        //6.4/link_border_color
        public static final String LINK_BORDER_COLOR = "link_border_color";
        //6.5/link_fill_color
        public static final String LINK_FILL_COLOR = "link_fill_color";
        //6.6/link_border_opacity
        public static final String LINK_BORDER_OPACITY = "link_border_opacity";
        //6.7/link_fill_opacity
        public static final String LINK_FILL_OPACITY = "link_fill_opacity";
        //6.8/link_blink
        public static final String LINK_BLINK = "link_blink";
    }

    /**
     * Creates the table before the index, since the index needs it. Both statements throw if their
     * object already exists. No key is declared, so one book may have several rows.
     */
    public static void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + Schema.TABLE_NAME + "(" +
                Schema.LINK_BOOK_ID + " INTEGER DEFAULT 0," +
                Schema.LINK_TYPE + " INTEGER DEFAULT 0," +
                Schema.LINK_DISPLAY + " INTEGER DEFAULT 0," +
                Schema.LINK_BORDER_COLOR + " TEXT DEFAULT ''," +
                Schema.LINK_FILL_COLOR + " TEXT DEFAULT ''," +
                Schema.LINK_BORDER_OPACITY + " INTEGER DEFAULT 0," +
                Schema.LINK_FILL_OPACITY + " INTEGER DEFAULT 0," +
                Schema.LINK_BLINK + " INTEGER DEFAULT 0" +
                ")";
        db.execSQL(sql);

        // The name resolves to tbl_book_link_setting_lbi. SQLite index names share one namespace
        // across the database, which is why the table name is part of it.
        sql = "CREATE INDEX " + "tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME + "(" + Schema.LINK_BOOK_ID + ")";
        db.execSQL(sql);
    }

    private BookLinkSettingContract() {

    }
}
