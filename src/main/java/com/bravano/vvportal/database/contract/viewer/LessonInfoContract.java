/*
 * Defines the lesson_info table, each row a lesson of a course with file, subtitle, size,
 * duration, download, video, web service, sub book and node fields, and two ways to build it.
 * createTable builds all 30 columns at once; createTableOri builds the first 12, and the
 * upgradeVersion methods append the rest with ALTER TABLE. Applied to a createTableOri table in
 * ascending order 6, 12, 15, 16, 17, 18, 19, the upgrades give the same 30 column names in the
 * same order as createTable. Both creation paths call createIndex, so the index exists either way.
 */
package com.bravano.vvportal.database.contract.viewer;

import android.database.sqlite.SQLiteDatabase;

public class LessonInfoContract {


    /**
     * Column names used in the DDL below; their declaration order here is not the column order,
     * which each CREATE or ALTER statement sets.
     */
    public abstract static class Schema {
        public final static String TABLE_NAME = "lesson_info";
        public final static String INDEX_NAME = "_li_lci_lct";
        public final static String LESSON_ID = "lesson_id";
        public final static String LESSON_COURSE_ID = "lesson_course_id";
        public final static String LESSON_COURSE_TYPE = "lesson_course_type";
        public final static String LESSON_NO = "lesson_no";
        public final static String LESSON_NAME = "lesson_name";
        public final static String LESSON_FILE_URL = "lesson_file_url";
        public final static String LESSON_SUBTITLE_URL = "lesson_subtitle_url";
        public final static String LESSON_HAS_SUBTITLE = "lesson_has_subtitle";
        public final static String LESSON_DURATION = "lesson_duration";
        public final static String LESSON_SIZE = "lesson_size";
        public final static String LESSON_FILE_STATUS = "lesson_file_status";
        public final static String LESSON_FILE_DOWNLOAD_PROGRESS = "lesson_file_download_progress";
        public final static String LESSON_HEIGHT = "lesson_height";
        public final static String LESSON_WIDTH = "lesson_width";
        public static final String LESSON_E_VIDEO_SERVICE_ID = "lesson_e_video_service_id";
        public static final String LESSON_E_VIDEO_ID = "lesson_e_video_id";
        public static final String LESSON_VIDEO_IMAGE_URL = "lesson_video_image_url";
        public static final String LESSON_CREATE_TIME = "lesson_create_time";
        public static final String LESSON_WEB_ID = "lesson_web_id";
        public static final String LESSON_WEB_SERVICE_ID = "lesson_web_service_id";
        public static final String LESSON_WEB_SERVICE_TYPE = "lesson_web_service_type";
        public static final String LESSON_WEB_SERVICE_TITLE = "lesson_web_service_title";
        public static final String LESSON_WEB_SERVICE_URL = "lesson_web_service_url";
        public static final String LESSON_SUB_BOOK_ID = "lesson_sub_book_id";
        public static final String LESSON_SUB_BOOK_IDENTIFIER = "lesson_sub_book_identifier";
        public static final String LESSON_TRIAL_LESSON_NO = "lesson_trial_lesson_no";
        public static final String LESSON_NODE_NAME = "lesson_node_name";
        public static final String LESSON_NODE_ID = "lesson_node_id";
        public static final String LESSON_NODE_COVER = "lesson_node_cover";
        public static final String LESSON_ICON = "lesson_icon";
    }


    /**
     * Private, so the class is used only through its constants and static methods.
     */
    private LessonInfoContract() {

    }

    /**
     * Adds lesson_node_cover and then lesson_icon, which become the last two columns when the
     * steps run in ascending order; each upgrade must run only once, since adding an existing
     * column name throws SQLException.
     */
    public static void upgradeVersion19(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.LESSON_NODE_COVER + " TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.LESSON_ICON + " TEXT DEFAULT ''");
    }

