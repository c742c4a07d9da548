/*
 * Creates the device table with a token, an integer creation time and an integer send check,
 * defaulting to an empty string or 0. It has no key, so each insert adds a row rather than
 * replacing an existing one.
 */
package com.bravano.vvportal.database.contract.bookshelf;

import android.database.sqlite.SQLiteDatabase;

public class DeviceContract {

    private DeviceContract() {
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Schema.TABLE_NAME + "("
                + Schema.DEVICE_TOKEN + " TEXT DEFAULT '',"
                + Schema.DEVICE_CREATE_TIME + " INTEGER DEFAULT 0,"
                + Schema.SEND_CHECK + " INTEGER DEFAULT 0"
                + ")");
    }

    public static abstract class Schema {
        public static final String TABLE_NAME = "device";
        public static final String DEVICE_TOKEN = "device_token";
        public static final String DEVICE_CREATE_TIME = "device_create_time";
        public static final String SEND_CHECK = "send_check";
    }
}
