/*
 * Bookshelf database proxy; its package-private constructor lets BookshelfDBM in this package
 * create it.
 */
package com.bravano.vvportal.database.dbm.impl;

import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.database.dbm.DBMProxy;

public class BookshelfDBMP extends DBMProxy {
    BookshelfDBMP(SQLiteDatabase database) {
        init(database);
    }
}
