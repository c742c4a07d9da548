/*
 * Names the legacy category table and two upgrade steps for it. upgradeVersion3 adds a cover URL
 * column with an empty-string default, and upgradeVersion5 drops the whole table. DROP TABLE has
 * no IF EXISTS, so the drop fails if the table is already gone.
 */
package com.bravano.vvportal.database.contract.bookshelf;

import android.database.sqlite.SQLiteDatabase;

public class CategoryContract {

    private CategoryContract() {
    }

    public static void upgradeVersion3(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.CATEGORY_COVER_URL + " TEXT DEFAULT ''");
    }

    public static void upgradeVersion5(SQLiteDatabase db) {
        db.execSQL(" DROP TABLE " + Schema.TABLE_NAME);

    }

    public static void createTable(SQLiteDatabase db) {

    }

    public static abstract class Schema {
        public static final String TABLE_NAME = "category";
        public static final String CATEGORY_COVER_URL ="category_cover_url";

    }
}
