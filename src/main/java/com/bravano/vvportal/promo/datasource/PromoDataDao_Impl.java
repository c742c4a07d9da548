/*
 * Implements PromoDataDao over a RoomDatabase by binding the seven PromoData fields to SQL
 * parameters and reading them back from a cursor. The constructor builds an insert adapter and a
 * shared delete statement that later calls reuse, while findByIdAndUrl acquires a fresh query each
 * call. Each method asserts it is not inside a suspending transaction, and insertAll and deleteAll
 * run their writes inside a transaction that only commits once the statement completes.
 */
package com.bravano.vvportal.promo.datasource;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PromoDataDao_Impl implements PromoDataDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PromoData> __insertionAdapterOfPromoData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PromoDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds values by position in the INSERT column list (appId 1, baseUrl 2, cID 3, cUID 4, dID
    // 5, startTime 6, endTime 7), so the list and the indexes must change together.
    this.__insertionAdapterOfPromoData = new EntityInsertionAdapter<PromoData>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `promo_data` (`appId`,`baseUrl`,`cID`,`cUID`,`dID`,`startTime`,`endTime`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PromoData value) {
        // appId is a primitive and always bound, while each string column gets SQL NULL when its
        // field is null.
        stmt.bindLong(1, value.appId);
        if (value.baseUrl == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.baseUrl);
        }
        if (value.cID == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.cID);
        }
        if (value.cUID == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.cUID);
        }
        if (value.dID == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.dID);
        }
        if (value.startTime == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.startTime);
        }
        if (value.endTime == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.endTime);
        }
      }
    };
    // Compiles the delete once and shares it through acquire and release, so deleteAll releases it
    // on every path.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM promo_data WHERE appId = ? AND baseUrl = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final PromoData promoData) {
    __db.assertNotSuspendingTransaction();
    // If insert throws, setTransactionSuccessful is never reached and endTransaction rolls the
    // write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPromoData.insert(promoData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(int appId, String baseUrl) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, appId);
    _argIndex = 2;
    // A null baseUrl binds NULL, and because NULL never compares equal under =, the delete then
    // matches no rows.
    if (baseUrl == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, baseUrl);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing in finally returns the shared statement after a failed delete too, so it is
      // available to the next caller.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public PromoData findByIdAndUrl(int appId, String baseUrl) {
    final String _sql = "SELECT * FROM promo_data WHERE appId = ? AND baseUrl = ?";
    // The 2 is the number of bind arguments in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, appId);
    _argIndex = 2;
    if (baseUrl == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, baseUrl);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Looks up column indexes by name rather than assuming the column order of SELECT *; a
      // missing column throws.
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
      final int _cursorIndexOfBaseUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "baseUrl");
      final int _cursorIndexOfCID = CursorUtil.getColumnIndexOrThrow(_cursor, "cID");
      final int _cursorIndexOfCUID = CursorUtil.getColumnIndexOrThrow(_cursor, "cUID");
      final int _cursorIndexOfDID = CursorUtil.getColumnIndexOrThrow(_cursor, "dID");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
      final PromoData _result;
      // Reads only the first row, since matching on both key columns allows at most one; an empty
      // cursor gives null.
      if(_cursor.moveToFirst()) {
        final int _tmpAppId;
        _tmpAppId = _cursor.getInt(_cursorIndexOfAppId);
        final String _tmpBaseUrl;
        _tmpBaseUrl = _cursor.getString(_cursorIndexOfBaseUrl);
        final String _tmpCID;
        _tmpCID = _cursor.getString(_cursorIndexOfCID);
        final String _tmpCUID;
        _tmpCUID = _cursor.getString(_cursorIndexOfCUID);
        final String _tmpDID;
        _tmpDID = _cursor.getString(_cursorIndexOfDID);
        final String _tmpStartTime;
        _tmpStartTime = _cursor.getString(_cursorIndexOfStartTime);
        final String _tmpEndTime;
        _tmpEndTime = _cursor.getString(_cursorIndexOfEndTime);
        _result = new PromoData(_tmpAppId,_tmpBaseUrl,_tmpCID,_tmpCUID,_tmpDID,_tmpStartTime,_tmpEndTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally frees both whether mapping succeeds
      // or throws.
      _cursor.close();
      _statement.release();
    }
  }
}
