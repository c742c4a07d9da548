/*
 * Declares the column names of the micro_lib_page_info table and creates it, with one index on
 * company_id to serve lookups by company. Every column has a default of 0 or an empty string, so
 * an insert that leaves out a field stores that default instead of NULL.
 */
package com.bravano.vvportal.microlib.database.contract;

import net.sqlcipher.database.SQLiteDatabase;

public class MicroLibPageInfoContract {

    public static abstract class Schema {
        public static final String TABLE_NAME = "micro_lib_page_info";
        public static final String INDEX_NAME = "_ids";

        public static final String PAGE_ID = "page_id";
        public static final String PAGE_NAME = "page_name";
        public static final String PAGE_NAME_EN = "page_name_en";
        public static final String PAGE_ORDER = "page_order";
        public static final String PAGE_DISPLAY = "page_display";
        public static final String PAGE_TYPE = "page_type";
        public static final String COMPANY_ID = "company_id";
        public static final String LIBRARY_ID = "library_id";
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Schema.TABLE_NAME + "("
                + Schema.PAGE_ID + " INTEGER DEFAULT 0,"
                + Schema.PAGE_NAME + " TEXT DEFAULT '',"
                + Schema.PAGE_NAME_EN + " TEXT DEFAULT '',"
                + Schema.PAGE_ORDER + " INTEGER DEFAULT 0,"
                + Schema.PAGE_DISPLAY + " INTEGER DEFAULT 0,"
                + Schema.PAGE_TYPE + " INTEGER DEFAULT 0,"
                + Schema.COMPANY_ID + " INTEGER DEFAULT 0,"
                + Schema.LIBRARY_ID + " INTEGER DEFAULT 0"
                + ")");
        // The index name is built by concatenation: tbl_ + micro_lib_page_info + _ids gives
        // tbl_micro_lib_page_info_ids.
        db.execSQL("CREATE INDEX tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME + "(" + Schema.COMPANY_ID + ")");
    }

}
