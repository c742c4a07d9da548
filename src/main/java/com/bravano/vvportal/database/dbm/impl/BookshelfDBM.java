/*
 * Holds the one process-wide manager for the bookshelf database, created on the first getInstance
 * with a BookshelfDBHelper built from the application instance.
 */
package com.bravano.vvportal.database.dbm.impl;

import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dbm.DBMProxy;
import com.bravano.vvportal.database.dbm.DBManager;
import com.bravano.vvportal.database.helper.BookshelfDBHelper;

public class BookshelfDBM extends DBManager {

    private static volatile BookshelfDBM instance;

    private BookshelfDBM() {
        init(new BookshelfDBHelper(VVPApplication.instance));
    }

    public static BookshelfDBM getInstance() {
        // Double-checked locking: the volatile field lets this unlocked check see a fully built
        // instance, and the locked second check stops two threads from creating two.
        if (instance == null) {
            synchronized (BookshelfDBM.class) {
                if (instance == null) {
                    instance = new BookshelfDBM();
                }
            }
        }
        return instance;
    }

    @Override
    public BookshelfDBMP openDatabase() {
        return (BookshelfDBMP) super.openDatabase();
    }

    @Override
    protected DBMProxy getDBMProxy(SQLiteDatabase db) {
        return new BookshelfDBMP(db);
    }
}
