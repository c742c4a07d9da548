/*
 * Wraps one Android SQLiteDatabase and forwards transaction, insert, update, delete, query and raw
 * SQL calls to it unchanged. A subclass must call init before any other method, since each one
 * uses the stored database. close is package-private, so only code in this package, such as
 * DBManager once its open count falls to zero, can close the shared connection.
 */
package com.bravano.vvportal.database.dbm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class DBMProxy {
    private SQLiteDatabase mDatabase;

    protected void init(SQLiteDatabase database) {
        mDatabase = database;
    }

    void close() {
        mDatabase.close();
    }

    /**
     * Pair with transactionEnd in a finally block; the work commits only if transactionSuccessful
     * ran in between, otherwise it rolls back.
     */
    public void transactionBegin() {
        mDatabase.beginTransaction();
    }

    public void transactionSuccessful() {
        mDatabase.setTransactionSuccessful();
    }

    public void transactionEnd() {
        mDatabase.endTransaction();
    }

    public void closeCursor(Cursor cursor) {
        if (cursor != null)
            cursor.close();
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return mDatabase.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String where, String[] whereArgs) {
        // Android's update throws on empty ContentValues, so an empty set skips the call and
        // reports 0 rows changed.
        if (values.size() != 0) {
            return mDatabase.update(table, values, where, whereArgs);
        }
        return 0;
    }

    public int delete(String table, String where, String[] whereArgs) {
        return mDatabase.delete(table, where, whereArgs);
    }

    public Cursor query(String table, String[] columns, String where, String[] whereArgs,
                        String groupBy, String having, String orderBy) {
        return mDatabase.query(table, columns, where, whereArgs, groupBy, having, orderBy);
    }

    public Cursor query(String table, String[] columns, String where, String[] whereArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return mDatabase.query(table, columns, where, whereArgs, groupBy, having, orderBy, limit);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return mDatabase.rawQuery(sql, selectionArgs);
    }

    public void exeSQL(String sql, String[] bindArgs) {
        mDatabase.execSQL(sql, bindArgs);
    }

}
