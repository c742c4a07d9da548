/*
 * Defines the member table, which holds each account's id, type, profile fields, login token and
 * login state, and the steps that keep older copies in line with it. createTable already contains
 * the two columns that upgradeVersion14 and upgradeVersion22 add. A fresh table needs neither
 * step, while an older one gets the missing columns by running the steps it lacks, with existing
 * rows reading 0 or an empty string.
 */
package com.bravano.vvportal.database.contract.bookshelf;

import android.database.sqlite.SQLiteDatabase;

public class MemberContract {

    private MemberContract() {
    }

    /**
     * Adds the student number text column. On a table from createTable, the ADD fails because the
     * column already exists.
     */
    public static void upgradeVersion22(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.MEMBER_STU_NUM + " TEXT DEFAULT ''");
    }

    /**
     * Adds the canvasser flag as an integer defaulting to 0.
     */
    public static void upgradeVersion14(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.MEMBER_IS_CANVASSER + " INTEGER DEFAULT 0");
    }

    /**
     * Dates and times such as birthday and login time are plain INTEGER columns. Yue is REAL, so
     * it is stored as a floating-point value. No column is a key, so duplicate member ids are
     * possible.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Schema.TABLE_NAME + "("
                + Schema.MEMBER_ID + " INTEGER DEFAULT 0,"
                + Schema.MEMBER_TYPE + " INTEGER DEFAULT 0,"
                + Schema.MEMBER_GENDER + " INTEGER DEFAULT 0,"
                + Schema.MEMBER_BIRTHDAY + " INTEGER DEFAULT 0,"
                + Schema.MEMBER_YUE + " REAL DEFAULT 0,"
                + Schema.MEMBER_IDENTIFIER + " TEXT DEFAULT '',"
                + Schema.MEMBER_LOGIN_TOKEN + " TEXT DEFAULT '',"
                + Schema.MEMBER_NICKNAME + " TEXT DEFAULT '',"
                + Schema.MEMBER_ACCOUNT + " TEXT DEFAULT '',"
                + Schema.MEMBER_MOBILE + " TEXT DEFAULT '',"
                + Schema.MEMBER_MAIL + " TEXT DEFAULT '',"
                + Schema.MEMBER_LOGO_URL + " TEXT DEFAULT '',"
                + Schema.MEMBER_PROVINCE + " INTEGER DEFAULT 0,"
                + Schema.MEMBER_LOGIN_STATUS + " INTEGER DEFAULT 0,"
                + Schema.MEMBER_LOGIN_TIME + " INTEGER DEFAULT 0,"
                + Schema.MEMBER_IS_CANVASSER + " INTEGER DEFAULT 0,"
                + Schema.MEMBER_STU_NUM + " TEXT DEFAULT ''"
                + ")");

        // Builds tbl_member_t_ls_mi on type, login status, then member id. It can serve lookups by
        // type, or by type and login status, such as finding logged-in members of one type, but it
        // doesn't help a filter on member id alone.
        db.execSQL("CREATE INDEX tbl_" + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME + "("
                + Schema.MEMBER_TYPE + ","
                + Schema.MEMBER_LOGIN_STATUS + ","
                + Schema.MEMBER_ID
                + ")");
    }

    /**
     * Names used both in the SQL above and by code reading the table. Renaming a value changes
     * only tables created afterwards.
     */
    public static abstract class Schema {
        public static final String TABLE_NAME = "member";
        public static final String MEMBER_ID = "member_id";
        public static final String MEMBER_TYPE = "member_type";
        public static final String MEMBER_GENDER = "member_gender";
        public static final String MEMBER_BIRTHDAY = "member_birthday";
        public static final String MEMBER_YUE = "member_yue";
        public static final String MEMBER_IDENTIFIER = "member_identifier";
        public static final String MEMBER_LOGIN_TOKEN = "member_login_token";
        public static final String MEMBER_NICKNAME = "member_nickname";
        public static final String MEMBER_ACCOUNT = "member_account";
        public static final String MEMBER_MOBILE = "member_mobile";
        public static final String MEMBER_MAIL = "member_mail";
        public static final String MEMBER_LOGO_URL = "member_logo_url";
        public static final String MEMBER_PROVINCE = "member_province";
        public static final String MEMBER_LOGIN_STATUS = "member_login_status";
        public static final String MEMBER_LOGIN_TIME = "member_login_time";
        public static final String MEMBER_IS_CANVASSER = "member_is_canvasser";
        public static final String MEMBER_STU_NUM = "member_stu_num";

        public static final String INDEX_NAME = "member_t_ls_mi";
    }
}
