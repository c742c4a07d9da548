/*
 * Counts opens of a SQLCipher-encrypted database as DBManager does for a plain one. The first
 * openDatabase opens a writable database with the password and wraps it through getDBMProxy. Later
 * calls return that proxy, and the last matching closeDatabase closes it.
 */
package com.bravano.vvportal.database.dbm;

import java.util.concurrent.atomic.AtomicInteger;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public abstract class EncryptDBM {
    private AtomicInteger mOpenCounter;
    private SQLiteOpenHelper mSQLiteOpenHelper;

    private EncryptDBMProxy mDBMProxy;

    public void init(SQLiteOpenHelper helper) {
        mOpenCounter = new AtomicInteger();
        mSQLiteOpenHelper = helper;
    }

    /**
     * The password is used only when the count goes from 0 to 1; while the database is open, a
     * password passed here is ignored.
     */
    public synchronized EncryptDBMProxy openDatabase(String password) {
        if (mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase(password);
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
            mOpenCounter.set(0);
        }
    }

    protected abstract EncryptDBMProxy getDBMProxy(SQLiteDatabase db);
}
