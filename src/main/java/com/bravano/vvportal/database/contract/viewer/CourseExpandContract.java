/*
 * Defines course_expand, with rows keyed by course_id that hold a card display flag, a card
 * background color as text and three favourite status integers. createTable builds all six
 * columns. createTableOri builds only the first three, and upgradeVersion21 appends the remaining
 * three in the same order and with the same defaults. Both creators finish through the shared
 * createIndex, so the index is identical whichever path made the table.
 */
package com.bravano.vvportal.database.contract.viewer;

import android.database.sqlite.SQLiteDatabase;

public class CourseExpandContract {

    public static abstract class Schema {
        public static final String TABLE_NAME = "course_expand";
        public static final String INDEX_NAME = TABLE_NAME + "_cid";

        //course_id
        public static final String COURSE_ID = "course_id";
        //card_display
        public static final String CARD_DISPLAY = "card_display";
        //card_bg_color
        public static final String CARD_BG_COLOR = "card_bg_color";
        //card_fav_status
        public static final String CARD_FAV_STATUS = "card_fav_status";
        //exam_fav_status
        public static final String EXAM_FAV_STATUS = "exam_fav_status";
        //err_fav_status
        public static final String ERR_FAV_STATUS = "err_fav_status";
    }

    /**
     * Each ALTER throws if its column already exists, so this fits only a table from
     * createTableOri. Existing rows read 0 in all three new columns.
     */
    public static void upgradeVersion21(SQLiteDatabase db) {
        String sql = "ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.CARD_FAV_STATUS + " INTEGER DEFAULT 0";
        db.execSQL(sql);
        sql = "ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.EXAM_FAV_STATUS + " INTEGER DEFAULT 0";
        db.execSQL(sql);
        sql = "ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.ERR_FAV_STATUS + " INTEGER DEFAULT 0";
        db.execSQL(sql);
    }

    public static void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + Schema.TABLE_NAME + "(" +
                Schema.COURSE_ID + " INTEGER DEFAULT 0," +
                Schema.CARD_DISPLAY + " INTEGER DEFAULT 0," +
                Schema.CARD_BG_COLOR + " TEXT DEFAULT ''," +
                Schema.CARD_FAV_STATUS + " INTEGER DEFAULT 0," +
                Schema.EXAM_FAV_STATUS + " INTEGER DEFAULT 0," +
                Schema.ERR_FAV_STATUS + " INTEGER DEFAULT 0" +
                ")";
        db.execSQL(sql);

        createIndex(db);
    }

    public static void createTableOri(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + Schema.TABLE_NAME + "(" +
                Schema.COURSE_ID + " INTEGER DEFAULT 0," +
                Schema.CARD_DISPLAY + " INTEGER DEFAULT 0," +
                Schema.CARD_BG_COLOR + " TEXT DEFAULT ''" +
                ")";
        db.execSQL(sql);

        createIndex(db);
    }

    /**
     * INDEX_NAME already includes the table name, so the result is tbl_course_expand_cid.
     * course_id is not unique, so one course may have several rows.
     */
    private static void createIndex(SQLiteDatabase db) {
        String sql = "CREATE INDEX " + "tbl_" + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME + "(" + Schema.COURSE_ID + ")";
        db.execSQL(sql);
    }

}
