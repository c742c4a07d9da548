/*
 * Creates the baby_info table, which holds a stage, due date, gestation week, sex, birthday,
 * nickname, blood type and rare-disease text per user id. It also indexes the table on that user
 * id.
 */
package com.bravano.vvportal.database.contract.bookshelf;

import android.database.sqlite.SQLiteDatabase;

/**
 * 宝宝信息表
 */
public class BabyInfoContract {

    public static void createTableOri(SQLiteDatabase db) {
        // There is no primary key, so several rows may share a baby_uid. Dates and weeks are
        // stored as integers defaulting to 0, and the text fields default to ''.
        db.execSQL("CREATE TABLE "
                + Schema.TABLE_NAME
                + "("
                + Schema.BABY_STAGE + " INTEGER DEFAULT 0"
                + "," + Schema.BABY_USER_ID + " INTEGER DEFAULT 0"
                + "," + Schema.BABY_DUE_DATE + " INTEGER DEFAULT 0" //预产期
                + "," + Schema.BABY_GES_WEEK + " INTEGER DEFAULT 0" //孕周数
                + "," + Schema.BABY_SEX + " INTEGER DEFAULT 0"
                + "," + Schema.BABY_BIRTHDAY + " INTEGER DEFAULT 0" //出生日期
                + "," + Schema.BABY_NICK_NAME + " TEXT DEFAULT ''" //昵称
                + "," + Schema.BABY_BLOOD_TYPE + " TEXT DEFAULT ''" //血型
                + "," + Schema.BABY_RARE_DISEASE + " TEXT DEFAULT ''" //罕见病
                + ")");
        // Builds an index named tbl_baby_info_id on baby_uid, so lookups by user id need not scan
        // the table. It must run after the CREATE TABLE, since it refers to that table.
        db.execSQL("CREATE INDEX tbl_" + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME + "(" + Schema.BABY_USER_ID + ")");
    }

    public static abstract class Schema {

        public static final String TABLE_NAME = "baby_info";
        public static final String INDEX_NAME = "baby_info_id";

        public static final String BABY_STAGE = "baby_stage";

        /**
         * The constant is BABY_USER_ID, but the column it names is baby_uid, so queries must go
         * through the constant.
         */
        public static final String BABY_USER_ID = "baby_uid";
        public static final String BABY_DUE_DATE = "baby_due_date";
        public static final String BABY_GES_WEEK = "baby_ges_week";
        public static final String BABY_SEX = "baby_sex";
        public static final String BABY_BIRTHDAY = "baby_birthday";
        public static final String BABY_NICK_NAME = "baby_nickname";
        public static final String BABY_BLOOD_TYPE = "baby_blood_type";
        public static final String BABY_RARE_DISEASE = "baby_rare_disease";
    }
}
