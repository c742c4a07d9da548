/*
 * Defines the file_info table, creates it, and provides an upgrade step that adds the two e_video
 * columns to a table built without them. Each row ties a book id to a file's type, page and order
 * numbers, media id, size, URL and download status. createTable and the upgrade both end with the
 * same set of columns, and createTable adds an index on (file_book_id, file_order_no, file_type,
 * file_download_status).
 */
package com.bravano.vvportal.database.contract.viewer;

import android.database.sqlite.SQLiteDatabase;

public class FileInfoContract {


    public abstract static class Schema {
        public final static String TABLE_NAME = "file_info";
        public final static String INDEX_NAME = "_fbi_fon_ft_fds";
        public final static String FILE_BOOK_ID = "file_book_id";
        public final static String FILE_TYPE = "file_type";
        public final static String FILE_PAGE_NO = "file_page_no";
        public final static String FILE_ORDER_NO = "file_order_no";
        public final static String FILE_MEDIA_ID = "file_media_id";
        public final static String FILE_SIZE = "file_size";
        public final static String FILE_URL = "file_url";
        public final static String FILE_DOWNLOAD_STATUS = "file_download_status";
        public final static String E_VIDEO_SERVICE_ID = "e_video_service_id";
        public final static String E_VIDEO_ID = "e_video_id";
    }

    private FileInfoContract() {

    }

    /**
     * Appends e_video_service_id and then e_video_id, so an upgraded table holds them in the
     * reverse order from createTable; running it on a table that already has them throws
     * SQLException.
     */
    public static void upgradeVersion12(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.E_VIDEO_SERVICE_ID + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.E_VIDEO_ID + " TEXT DEFAULT ''");
    }

    /**
     * Builds the table with both e_video columns already included, so upgradeVersion12 is not
     * needed afterwards.
     */
    public static void createTable(SQLiteDatabase db) {
        final String TABLE_FILE_INFO =
                "CREATE TABLE " + FileInfoContract.Schema.TABLE_NAME + "("
                        + FileInfoContract.Schema.FILE_BOOK_ID + " INTEGER DEFAULT 0,"
                        + FileInfoContract.Schema.FILE_TYPE + " INTEGER DEFAULT 0,"
                        + FileInfoContract.Schema.FILE_PAGE_NO + " INTEGER DEFAULT 0,"
                        + FileInfoContract.Schema.FILE_ORDER_NO + " INTEGER DEFAULT 0,"
                        + FileInfoContract.Schema.FILE_MEDIA_ID + " INTEGER DEFAULT 0,"
                        + FileInfoContract.Schema.FILE_SIZE + " INTEGER DEFAULT 0,"
                        + FileInfoContract.Schema.FILE_URL + " TEXT DEFAULT '',"
                        + FileInfoContract.Schema.FILE_DOWNLOAD_STATUS + " INTEGER DEFAULT 0,"
                        + FileInfoContract.Schema.E_VIDEO_ID + " TEXT DEFAULT '',"
                        + FileInfoContract.Schema.E_VIDEO_SERVICE_ID + " INTEGER DEFAULT 0"
                        + ")";
        db.execSQL(TABLE_FILE_INFO);

        // Index tbl_file_info_fbi_fon_ft_fds; leftmost columns matter, so for example WHERE
        // file_book_id=? AND file_order_no=? can use it.
        db.execSQL("CREATE INDEX tbl_file_info" + FileInfoContract.Schema.INDEX_NAME +
                " ON " + FileInfoContract.Schema.TABLE_NAME +
                "(" + FileInfoContract.Schema.FILE_BOOK_ID + "," + FileInfoContract.Schema.FILE_ORDER_NO + "," + FileInfoContract.Schema.FILE_TYPE + "," + FileInfoContract.Schema.FILE_DOWNLOAD_STATUS + ")"
        );
    }

}
