/*
 * Defines and creates the download_info table, one row of integer fields per book and member pair:
 * media and PDF progress and status, book info status, update status, an offline flag and a time.
 * createTable builds the table and then a composite index on (download_book_id,
 * download_member_id). No primary key or unique constraint is declared, so two rows for the same
 * book and member can both be stored.
 */
package com.bravano.vvportal.database.contract.viewer;

import android.database.sqlite.SQLiteDatabase;

public class DownloadInfoContract {

    public abstract static class Schema {
        public final static String TABLE_NAME = "download_info";
        public final static String INDEX_NAME = "_bi_mi";
        public final static String DOWNLOAD_BOOK_ID = "download_book_id";
        public final static String DOWNLOAD_MEMBER_ID = "download_member_id";
        public final static String DOWNLOAD_MEDIA_PROGRESS = "download_media_progress";
        public final static String DOWNLOAD_PDF_PROGRESS = "download_pdf_progress";
        public final static String DOWNLOAD_MEDIA_STATUS = "download_media_status";
        public final static String DOWNLOAD_PDF_STATUS = "download_pdf_status";
        public final static String DOWNLOAD_BOOK_INFO_STATUS = "download_book_info_status";
        public final static String DOWNLOAD_UPDATE_STATUS = "download_update_status";
        public final static String DOWNLOAD_IS_OFFLINE = "download_is_offline";
        public final static String DOWNLOAD_TIME = "download_time";
    }

    /**
     * Private, so the class serves only as a holder of constants and a static method.
     */
    private DownloadInfoContract() {

    }

    public static void createTable(SQLiteDatabase db) {
        final String TABLE_DOWNLOAD_INFO =
                "CREATE TABLE " + Schema.TABLE_NAME + "("
                        + Schema.DOWNLOAD_BOOK_ID + " INTEGER DEFAULT 0,"
                        + Schema.DOWNLOAD_MEMBER_ID + " INTEGER DEFAULT 0,"
                        + Schema.DOWNLOAD_MEDIA_PROGRESS + " INTEGER DEFAULT 0,"
                        + Schema.DOWNLOAD_PDF_PROGRESS + " INTEGER DEFAULT 0,"
                        + Schema.DOWNLOAD_MEDIA_STATUS + " INTEGER DEFAULT 0,"
                        + Schema.DOWNLOAD_PDF_STATUS + " INTEGER DEFAULT 0,"
                        + Schema.DOWNLOAD_BOOK_INFO_STATUS + " INTEGER DEFAULT 0,"
                        + Schema.DOWNLOAD_UPDATE_STATUS + " INTEGER DEFAULT 0,"
                        + Schema.DOWNLOAD_IS_OFFLINE + " INTEGER DEFAULT 0,"
                        + Schema.DOWNLOAD_TIME + " INTEGER DEFAULT 0"
                        + ")";

        // Throws SQLException if download_info already exists, before any index is attempted.
        db.execSQL(TABLE_DOWNLOAD_INFO);

        // Named tbl_download_info_bi_mi; a query filtering on book id, or on book id and member
        // id, can use it, but one filtering on member id alone cannot use it as a prefix.
        db.execSQL("CREATE INDEX tbl_download_info" + Schema.INDEX_NAME +
                " ON " + Schema.TABLE_NAME +
                "(" + Schema.DOWNLOAD_BOOK_ID + "," + Schema.DOWNLOAD_MEMBER_ID + ")"
        );
    }
}
