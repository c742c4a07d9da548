/*
 * Implements HLSDataDao over a RoomDatabase. The constructor builds a reusable insert adapter and
 * a shared delete statement. insert and clear each run inside their own transaction, and findData
 * maps the first row of a cursor back into an HLSData. The INSERT column list, bind indexes 1 to
 * 10 and the HLSData constructor arguments in findData all follow the same order, so a new column
 * must be added to all three.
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

@SuppressWarnings(value = { "unchecked", "deprecation","all" })
public final class HLSDataDao_Impl implements HLSDataDao {
  private final RoomDatabase __db;

  // Binds and runs the INSERT OR REPLACE below; it is created once and reused for every insert.
  private final EntityInsertionAdapter<HLSData> __insertionAdapterOfHLSData;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public HLSDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHLSData = new EntityInsertionAdapter<HLSData>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0, the value of an unsaved HLSData, into NULL so SQLite assigns a
        // new id; a non-zero id makes OR REPLACE overwrite the row with that id.
        return "INSERT OR REPLACE INTO `hls_data` (`id`,`keyContent`,`xHead`,`xFoot`,`xVersion`,`xDuration`,`xSequence`,`xKeyStart`,`xKeyURI`,`xKeyIV`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HLSData value) {
        // id is always bound; each nullable field goes through bindNull when null instead of
        // bindString or bindBlob, which reject null.
        stmt.bindLong(1, value.id);
        if (value.keyContent == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindBlob(2, value.keyContent);
        }
        if (value.xHead == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.xHead);
        }
        if (value.xFoot == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.xFoot);
        }
        if (value.xVersion == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.xVersion);
        }
        if (value.xDuration == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.xDuration);
        }
        if (value.xSequence == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.xSequence);
        }
        if (value.xKeyStart == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.xKeyStart);
        }
        if (value.xKeyURI == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.xKeyURI);
        }
        if (value.xKeyIV == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.xKeyIV);
        }
      }
    };
    // One compiled delete statement, reused by every clear call through acquire and release.
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM hls_data WHERE 1 = 1";
        return _query;
      }
    };
  }

  @Override
  public void insert(final HLSData hlsData) {
    // Rejects this blocking call while a suspending Room transaction is active.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfHLSData.insert(hlsData);
      // The transaction is marked successful only after the insert returns; if the insert throws,
      // endTransaction in finally rolls the write back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released after endTransaction, even on failure, so the
    // statement can be reused.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      // WHERE 1 = 1 matches every row.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public HLSData findData() {
    final String _sql = "SELECT * FROM hls_data LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query with no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each lookup throws if the column is absent, before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfKeyContent = CursorUtil.getColumnIndexOrThrow(_cursor, "keyContent");
      final int _cursorIndexOfXHead = CursorUtil.getColumnIndexOrThrow(_cursor, "xHead");
      final int _cursorIndexOfXFoot = CursorUtil.getColumnIndexOrThrow(_cursor, "xFoot");
      final int _cursorIndexOfXVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "xVersion");
      final int _cursorIndexOfXDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "xDuration");
      final int _cursorIndexOfXSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "xSequence");
      final int _cursorIndexOfXKeyStart = CursorUtil.getColumnIndexOrThrow(_cursor, "xKeyStart");
      final int _cursorIndexOfXKeyURI = CursorUtil.getColumnIndexOrThrow(_cursor, "xKeyURI");
      final int _cursorIndexOfXKeyIV = CursorUtil.getColumnIndexOrThrow(_cursor, "xKeyIV");
      final HLSData _result;
      // An empty table yields null, so callers must check the result.
      if(_cursor.moveToFirst()) {
        final byte[] _tmpKeyContent;
        _tmpKeyContent = _cursor.getBlob(_cursorIndexOfKeyContent);
        final String _tmpXHead;
        _tmpXHead = _cursor.getString(_cursorIndexOfXHead);
        final String _tmpXFoot;
        _tmpXFoot = _cursor.getString(_cursorIndexOfXFoot);
        final String _tmpXVersion;
        _tmpXVersion = _cursor.getString(_cursorIndexOfXVersion);
        final String _tmpXDuration;
        _tmpXDuration = _cursor.getString(_cursorIndexOfXDuration);
        final String _tmpXSequence;
        _tmpXSequence = _cursor.getString(_cursorIndexOfXSequence);
        final String _tmpXKeyStart;
        _tmpXKeyStart = _cursor.getString(_cursorIndexOfXKeyStart);
        final String _tmpXKeyURI;
        _tmpXKeyURI = _cursor.getString(_cursorIndexOfXKeyURI);
        final String _tmpXKeyIV;
        _tmpXKeyIV = _cursor.getString(_cursorIndexOfXKeyIV);
        _result = new HLSData(_tmpKeyContent,_tmpXHead,_tmpXFoot,_tmpXVersion,_tmpXDuration,_tmpXSequence,_tmpXKeyStart,_tmpXKeyURI,_tmpXKeyIV);
        // id is not a constructor argument, so it is set after construction.
        _result.id = _cursor.getInt(_cursorIndexOfId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the query object are released even if reading throws.
      _cursor.close();
      _statement.release();
    }
  }
}
