/*
 * Defines and creates the media_list table, keyed by media_id, which holds a media type, URL,
 * subtitle URL, file size, book id and file state. upgradeVersion3 appends the subtitle URL and
 * file state columns to a table built without them.
 */
package com.bravano.vvportal.database.contract.viewer;

import android.database.sqlite.SQLiteDatabase;

public class MediaListContract {

    public abstract static class Schema {
        public final static String TABLE_NAME = "media_list";
        public final static String INDEX_NAME = "_mi_mbi_mt";
        public final static String MEDIA_ID = "media_id";
        public final static String MEDIA_TYPE = "media_type";
        public final static String MEDIA_URL = "media_url";
        public final static String MEDIA_SUBTITLE_URL = "media_subtitle_url";
        public final static String MEDIA_FILE_SIZE = "media_file_size";
        public final static String MEDIA_BOOK_ID = "media_book_id";
        public final static String MEDIA_FILE_STATE = "media_file_state";
    }

    private MediaListContract() {

    }

    /**
     * Appends media_subtitle_url and then media_file_state, the same final order as createTable;
     * running it on a table that already has them throws SQLException.
     */
    public static void upgradeVersion3(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.MEDIA_SUBTITLE_URL + " TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.MEDIA_FILE_STATE + " INTEGER DEFAULT 0");
    }

    public static void createTable(SQLiteDatabase db) {
        // media_id is the only key column, declared INTEGER PRIMARY KEY, so a second insert with
        // the same id fails with a constraint error.
        final String TABLE_MEDIA_LIST =
                "CREATE TABLE " + Schema.TABLE_NAME + "("
                        + Schema.MEDIA_ID + " INTEGER DEFAULT 0 PRIMARY KEY,"
                        + Schema.MEDIA_TYPE + " INTEGER DEFAULT 0,"
                        + Schema.MEDIA_URL + " TEXT DEFAULT '',"
                        + Schema.MEDIA_FILE_SIZE + " INTEGER DEFAULT 0,"
                        + Schema.MEDIA_BOOK_ID + " INTEGER DEFAULT 0,"
                        + Schema.MEDIA_SUBTITLE_URL + " TEXT DEFAULT '',"
                        + Schema.MEDIA_FILE_STATE + " INTEGER DEFAULT 0"
                        + ")";
        db.execSQL(TABLE_MEDIA_LIST);

        db.execSQL("CREATE INDEX tbl_media_list" + Schema.INDEX_NAME +
                " ON " + Schema.TABLE_NAME +
                "(" + Schema.MEDIA_ID + "," + Schema.MEDIA_BOOK_ID + "," + Schema.MEDIA_TYPE + ")"
        );
    }
}
