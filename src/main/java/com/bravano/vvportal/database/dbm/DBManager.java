/*
 * Shares one proxy over a writable database by counting opens. The first openDatabase gets the
 * database from the helper and wraps it through the subclass's getDBMProxy. Later calls return
 * that same proxy, and closeDatabase closes it when the count is back to zero; two opens and one
 * close leave it open. init must run first.
 */
package com.bravano.vvportal.database.dbm;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * DBManager必须作为一个单例存在
 */

public abstract class DBManager {
    private AtomicInteger mOpenCounter;
    private SQLiteOpenHelper mSQLiteOpenHelper;

    private DBMProxy mDBMProxy;

    public void init(SQLiteOpenHelper helper) {
        mOpenCounter = new AtomicInteger();
        mSQLiteOpenHelper = helper;
    }

    public synchronized DBMProxy openDatabase() {
        if (mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
            mDBMProxy = getDBMProxy(db);
        }
        return mDBMProxy;
    }

    public synchronized void closeDatabase() {
        if (mOpenCounter.decrementAndGet() <= 0) {
            // Closing the database
            if (mDBMProxy != null) {
                mDBMProxy.close();
            }
            // Clamps the count at zero so an unmatched extra close cannot push it negative, which
            // would stop the next open from reopening the closed database.
            mOpenCounter.set(0);
        }
    }

    protected abstract DBMProxy getDBMProxy(SQLiteDatabase db);
}
