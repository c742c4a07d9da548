/*
 * Defines the send_user_tag table of user id, service id and service type, built by createTableOri
 * alone.
 */
package com.bravano.vvportal.database.contract.bookshelf;

import android.database.sqlite.SQLiteDatabase;

public class SendUserTagContract {

    public abstract static class Schema {
        public static final String TABLE_NAME = "send_user_tag";
        public static final String INDEX_NAME = "send_user_tag_id";

        public static final String SUT_USER_ID = "sut_user_id";
        public static final String SUT_SERVICE_ID = "sut_service_id";
        public static final String SUT_SERVICE_TYPE = "sut_service_type";
    }

    /**
     * Creates no index, so queries on any of the three columns scan the whole table. CREATE TABLE
     * has no IF NOT EXISTS, so this throws if the table already exists.
     */
    public static void createTableOri(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Schema.TABLE_NAME + "("
                + Schema.SUT_USER_ID + " INTEGER DEFAULT 0,"
                + Schema.SUT_SERVICE_ID + " INTEGER DEFAULT 0,"
                + Schema.SUT_SERVICE_TYPE + " INTEGER DEFAULT 0"
                + ")");
    }
}
