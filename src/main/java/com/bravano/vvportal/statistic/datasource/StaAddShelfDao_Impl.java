/*
 * Implements StaAddShelfDao using Room's runtime classes on one RoomDatabase. The constructor
 * builds an insertion adapter and a shared DELETE statement once, and later calls reuse them.
 * insert and delete each wrap their single statement in a transaction that commits only if the
 * statement finished. findAll copies every row of add_shelf into new StaAddShelf objects. Each
 * method first asserts that it is not inside a suspending transaction, and the positions bound in
 * bind must stay in step with the column list in createQuery.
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

public final class StaAddShelfDao_Impl implements StaAddShelfDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<StaAddShelf> __insertionAdapterOfStaAddShelf;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public StaAddShelfDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStaAddShelf = new EntityInsertionAdapter<StaAddShelf>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an _id of 0 into NULL, so a new object gets a key chosen by SQLite. A
        // nonzero _id instead replaces the row with that key, because of OR REPLACE.
        return "INSERT OR REPLACE INTO `add_shelf` (`_id`,`openAppId`,`userId`,`userType`,`oldVerName`,`actTime`,`bookType`,`tct`,`targetCompanyId`,`targetType`,`targetId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StaAddShelf value) {
        // Placeholders follow the column order of the query: 1 is _id, 7 is bookType and 9 is
        // targetCompanyId, so reordering either list requires the other to follow.
        stmt.bindLong(1, value._id);
        // openAppId and oldVerName may be null and go in as SQL NULL, while the int and long
        // fields are bound as numbers.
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
        stmt.bindLong(7, value.bookType);
        stmt.bindLong(8, value.tct);
        stmt.bindLong(9, value.targetCompanyId);
        stmt.bindLong(10, value.targetType);
        stmt.bindLong(11, value.targetId);
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM add_shelf";
        return _query;
      }
    };
  }

  @Override
  public void insert(StaAddShelf detail) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If setTransactionSuccessful is not reached, endTransaction in finally rolls back, so a
      // failed insert adds no row.
      __insertionAdapterOfStaAddShelf.insert(detail);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally after the
    // transaction ends, so it is returned on both success and failure.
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
  public List<StaAddShelf> findAll() {
    final String _sql = "SELECT * FROM add_shelf";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // No cancellation signal is passed, so the query is read to completion.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once before the loop, and a missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfOpenAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "openAppId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "userType");
      final int _cursorIndexOfOldVerName = CursorUtil.getColumnIndexOrThrow(_cursor, "oldVerName");
      final int _cursorIndexOfActTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actTime");
      final int _cursorIndexOfBookType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookType");
      final int _cursorIndexOfTct = CursorUtil.getColumnIndexOrThrow(_cursor, "tct");
      final int _cursorIndexOfTargetCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetCompanyId");
      final int _cursorIndexOfTargetType = CursorUtil.getColumnIndexOrThrow(_cursor, "targetType");
      final int _cursorIndexOfTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetId");
      // The list is sized to the row count. An empty table gives an empty list, never null.
      final List<StaAddShelf> _result = new ArrayList<StaAddShelf>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StaAddShelf _item;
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
        final int _tmpBookType;
        _tmpBookType = _cursor.getInt(_cursorIndexOfBookType);
        final int _tmpTct;
        _tmpTct = _cursor.getInt(_cursorIndexOfTct);
        final int _tmpTargetCompanyId;
        _tmpTargetCompanyId = _cursor.getInt(_cursorIndexOfTargetCompanyId);
        final int _tmpTargetType;
        _tmpTargetType = _cursor.getInt(_cursorIndexOfTargetType);
        final int _tmpTargetId;
        _tmpTargetId = _cursor.getInt(_cursorIndexOfTargetId);
        // The constructor takes userType third and targetCompanyId after actTime, so the arguments
        // follow its signature, not the column order.
        _item = new StaAddShelf(_tmpOpenAppId,_tmpUserId,_tmpUserType,_tmpOldVerName,_tmpActTime,_tmpTargetCompanyId,_tmpTargetType,_tmpTargetId,_tmpBookType,_tmpTct);
        // _id is not a constructor parameter, so it is set afterwards from the row. This lets a
        // later insert of the same object replace that row instead of adding a new one.
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
