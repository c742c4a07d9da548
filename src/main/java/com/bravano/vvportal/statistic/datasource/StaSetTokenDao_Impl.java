/*
 * Implements StaSetTokenDao for the set_token table with the same layout as
 * StaOpenCloseBookDao_Impl. An insertion adapter binds seven columns, and a shared statement
 * deletes every row. A SELECT rebuilds StaSetToken objects from the cursor. insert and delete each
 * run in their own transaction; findAll reads without one.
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

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StaSetTokenDao_Impl implements StaSetTokenDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<StaSetToken> __insertionAdapterOfStaSetToken;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public StaSetTokenDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStaSetToken = new EntityInsertionAdapter<StaSetToken>(__db) {
      @Override
      public String createQuery() {
        // An _id of 0 is stored as NULL through nullif, and a row that conflicts on a key is
        // replaced rather than rejected.
        return "INSERT OR REPLACE INTO `set_token` (`_id`,`openAppId`,`userId`,`userType`,`oldVerName`,`actTime`,`ntk`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StaSetToken value) {
        // Positions match the column list: 4 is userType and 5 is oldVerName, even though the
        // StaSetToken constructor takes oldVerName before userType.
        stmt.bindLong(1, value._id);
        if (value.openAppId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.openAppId);
        }
        stmt.bindLong(3, value.userId);
        stmt.bindLong(4, value.userType);
        if (value.oldVerName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.oldVerName);
        }
        stmt.bindLong(6, value.actTime);
        // ntk is the seventh column and the seventh bind; adding a column means extending both the
        // SQL and this method together.
        stmt.bindLong(7, value.ntk);
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM set_token";
        return _query;
      }
    };
  }

  @Override
  public void insert(StaSetToken staSetToken) {
    __db.assertNotSuspendingTransaction();
    // Any exception before setTransactionSuccessful makes endTransaction roll the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfStaSetToken.insert(staSetToken);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    // Borrowed from the shared statement and returned in finally after the transaction ends,
    // whether or not the delete succeeded.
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
  public List<StaSetToken> findAll() {
    final String _sql = "SELECT * FROM set_token";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved by column name once, so the column order of SELECT * does not matter;
      // a missing column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfOpenAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "openAppId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "userType");
      final int _cursorIndexOfOldVerName = CursorUtil.getColumnIndexOrThrow(_cursor, "oldVerName");
      final int _cursorIndexOfActTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actTime");
      final int _cursorIndexOfNtk = CursorUtil.getColumnIndexOrThrow(_cursor, "ntk");
      // An empty table yields an empty list.
      final List<StaSetToken> _result = new ArrayList<StaSetToken>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpOpenAppId;
        _tmpOpenAppId = _cursor.getString(_cursorIndexOfOpenAppId);
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final int _tmpUserType;
        _tmpUserType = _cursor.getInt(_cursorIndexOfUserType);
        final String _tmpOldVerName;
        _tmpOldVerName = _cursor.getString(_cursorIndexOfOldVerName);
        final long _tmpActTime;
        _tmpActTime = _cursor.getLong(_cursorIndexOfActTime);
        final int _tmpNtk;
        _tmpNtk = _cursor.getInt(_cursorIndexOfNtk);
        final StaSetToken _item;
        // Arguments follow the constructor order (openAppId, userId, oldVerName, actTime,
        // userType, ntk), not the column order. For example, _tmpUserType is the fifth argument
        // here although userType is the fourth column.
        _item = new StaSetToken(_tmpOpenAppId,_tmpUserId,_tmpOldVerName,_tmpActTime,_tmpUserType,_tmpNtk);
        // _id is not a constructor parameter and is copied in after construction.
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both resources are freed even if reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
