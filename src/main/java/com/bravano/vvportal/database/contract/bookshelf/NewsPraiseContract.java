/*
 * Defines the news_praise table of user id, service id and service type. createTable builds it
 * with the index tbl_news_praise_si_st_ui, while createTableOri builds the same columns with an
 * index named only tbl_news_praise. upgradeVersion5 moves a database from the second layout to the
 * first. Both new-layout paths call createIndex, so the index name and key order live in one
 * place.
 */
package com.bravano.vvportal.database.contract.bookshelf;

import android.database.sqlite.SQLiteDatabase;

public class NewsPraiseContract {
    private NewsPraiseContract() {
    }

    public abstract static class Schema {
        public static final String TABLE_NAME = "news_praise";
        public static final String INDEX_NAME = "_si_st_ui";

        public static final String USER_ID = "user_id";
        public static final String SERVICE_ID = "service_id";
        public static final String SERVICE_TYPE = "service_type";
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Schema.TABLE_NAME + "("
                + Schema.USER_ID + " INTEGER DEFAULT 0,"
                + Schema.SERVICE_ID + " INTEGER DEFAULT 0,"
                + Schema.SERVICE_TYPE + " INTEGER DEFAULT 0"
                + ")");
        createIndex(db);
    }

    /**
     * Replaces the index created by createTableOri with the renamed one.
     */
    public static void upgradeVersion5(SQLiteDatabase db) {
        // DROP INDEX has no IF EXISTS, so this throws on a database built by createTable, where
        // tbl_news_praise is never created.
        db.execSQL(" DROP INDEX tbl_news_praise");
        createIndex(db);
    }

    private static void createIndex(SQLiteDatabase db) {
        // The key order is service_id, service_type, user_id, which serves lookups that fix
        // service_id first, or service_id and service_type.
        db.execSQL("CREATE INDEX "
                + "tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME
                + " ON "
                + Schema.TABLE_NAME + "(" +
                Schema.SERVICE_ID + ","
                + Schema.SERVICE_TYPE + ","
                + Schema.USER_ID
                + ")");
    }

    public static void createTableOri(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Schema.TABLE_NAME + "("
                + Schema.USER_ID + " INTEGER DEFAULT 0,"
                + Schema.SERVICE_ID + " INTEGER DEFAULT 0,"
                + Schema.SERVICE_TYPE + " INTEGER DEFAULT 0"
                + ")");
        db.execSQL("CREATE INDEX "
                + "tbl_" + Schema.TABLE_NAME
                + " ON "
                + Schema.TABLE_NAME + "(" +
                Schema.SERVICE_ID + ","
                + Schema.SERVICE_TYPE + ","
                + Schema.USER_ID
                + ")");
    }
}