    /**
     * Adds lesson_node_id with default 0; run after upgradeVersion17, it follows lesson_node_name
     * as in createTable.
     */
    public static void upgradeVersion18(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.LESSON_NODE_ID + " INTEGER DEFAULT 0");
    }

    /**
     * Adds lesson_node_name with an empty-string default, so older rows read an empty name until
     * rewritten.
     */
    public static void upgradeVersion17(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.LESSON_NODE_NAME + " TEXT DEFAULT ''");
    }

    /**
     * Adds lesson_sub_book_id, lesson_sub_book_identifier and lesson_trial_lesson_no in that
     * order, matching their positions in createTable when run after upgradeVersion15.
     */
    public static void upgradeVersion16(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.LESSON_SUB_BOOK_ID + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.LESSON_SUB_BOOK_IDENTIFIER + " TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.LESSON_TRIAL_LESSON_NO + " TEXT DEFAULT ''");
    }

    /**
     * Adds six columns, the creation time and five web fields; this method opens no transaction
     * itself, so a failure part-way leaves the earlier columns added unless a caller's transaction
     * rolls them back.
     */
    public static void upgradeVersion15(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.LESSON_CREATE_TIME + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.LESSON_WEB_ID + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.LESSON_WEB_SERVICE_ID + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.LESSON_WEB_SERVICE_TYPE + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.LESSON_WEB_SERVICE_TITLE + " TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.LESSON_WEB_SERVICE_URL + " TEXT DEFAULT ''");
    }

    /**
     * The lowest-numbered step: adds lesson_height and lesson_width, which must directly follow
     * the 12 createTableOri columns for the layout to match createTable, so it runs before
     * upgradeVersion12.
     */
    public static void upgradeVersion6(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.LESSON_HEIGHT + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.LESSON_WIDTH + " INTEGER DEFAULT 0");
    }

    /**
     * Adds the e-video service id, the e-video id and the video image URL; they take positions 15
     * to 17 when run after upgradeVersion6 (12 original columns plus 2).
     */
    public static void upgradeVersion12(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.LESSON_E_VIDEO_SERVICE_ID + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.LESSON_E_VIDEO_ID + " TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.LESSON_VIDEO_IMAGE_URL + " TEXT DEFAULT ''");
    }

    /**
     * Builds the current 30-column table in one step; a database created this way needs none of
     * the upgradeVersion methods, and running one would fail on the already existing column.
     */
    public static void createTable(SQLiteDatabase db) {
        final String TABLE_LESSON_INFO =
                "CREATE TABLE " + LessonInfoContract.Schema.TABLE_NAME + "("
                        + Schema.LESSON_ID + " INTEGER DEFAULT 0,"
                        + Schema.LESSON_COURSE_ID + " INTEGER DEFAULT 0,"
                        + Schema.LESSON_COURSE_TYPE + " INTEGER DEFAULT 0,"
                        + Schema.LESSON_NO + " INTEGER DEFAULT 0,"
                        + Schema.LESSON_NAME + " TEXT DEFAULT '',"
                        + Schema.LESSON_FILE_URL + " TEXT DEFAULT '',"
                        + Schema.LESSON_SUBTITLE_URL + " TEXT DEFAULT '',"
                        + Schema.LESSON_HAS_SUBTITLE + " INTEGER DEFAULT 0,"
                        + Schema.LESSON_DURATION + " INTEGER DEFAULT 0,"
                        + Schema.LESSON_SIZE + " INTEGER DEFAULT 0,"
                        + Schema.LESSON_FILE_DOWNLOAD_PROGRESS + " INTEGER DEFAULT 0,"
                        + Schema.LESSON_FILE_STATUS + " INTEGER DEFAULT 0,"
                        + Schema.LESSON_HEIGHT + " INTEGER DEFAULT 0,"
                        + Schema.LESSON_WIDTH + " INTEGER DEFAULT 0,"
                        + Schema.LESSON_E_VIDEO_SERVICE_ID + " INTEGER DEFAULT 0,"
                        + Schema.LESSON_E_VIDEO_ID + " TEXT DEFAULT '',"
                        + Schema.LESSON_VIDEO_IMAGE_URL + " TEXT DEFAULT '',"
                        + Schema.LESSON_CREATE_TIME + " INTEGER DEFAULT 0,"
                        + Schema.LESSON_WEB_ID + " INTEGER DEFAULT 0,"
                        + Schema.LESSON_WEB_SERVICE_ID + " INTEGER DEFAULT 0,"
                        + Schema.LESSON_WEB_SERVICE_TYPE + " INTEGER DEFAULT 0,"
                        + Schema.LESSON_WEB_SERVICE_TITLE + " TEXT DEFAULT '',"
                        + Schema.LESSON_WEB_SERVICE_URL + " TEXT DEFAULT '',"
                        + Schema.LESSON_SUB_BOOK_ID + " INTEGER DEFAULT 0,"
                        + Schema.LESSON_SUB_BOOK_IDENTIFIER + " TEXT DEFAULT '',"
                        + Schema.LESSON_TRIAL_LESSON_NO + " INTEGER DEFAULT 0,"
                        + Schema.LESSON_NODE_NAME + " TEXT DEFAULT '',"
                        + Schema.LESSON_NODE_ID + " INTEGER DEFAULT 0,"
                        + Schema.LESSON_NODE_COVER + " TEXT DEFAULT '',"
                        + Schema.LESSON_ICON + " TEXT DEFAULT ''"
                        + ")";
        // Throws SQLException if lesson_info already exists, so createIndex is not reached.
        db.execSQL(TABLE_LESSON_INFO);
        // The index is built only after the table exists; calling createIndex first would fail
        // because lesson_info would be missing.
        LessonInfoContract.createIndex(db);
    }

    /**
     * Shared by both creation paths, so the index named tbl_lesson_info_li_lci_lct is identical
     * either way; it covers lesson_id, lesson_course_id and lesson_course_type, so a query must
     * filter on lesson_id to use it.
     */
    private static void createIndex(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX tbl_lesson_info" + LessonInfoContract.Schema.INDEX_NAME +
                " ON " + LessonInfoContract.Schema.TABLE_NAME +
                "(" + LessonInfoContract.Schema.LESSON_ID + "," + LessonInfoContract.Schema.LESSON_COURSE_ID + "," + LessonInfoContract.Schema.LESSON_COURSE_TYPE
                + ")"
        );
    }

    /**
     * Builds the 12-column layout ending at lesson_file_status; lesson_file_download_progress
     * comes before lesson_file_status in the table, unlike their declaration order in Schema.
     */
    public static void createTableOri(SQLiteDatabase db) {
        final String TABLE_LESSON_INFO =
                "CREATE TABLE " + LessonInfoContract.Schema.TABLE_NAME + "("
                        + Schema.LESSON_ID + " INTEGER DEFAULT 0,"
                        + Schema.LESSON_COURSE_ID + " INTEGER DEFAULT 0,"
                        + Schema.LESSON_COURSE_TYPE + " INTEGER DEFAULT 0,"
                        + Schema.LESSON_NO + " INTEGER DEFAULT 0,"
                        + Schema.LESSON_NAME + " TEXT DEFAULT '',"
                        + Schema.LESSON_FILE_URL + " TEXT DEFAULT '',"
                        + Schema.LESSON_SUBTITLE_URL + " TEXT DEFAULT '',"
                        + Schema.LESSON_HAS_SUBTITLE + " INTEGER DEFAULT 0,"
                        + Schema.LESSON_DURATION + " INTEGER DEFAULT 0,"
                        + Schema.LESSON_SIZE + " INTEGER DEFAULT 0,"
                        + Schema.LESSON_FILE_DOWNLOAD_PROGRESS + " INTEGER DEFAULT 0,"
                        + Schema.LESSON_FILE_STATUS + " INTEGER DEFAULT 0"
                        + ")";
        db.execSQL(TABLE_LESSON_INFO);
        LessonInfoContract.createIndex(db);
    }

}
