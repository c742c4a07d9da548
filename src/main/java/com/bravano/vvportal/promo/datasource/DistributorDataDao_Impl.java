/*
 * Implements DistributorDataDao over a RoomDatabase by binding DistributorData fields to SQL
 * parameters and reading cursor columns back into a new DistributorData. The constructor prepares
 * an insert adapter and a shared delete statement, which later calls reuse, while each lookup
 * acquires its own query. Each method first asserts it is not inside a suspending transaction.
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
public final class DistributorDataDao_Impl implements DistributorDataDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DistributorData> __insertionAdapterOfDistributorData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public DistributorDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds the four values in the order of the INSERT column list, so changing the list or the
    // bind indexes alone would put values into the wrong columns.
    this.__insertionAdapterOfDistributorData = new EntityInsertionAdapter<DistributorData>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `distributor_data` (`appId`,`baseUrl`,`distributorId`,`promotionId`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DistributorData value) {
        // appId is a primitive and is always bound, while each string binds SQL NULL when it is
        // absent.
        stmt.bindLong(1, value.appId);
        if (value.baseUrl == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.baseUrl);
        }
        if (value.distributorId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.distributorId);
        }
        if (value.promotionId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.promotionId);
        }
      }
    };
    // Compiles the delete once and hands the same statement out through acquire and release, so
    // every acquire needs a matching release.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM distributor_data WHERE appId = ? AND baseUrl = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final DistributorData distributorData) {
    __db.assertNotSuspendingTransaction();
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDistributorData.insert(distributorData);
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
    // A null baseUrl binds NULL, and because NULL never equals a value under =, the delete then
    // removes no rows.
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
      // Releasing in finally returns the shared statement even when the delete throws, so the next
      // caller can acquire it.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public DistributorData findByIdAndUrl(int appId, String baseUrl) {
    final String _sql = "SELECT * FROM distributor_data WHERE appId = ? AND baseUrl = ?";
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
      // Looks up column indexes by name, so the mapping does not depend on the column order of
      // SELECT *; a missing column throws.
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
      final int _cursorIndexOfBaseUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "baseUrl");
      final int _cursorIndexOfDistributorId = CursorUtil.getColumnIndexOrThrow(_cursor, "distributorId");
      final int _cursorIndexOfPromotionId = CursorUtil.getColumnIndexOrThrow(_cursor, "promotionId");
      final DistributorData _result;
      // Reads only the first row, since the full key allows at most one match; no match returns
      // null.
      if(_cursor.moveToFirst()) {
        final int _tmpAppId;
        _tmpAppId = _cursor.getInt(_cursorIndexOfAppId);
        final String _tmpBaseUrl;
        _tmpBaseUrl = _cursor.getString(_cursorIndexOfBaseUrl);
        final String _tmpDistributorId;
        _tmpDistributorId = _cursor.getString(_cursorIndexOfDistributorId);
        final String _tmpPromotionId;
        _tmpPromotionId = _cursor.getString(_cursorIndexOfPromotionId);
        _result = new DistributorData(_tmpAppId,_tmpBaseUrl,_tmpDistributorId,_tmpPromotionId);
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
