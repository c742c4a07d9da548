/*
 * Defines the search table: a single TEXT keyword column defaulting to an empty string, with no
 * index and no member column, so every lookup scans the table.
 */
package com.bravano.vvportal.database.contract.bookshelf;

import android.database.sqlite.SQLiteDatabase;

public class SearchContract {
    private SearchContract() {
    }

    public abstract static class Schema {
        public static final String TABLE_NAME = "search";

        public static final String KEYWORD = "search_keyword";
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Schema.TABLE_NAME + "("
                + Schema.KEYWORD + " TEXT DEFAULT ''"
                + ")");
    }
}
