/*
 * Defines the client_setting table, which holds app type and identifier, company id and
 * identifier, a coin name and three URLs. It also holds the statements to create the table or
 * bring an older copy up to date.
 */
package com.bravano.vvportal.database.contract.bookshelf;

import android.database.sqlite.SQLiteDatabase;

public class ClientSettingContract {

    private ClientSettingContract() {
    }

    /**
     * Adds the speed OSS URL column for tables made before it existed, with existing rows reading
     * an empty string. createTable already includes it, so this fails on a fresh table.
     */
    public static void upgradeVersion9(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.SPEED_OSS_URL + " TEXT DEFAULT ''");
    }

    /**
     * There is no key or unique constraint, so nothing here limits the table to a single settings
     * row. CREATE TABLE without IF NOT EXISTS fails if the table is present.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Schema.TABLE_NAME + "("
                + Schema.APP_TYPE + " INTEGER DEFAULT 0,"
                + Schema.APP_IDENTIFIER + " TEXT DEFAULT '',"
                + Schema.COMPANY_ID + " INTEGER DEFAULT 0,"
                + Schema.COMPANY_IDENTIFIER + " TEXT DEFAULT '',"
                + Schema.COIN_NAME + " TEXT DEFAULT '',"
                + Schema.SPEED_URL + " TEXT DEFAULT '',"
                + Schema.SHARE_URL + " TEXT DEFAULT '',"
                + Schema.SPEED_OSS_URL + " TEXT DEFAULT ''"
                + ")");
    }

    public static abstract class Schema {
        public static final String TABLE_NAME = "client_setting";
        public static final String APP_TYPE = "app_type";
        public static final String APP_IDENTIFIER = "app_identifier";
        public static final String COMPANY_ID = "company_id";
        public static final String COMPANY_IDENTIFIER = "company_identifier";
        public static final String COIN_NAME = "coin_name";
        public static final String SPEED_URL = "speed_url";
        public static final String SHARE_URL = "share_url";
        public static final String SPEED_OSS_URL = "speed_oss_url";
    }
}
