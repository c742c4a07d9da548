/*
 * Defines the rel_web_url_series table, which links a web url id to a series id with order and
 * service fields. createTable builds all seven columns. createTableOri builds the first five, and
 * upgradeVersion21 appends the other two. Both paths create the same index over the web url,
 * series and service columns.
 */
package com.bravano.vvportal.database.contract.bookshelf;

import android.database.sqlite.SQLiteDatabase;

public class RelWebUrlSeries {
    private RelWebUrlSeries() {
    }

    public abstract static class Schema {
        public static final String TABLE_NAME = "rel_web_url_series";
        public static final String INDEX_NAME = "_id_ty_or_st_si";

        public static final String WEB_URL_ID = "web_url_id";
        public static final String SERIES_ID = "series_id";
        public static final String WEB_ORDER = "web_order";
        public static final String SERVICE_TYPE = "service_type";
        public static final String SERVICE_ID = "service_id";
        public static final String SERIES_SECONDARY_STATUS = "series_secondary_status";
        /**
         * The SQL column is named app_id, not series_app_id, so queries must use this constant's
         * value.
         */
        public static final String SERIES_APP_ID = "app_id";

    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Schema.TABLE_NAME + "("
                + Schema.WEB_URL_ID + " INTEGER DEFAULT 0,"
                + Schema.SERIES_ID + " INTEGER DEFAULT 0,"
                + Schema.WEB_ORDER + " INTEGER DEFAULT 0,"
                + Schema.SERVICE_TYPE + " INTEGER DEFAULT 0,"
                + Schema.SERVICE_ID + " INTEGER DEFAULT 0,"
                + Schema.SERIES_SECONDARY_STATUS + " INTEGER DEFAULT 0,"
                + Schema.SERIES_APP_ID + " INTEGER  DEFAULT 1557048431"
                + ")");
        // The key order is web_url_id, series_id, service_id, service_type, so the lookups the
        // index serves are those that fix web_url_id first.
        db.execSQL("CREATE INDEX "
                + "tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME
                + " ON "
                + Schema.TABLE_NAME + "(" +
                Schema.WEB_URL_ID + ","
                + Schema.SERIES_ID + ","
                + Schema.SERVICE_ID + ","
                + Schema.SERVICE_TYPE
                + ")");
    }

    /**
     * Precondition: the table has the createTableOri layout, because a duplicate ADD throws. It
     * appends app_id and then series_secondary_status, the reverse of createTable's order, so an
     * upgraded table and a fresh one hold the same columns with these two at swapped positions;
     * read them by name. Existing rows receive the same app_id default as new inserts.
     */
    public static void upgradeVersion21(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD "
                + Schema.SERIES_APP_ID + " INTEGER DEFAULT 1557048431");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD "
                + Schema.SERIES_SECONDARY_STATUS + " INTEGER DEFAULT 0");
    }

    public static void createTableOri(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Schema.TABLE_NAME + "("
                + Schema.WEB_URL_ID + " INTEGER DEFAULT 0,"
                + Schema.SERIES_ID + " INTEGER DEFAULT 0,"
                + Schema.WEB_ORDER + " INTEGER DEFAULT 0,"
                + Schema.SERVICE_TYPE + " INTEGER DEFAULT 0,"
                + Schema.SERVICE_ID + " INTEGER DEFAULT 0"
                + ")");
        db.execSQL("CREATE INDEX "
                + "tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME
                + " ON "
                + Schema.TABLE_NAME + "(" +
                Schema.WEB_URL_ID + ","
                + Schema.SERIES_ID + ","
                + Schema.SERVICE_ID + ","
                + Schema.SERVICE_TYPE
                + ")");
    }
}
