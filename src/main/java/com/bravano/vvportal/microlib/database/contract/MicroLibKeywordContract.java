/*
 * Defines micro_lib_keyword, which records search words per member, library and company with a
 * search count, an update time and a hot index. The table is created with an index on keyword,
 * member, library and company.
 */
package com.bravano.vvportal.microlib.database.contract;

import net.sqlcipher.database.SQLiteDatabase;

public class MicroLibKeywordContract {
    public static abstract class Schema {
        public static final String TABLE_NAME = "micro_lib_keyword";
        public static final String KEYWORD_ID = "keyword_id";
        public static final String MEMBER_ID = "member_id";
        public static final String WORD = "word";
        public static final String SEARCH_COUNT = "search_count";
        public static final String UPD_TIME = "upd_time";
        public static final String LIBRARY_ID = "library_id";
        public static final String HOT_INDEX = "hot_index";
        public static final String COMPANY_ID = "company_id";
        
        public static final String INDEX_NAME = "_keyword_id";
    }

    /**
     * The CREATE statement puts hot_index before library_id, which differs from the order of the
     * Schema constants. Code that reads columns by position rather than by name must follow the
     * CREATE order.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Schema.TABLE_NAME +
                '(' +
                Schema.KEYWORD_ID + " INTEGER DEFAULT 0," +
                Schema.MEMBER_ID + " INTEGER DEFAULT 0," +
                Schema.WORD + " TEXT DEFAULT ''," +
                Schema.SEARCH_COUNT + " INTEGER DEFAULT 0," +
                Schema.UPD_TIME + " INTEGER DEFAULT 0," +
                Schema.HOT_INDEX + " INTEGER DEFAULT 0," +
                Schema.LIBRARY_ID + " INTEGER DEFAULT 0," +
                Schema.COMPANY_ID + " INTEGER DEFAULT 0" +
                ')'
        );

        db.execSQL("CREATE INDEX tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME +
                '(' + Schema.KEYWORD_ID + ',' + Schema.MEMBER_ID + ',' + Schema.LIBRARY_ID + ',' + Schema.COMPANY_ID + ')');
    }
}
