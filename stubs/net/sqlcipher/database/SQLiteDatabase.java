// 代替 SQLCipher 的 net.sqlcipher.database.SQLiteDatabase：每个调用转给框架的 android.database.sqlite.SQLiteDatabase。
// SQLCipher 的原生库只能在 Android 设备上加载，本机(JVM/Robolectric)上不加密，口令被忽略。
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;

import net.sqlcipher.Cursor;
import net.sqlcipher.CursorWrapper;

public class SQLiteDatabase {
    final android.database.sqlite.SQLiteDatabase mDb;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        mDb = db;
    }

    /**
     * SQLCipher's loadLibs loads its native libraries and must run before any database is opened;
     * this stub's empty body loads nothing.
     */
    public static void loadLibs(Context context) {
        // 框架的 SQLite 无需加载原生库
    }

    public void rawExecSQL(String sql) {
        mDb.execSQL(sql);
    }

    public void execSQL(String sql) {
        mDb.execSQL(sql);
    }

    /**
     * The framework's execSQL(String, Object[]) throws IllegalArgumentException on null bindArgs,
     * so null is sent to the single-argument form.
     */
    public void execSQL(String sql, Object[] bindArgs) {
        if (bindArgs == null) {
            mDb.execSQL(sql);
        } else {
            mDb.execSQL(sql, bindArgs);
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return new CursorWrapper(mDb.rawQuery(sql, selectionArgs));
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return new CursorWrapper(mDb.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return new CursorWrapper(mDb.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return mDb.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return mDb.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return mDb.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        mDb.beginTransaction();
    }

    public void setTransactionSuccessful() {
        mDb.setTransactionSuccessful();
    }

    public void endTransaction() {
        mDb.endTransaction();
    }

    public void close() {
        mDb.close();
    }
}
