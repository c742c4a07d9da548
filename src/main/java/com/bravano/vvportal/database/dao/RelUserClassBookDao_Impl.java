/*
 * Implements the rel_user_class_book queries with Room. One insertion adapter and two shared
 * delete statements are created in the constructor and kept for the DAO's lifetime. Each write
 * acquires its statement, binds arguments in SQL placeholder order, runs inside a transaction and
 * releases the statement in finally. The lookup reads at most one row into a RelUserClassBook, or
 * returns null when nothing matches.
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

import com.bravano.vvportal.entity.RelUserClassBook;

public final class RelUserClassBookDao_Impl implements RelUserClassBookDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RelUserClassBook> __insertionAdapterOfRelUserClassBook;

  private final SharedSQLiteStatement __preparedStmtOfClearByUserAndBook;

  private final SharedSQLiteStatement __preparedStmtOfClearByUser;

  public RelUserClassBookDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRelUserClassBook = new EntityInsertionAdapter<RelUserClassBook>(__db) {
      @Override
      public String createQuery() {
        // There is no _id column and no nullif here, so all four values are stored exactly as
        // bound; when the row conflicts with an existing key or unique constraint, REPLACE removes
        // the old row before inserting this one.
        return "INSERT OR REPLACE INTO `rel_user_class_book` (`userId`,`bookId`,`bookCompanyId`,`classroomId`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RelUserClassBook value) {
        stmt.bindLong(1, value.userId);
        stmt.bindLong(2, value.bookId);
        stmt.bindLong(3, value.bookCompanyId);
        stmt.bindLong(4, value.classroomId);
      }
    };
    // Compiled once and shared across calls; acquire and release must stay paired so the statement
    // can be reused.
    this.__preparedStmtOfClearByUserAndBook = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM rel_user_class_book WHERE userId = ? AND bookId = ? AND bookCompanyId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearByUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM rel_user_class_book WHERE userId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(RelUserClassBook bean) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A single row, still wrapped in a transaction, so a failed insert is rolled back by
      // endTransaction.
      __insertionAdapterOfRelUserClassBook.insert(bean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearByUserAndBook(int user, int bookId, int bookCompanyId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearByUserAndBook.acquire();
    // Indexes must match the SQL's placeholder order: user at 1, bookId at 2, bookCompanyId at 3.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, user);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, bookId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, bookCompanyId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearByUserAndBook.release(_stmt);
    }
  }

  @Override
  public void clearByUser(int user) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearByUser.acquire();
    int _argIndex = 1;
    // Removes every row for the user whatever the book, so it covers everything clearByUserAndBook
    // would delete for that user.
    _stmt.bindLong(_argIndex, user);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearByUser.release(_stmt);
    }
  }

  @Override
  public RelUserClassBook findById(int user, int bookId, int bookCompanyId) {
    final String _sql = "SELECT * FROM rel_user_class_book WHERE userId = ? AND bookId = ? AND bookCompanyId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, user);
    _argIndex = 2;
    _statement.bindLong(_argIndex, bookId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, bookCompanyId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the table's column order does not matter; a missing column
      // throws instead of reading wrong data.
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfBookCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookCompanyId");
      final int _cursorIndexOfClassroomId = CursorUtil.getColumnIndexOrThrow(_cursor, "classroomId");
      final RelUserClassBook _result;
      // Only the first row is read; with no match the result stays null, so callers must check it.
      if(_cursor.moveToFirst()) {
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        final int _tmpBookCompanyId;
        _tmpBookCompanyId = _cursor.getInt(_cursorIndexOfBookCompanyId);
        final int _tmpClassroomId;
        _tmpClassroomId = _cursor.getInt(_cursorIndexOfClassroomId);
        _result = new RelUserClassBook(_tmpUserId,_tmpBookId,_tmpBookCompanyId,_tmpClassroomId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs whether the mapping succeeds or throws, returning the query object to Room's pool.
      _cursor.close();
      _statement.release();
    }
  }
}
