/*
 * Implements the user-to-classroom link queries over rel_user_class with Room. Inserts pass a list
 * through an insertion adapter inside one transaction. Deletes reuse a shared compiled statement
 * keyed by user id. Reads map every matching row back to a RelUserClass, including its _id.
 */
package com.bravano.vvportal.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravano.vvportal.entity.RelUserClass;

import java.util.ArrayList;
import java.util.List;

public final class RelUserClassDao_Impl implements RelUserClassDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RelUserClass> __insertionAdapterOfRelUserClass;

  private final SharedSQLiteStatement __preparedStmtOfClearByUserId;

  public RelUserClassDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRelUserClass = new EntityInsertionAdapter<RelUserClass>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR IGNORE skips a row that conflicts with an existing key or constraint without
        // failing, and the rest of the list is still inserted; nullif sends an _id of 0 as NULL so
        // the row gets no key value of its own.
        return "INSERT OR IGNORE INTO `rel_user_class` (`_id`,`userId`,`classroomId`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RelUserClass value) {
        stmt.bindLong(1, value._id);
        stmt.bindLong(2, value.userId);
        stmt.bindLong(3, value.classroomId);
      }
    };
    // Compiled once and shared; clearByUserId acquires it and releases it in finally after each
    // use.
    this.__preparedStmtOfClearByUserId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM rel_user_class WHERE userId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(List<RelUserClass> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The list is committed as one unit only if no exception escapes before
      // setTransactionSuccessful.
      __insertionAdapterOfRelUserClass.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearByUserId(int user) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearByUserId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, user);
    __db.beginTransaction();
    try {
      // Deletes every classroom link for the user; a user with no rows is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearByUserId.release(_stmt);
    }
  }

  @Override
  public List<RelUserClass> findById(int userId) {
    final String _sql = "SELECT * FROM rel_user_class WHERE userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfClassroomId = CursorUtil.getColumnIndexOrThrow(_cursor, "classroomId");
      // A user with no classrooms yields an empty list, never null.
      final List<RelUserClass> _result = new ArrayList<RelUserClass>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RelUserClass _item;
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final int _tmpClassroomId;
        _tmpClassroomId = _cursor.getInt(_cursorIndexOfClassroomId);
        // The constructor takes only userId and classroomId, so _id is read separately and
        // assigned after construction.
        _item = new RelUserClass(_tmpUserId,_tmpClassroomId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfId);
        _item._id = _tmp;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
