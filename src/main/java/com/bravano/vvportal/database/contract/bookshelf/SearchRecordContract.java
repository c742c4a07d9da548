/*
 * Defines the search_record table of member id, search word and search time, and builds it with an
 * index in createTable.
 */
package com.bravano.vvportal.database.contract.bookshelf;

import android.database.sqlite.SQLiteDatabase;

public class SearchRecordContract {
    private SearchRecordContract() {
    }

    public abstract static class Schema {
        public static final String TABLE_NAME = "search_record";
        public static final String INDEX_NAME = "search_record_mem_id_search_time";

        public static final String MEMBER_Id = "member_id";
        public static final String SEARCH_WORD = "search_word";
        public static final String SEARCH_TIME = "search_time";
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Schema.TABLE_NAME + "("
                + Schema.MEMBER_Id + " INTEGER DEFAULT 0,"
                + Schema.SEARCH_WORD + " TEXT DEFAULT '',"
                + Schema.SEARCH_TIME + " INTEGER DEFAULT 0"
                + ")");
        // The index tbl_search_record_mem_id_search_time on (member_id, search_time) lets SQLite
        // find one member's rows and walk them in time order without a separate sort; search_word
        // is not indexed.
        db.execSQL("CREATE INDEX "
                + "tbl_" + Schema.INDEX_NAME
                + " ON "
                + Schema.TABLE_NAME + "(" +
                Schema.MEMBER_Id + ","
                + Schema.SEARCH_TIME
                + ")");
    }
}
