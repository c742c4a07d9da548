/*
 * Implements HLSInfoDao over a RoomDatabase with a reusable insert adapter and a shared delete
 * statement. insert writes the whole list in one transaction, so a failure on any element leaves
 * none of them stored. findData turns each cursor row into an HLSInfo in the order SQLite returns
 * them.
 */
package com.bravano.vvportal.multimedia.datasource.local;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings(value = { "unchecked", "deprecation","all" })
public final class HLSInfoDao_Impl implements HLSInfoDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<HLSInfo> __insertionAdapterOfHLSInfo;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public HLSInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHLSInfo = new EntityInsertionAdapter<HLSInfo>(__db) {
      @Override
      public String createQuery() {
        // nullif makes id 0 NULL so each unsaved segment gets a new id; a non-zero id replaces the
        // row with that id.
        return "INSERT OR REPLACE INTO `hls_info` (`id`,`duration`,`url`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HLSInfo value) {
        // A null duration or url is bound with bindNull, since bindString rejects null.
        stmt.bindLong(1, value.id);
        if (value.duration == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.duration);
        }
        if (value.url == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.url);
        }
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM hls_info WHERE 1 = 1";
        return _query;
      }
    };
  }

  @Override
  public void insert(final List<HLSInfo> hlsInfos) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each element is inserted with the same statement; an empty list inserts nothing and still
      // commits.
      __insertionAdapterOfHLSInfo.insert(hlsInfos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // Acquired outside the transaction and released in finally, so the statement returns for reuse
    // after a failure too.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public List<HLSInfo> findData() {
    final String _sql = "SELECT * FROM hls_info";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      // Presized from the row count; an empty table gives an empty list, never null.
      final List<HLSInfo> _result = new ArrayList<HLSInfo>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row once.
      while(_cursor.moveToNext()) {
        final HLSInfo _item;
        final String _tmpDuration;
        _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item = new HLSInfo(_tmpDuration,_tmpUrl);
        // id is set after construction because the constructor does not take it.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closed in finally so a read error does not leak the cursor or the query object.
      _cursor.close();
      _statement.release();
    }
  }
}
