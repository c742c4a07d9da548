/*
 * Defines the api_request table, which holds an interval and a local time per api_id, and fills
 * it. createTable builds the empty table. initApiTime then writes one row for each id from 0 to 10
 * with the default interval, going through insertApiTime. upgradeVersion14 writes only row 10.
 * Every row is written with just its id and interval, so local_time starts at its column default
 * of 0.
 */
package com.bravano.vvportal.database.contract.bookshelf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class ApiRequestContract {

    private ApiRequestContract() {}

    /**
     * 初始化上次请求表
     * @param writableDatabase sqlite database
     */
    public static void createTable(SQLiteDatabase writableDatabase) {
        // api_id is the primary key, so each id holds at most one row. The other two columns
        // default to 0 when an insert leaves them out.
        writableDatabase.execSQL("CREATE TABLE "
                + Schema.TABLE_NAME
                + "("
                + Schema.API_ID + " INTEGER DEFAULT 0 PRIMARY KEY"
                + "," + Schema.API_INTERVAL_TIME + " INTEGER DEFAULT 0"
                + "," + Schema.LOCAL_TIME + " INTEGER DEFAULT 0"
                + ")");
    }

    /**
     * 请求间隔时间
     */
    private static final int API_REQUEST_TIME_DEFAULT = 3600000;

    /**
     * Only id and interval are put, so local_time takes its default of 0. SQLiteDatabase.insert
     * reports a clash on an existing api_id by returning -1 rather than throwing, so a second call
     * for the same id leaves the first row unchanged.
     */
    private static void insertApiTime(SQLiteDatabase writableDatabase, int apiId, int time) {
        ContentValues cv = new ContentValues();
        cv.put(Schema.API_ID, apiId);
        cv.put(Schema.API_INTERVAL_TIME, time);
        writableDatabase.insert(Schema.TABLE_NAME, null, cv);
    }

    /**
     * 新安装时初始化请求表间隔时间
     * @param writableDatabase sqlite database
     */
    public static void initApiTime(SQLiteDatabase writableDatabase) {
        // Eleven rows are written, for ids 0 through 10 with 8 first, and all share the same
        // default interval.
        insertApiTime(writableDatabase, 8, API_REQUEST_TIME_DEFAULT);
        insertApiTime(writableDatabase, 0, API_REQUEST_TIME_DEFAULT);
        insertApiTime(writableDatabase, 1, API_REQUEST_TIME_DEFAULT);
        insertApiTime(writableDatabase, 2, API_REQUEST_TIME_DEFAULT);
        insertApiTime(writableDatabase, 3, API_REQUEST_TIME_DEFAULT);
        insertApiTime(writableDatabase, 4, API_REQUEST_TIME_DEFAULT);
        insertApiTime(writableDatabase, 5, API_REQUEST_TIME_DEFAULT);
        insertApiTime(writableDatabase, 6, API_REQUEST_TIME_DEFAULT);
        insertApiTime(writableDatabase, 7, API_REQUEST_TIME_DEFAULT);
        insertApiTime(writableDatabase, 9, API_REQUEST_TIME_DEFAULT);
        insertApiTime(writableDatabase, 10, API_REQUEST_TIME_DEFAULT);
    }
    
    /**
     * Adds only id 10 with the default interval and leaves the rows for other ids alone.
     */
    public static void upgradeVersion14(SQLiteDatabase db) {
        insertApiTime(db, 10, API_REQUEST_TIME_DEFAULT);
    }

    /**
     * DTO接口与数据库映射
     */
    public static abstract class Schema {

        public static final String TABLE_NAME = "api_request";

        public static final String API_ID = "api_id";
        public static final String API_INTERVAL_TIME = "api_interval_time";
        public static final String LOCAL_TIME = "local_time";
    }
}
