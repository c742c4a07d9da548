/*
 * Defines course_info, one row of descriptive fields per course: type, name, author, cover and
 * media URLs, size, trial flag, lesson count, update time and update status. createTableOri builds
 * the first ten columns. upgradeVersion9 then appends course_update_status, matching the
 * eleven-column table that createTable builds directly. Both creators call createIndex afterwards.
 */
package com.bravano.vvportal.database.contract.viewer;

import android.database.sqlite.SQLiteDatabase;

public class CourseInfoContract {

    public static abstract class Schema {
        public static final String TABLE_NAME = "course_info";
        /**
         * This is a suffix only. createIndex prefixes tbl_ and the table name.
         */
        public static final String INDEX_NAME = "_ci_ct";

        //course table
        //1.1 course_id
        public static final String COURSE_ID = "course_id";
        //1.2 course_type
        public static final String COURSE_TYPE = "course_type";
        //1.3 course_name
        public static final String COURSE_NAME = "course_name";
        //1.4 course_author
        public static final String COURSE_AUTHOR = "course_author";
        //1.5 course_cover_url
        public static final String COURSE_COVER_URL = "course_cover_url";
        //1.6 course_media_url
        public static final String COURSE_MEDIA_URL = "course_media_url";
        //1.7 course_size
        public static final String COURSE_SIZE = "course_size";
        //1.8 course_trial
        public static final String COURSE_TRIAL = "course_trial";
        //1.9 course_lesson_count
        public static final String COURSE_LESSON_COUNT = "course_lesson_count";
        //1.10 course_update_time
        public static final String COURSE_UPDATE_TIME = "course_update_time";
        //1.11 course_update_status
        public static final String COURSE_UPDATE_STATUS = "course_update_status";
    }

    /**
     * Adds course_update_status, 0 for every existing row. It throws on a table from createTable,
     * which already has the column.
     */
    public static void upgradeVersion9(SQLiteDatabase db) {
        String sql = "ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.COURSE_UPDATE_STATUS + " INTEGER DEFAULT 0";
        db.execSQL(sql);
    }

    /**
     * Matches createTable without course_update_status. Followed by upgradeVersion9, it yields the
     * same columns in the same order.
     */
    public static void createTableOri(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + Schema.TABLE_NAME + "(" +
                Schema.COURSE_ID + " INTEGER DEFAULT 0," +
                Schema.COURSE_TYPE + " INTEGER DEFAULT 0," +
                Schema.COURSE_NAME + " TEXT DEFAULT ''," +
                Schema.COURSE_AUTHOR + " TEXT DEFAULT ''," +
                Schema.COURSE_COVER_URL + " TEXT DEFAULT ''," +
                Schema.COURSE_MEDIA_URL + " TEXT DEFAULT ''," +
                Schema.COURSE_SIZE + " INTEGER DEFAULT 0," +
                Schema.COURSE_TRIAL + " INTEGER DEFAULT 0," +
                Schema.COURSE_LESSON_COUNT + " INTEGER DEFAULT 0," +
                Schema.COURSE_UPDATE_TIME + " INTEGER DEFAULT 0" +
                ")";
        db.execSQL(sql);

        createIndex(db);
    }

    /**
     * course_id has no key constraint, so two rows for the same course are not rejected and a
     * lookup by id may return several.
     */
    public static void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + Schema.TABLE_NAME + "(" +
                Schema.COURSE_ID + " INTEGER DEFAULT 0," +
                Schema.COURSE_TYPE + " INTEGER DEFAULT 0," +
                Schema.COURSE_NAME + " TEXT DEFAULT ''," +
                Schema.COURSE_AUTHOR + " TEXT DEFAULT ''," +
                Schema.COURSE_COVER_URL + " TEXT DEFAULT ''," +
                Schema.COURSE_MEDIA_URL + " TEXT DEFAULT ''," +
                Schema.COURSE_SIZE + " INTEGER DEFAULT 0," +
                Schema.COURSE_TRIAL + " INTEGER DEFAULT 0," +
                Schema.COURSE_LESSON_COUNT + " INTEGER DEFAULT 0," +
                Schema.COURSE_UPDATE_TIME + " INTEGER DEFAULT 0," +
                Schema.COURSE_UPDATE_STATUS + " INTEGER DEFAULT 0" +
                ")";

        db.execSQL(sql);

        createIndex(db);
    }

    private static void createIndex(SQLiteDatabase db) {
        // The name resolves to tbl_course_info_ci_ct, over course_id then course_type. Filtering
        // by id, or by id and type, can use it; filtering by type alone cannot.
        String sql = "CREATE INDEX " + "tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME + "(" + Schema.COURSE_ID + "," + Schema.COURSE_TYPE + ")";
        db.execSQL(sql);
    }

    private CourseInfoContract() {

    }
}
