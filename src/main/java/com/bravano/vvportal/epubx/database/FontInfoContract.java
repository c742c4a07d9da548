/*
 * Creates the SQLite table that pairs an integer font id with a text value, plus a non-unique
 * index on the id so lookups by id need not scan the table. Both statements run in createTable,
 * the table first because the index refers to it.
 */
package com.bravano.vvportal.epubx.database;

import android.database.sqlite.SQLiteDatabase;

public class FontInfoContract {

    private FontInfoContract() {

    }

    public static abstract class Schema {
        public static final String TABLE_NAME = "epubx_font_info";
        /**
         * This is the same suffix as in the compute-record contract. The full name becomes
         * tbl_epubx_font_info_bi_mi, so the two indexes do not collide.
         */
        public static final String INDEX_NAME = "_bi_mi";

        public static final String FONT_INFO_ID = "font_info_id";
        public static final String FONT_INFO = "font_info";
    }

    public static void createTable(SQLiteDatabase db){
        final StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ");
        builder.append(Schema.TABLE_NAME).append("(");
        builder.append(Schema.FONT_INFO_ID);
        builder.append(" INTEGER DEFAULT 0");
        builder.append(",");
        builder.append(Schema.FONT_INFO);
        builder.append(" TEXT DEFAULT ''");
        builder.append(")");
        db.execSQL(builder.toString());
        // Resets the builder so it can be reused for the index statement.
        builder.setLength(0);
        builder.append("CREATE INDEX tbl_");
        builder.append(Schema.TABLE_NAME);
        builder.append(Schema.INDEX_NAME);
        builder.append(" ON ");
        builder.append(Schema.TABLE_NAME);
        builder.append("(");
        builder.append(Schema.FONT_INFO_ID);
        builder.append(")");
        db.execSQL(builder.toString());
    }
}
