/*
 * Describes the service table: column names, a fresh-install statement with an index on
 * (service_id, service_member_id), and one upgrade that adds service_type to older tables. The
 * column defaults are 0 for integers and '' for text, so rows inserted without a value never hold
 * NULL in these columns.
 */
package com.bravano.vvportal.database.contract.bookshelf;

import android.database.sqlite.SQLiteDatabase;

public class ServiceContract {

    private ServiceContract() {
    }

    public static abstract class Schema {
        public final static String TABLE_NAME = "service";
        public final static String SERVICE_ID = "service_id";
        public final static String SERVICE_MEMBER_ID = "service_member_id";
        public final static String SERVICE_TITLE = "service_title";
        public final static String SERVICE_DATE = "service_date";
        public final static String SERVICE_CONTENT = "service_content";
        public final static String SERVICE_URL = "service_url";
        public final static String SERVICE_READ_TYPE = "service_read_type";
        public final static String SERVICE_TYPE = "service_type";

        /**
         * Used after "tbl_" alone, giving "tbl_service_id_mi", so unlike some other contracts the
         * name does not repeat the table name.
         */
        public final static String INDEX_NAME = "service_id_mi";
    }

    public static void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + Schema.TABLE_NAME + "("
                + Schema.SERVICE_ID + " INTEGER DEFAULT 0,"
                + Schema.SERVICE_MEMBER_ID + " INTEGER DEFAULT 0,"
                + Schema.SERVICE_TITLE + " TEXT DEFAULT ''," 
                + Schema.SERVICE_DATE + " INTEGER DEFAULT 0," 
                + Schema.SERVICE_CONTENT + " TEXT DEFAULT ''," 
                + Schema.SERVICE_URL + " TEXT DEFAULT ''," 
                + Schema.SERVICE_READ_TYPE + " INTEGER DEFAULT 0,"
                + Schema.SERVICE_TYPE + " INTEGER DEFAULT 0"
                + ")";
        db.execSQL(sql);
        
        // The composite index puts service_id first, so queries on service_id alone or on both ids
        // can use it.
        db.execSQL("CREATE INDEX tbl_" + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME + "(" + Schema.SERVICE_ID + "," + Schema.SERVICE_MEMBER_ID +")");
    }

    /**
     * Only for tables that lack service_type. createTable already includes the column, and SQLite
     * rejects a duplicate ADD.
     */
    public static void upgradeVersion1(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.SERVICE_TYPE + " INTEGER DEFAULT 0");
    }

}
