/*
 * Holds the category_child table name and an upgrade step that drops the table. createTable
 * creates nothing.
 */
package com.bravano.vvportal.database.contract.bookshelf;

import android.database.sqlite.SQLiteDatabase;

/**
 * 分类子分类信息表
 */
public class CategoryChildContract {

    private CategoryChildContract() {}

    public static void createTable(SQLiteDatabase writableDatabase) {
    }

    public static void upgradeVersion5(SQLiteDatabase db) {
        // A plain DROP TABLE with no IF EXISTS, so it raises an SQLite error when category_child
        // is absent. When the table is present, its rows are lost.
        db.execSQL(" DROP TABLE " + Schema.TABLE_NAME);
    }

    public static abstract class Schema {

        public static final String TABLE_NAME = "category_child";
    }
}
