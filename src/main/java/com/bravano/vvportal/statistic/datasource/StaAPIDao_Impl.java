/*
 * Implements StaAPIDao using Room's runtime classes over one shared RoomDatabase. The constructor
 * prepares an insertion adapter and a reusable DELETE statement once, and later calls reuse them.
 * insert and delete each run their statement in its own transaction. findAll runs a one-row query
 * and maps it back into a StaAPI, or returns null. Each method first asserts that it is not inside
 * a suspending transaction.
 */
package com.bravano.vvportal.statistic.datasource;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class StaAPIDao_Impl implements StaAPIDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<StaAPI> __insertionAdapterOfStaAPI;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public StaAPIDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStaAPI = new EntityInsertionAdapter<StaAPI>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE overwrites a row with an existing id, so storing id 1 twice leaves one row
        // holding the later values.
        return "INSERT OR REPLACE INTO `api` (`id`,`time`,`statDomain`,`statSD`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StaAPI value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.time);
        // Null strings are bound as SQL NULL, and findAll reads them back as null.
        if (value.statDomain == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.statDomain);
        }
        if (value.statSD == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.statSD);
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM api";
        return _query;
      }
    };
  }

  @Override
  public void insert(StaAPI api) {
    // endTransaction in finally rolls the insert back unless setTransactionSuccessful was reached,
    // so a failing insert leaves the table unchanged.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfStaAPI.insert(api);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    // The compiled DELETE is borrowed here and handed back in finally, even when the update
    // throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public StaAPI findAll() {
    final String _sql = "SELECT * FROM api LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfStatDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "statDomain");
      final int _cursorIndexOfStatSD = CursorUtil.getColumnIndexOrThrow(_cursor, "statSD");
      final StaAPI _result;
      // Only the first row is read. With an empty table moveToFirst fails, and the method returns
      // null rather than throwing.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        final String _tmpStatDomain;
        _tmpStatDomain = _cursor.getString(_cursorIndexOfStatDomain);
        final String _tmpStatSD;
        _tmpStatSD = _cursor.getString(_cursorIndexOfStatSD);
        _result = new StaAPI(_tmpId,_tmpTime,_tmpStatDomain,_tmpStatSD);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
