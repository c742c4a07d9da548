/*
 * Stores and reads one time value per bookId and classroomId pair in course_template_refresh_time.
 * Writes go through a replacing insertion adapter and two shared delete statements, each run
 * inside its own transaction. Reads use a pooled query that maps at most the first matching row.
 * The shared statements are created once per DAO instance and borrowed per call, so every acquire
 * is paired with a release in a finally block.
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

import com.bravano.vvportal.course.CourseTemplateRefreshTime;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CourseTemplateRefreshTimeDao_Impl implements CourseTemplateRefreshTimeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CourseTemplateRefreshTime> __insertionAdapterOfCourseTemplateRefreshTime;

  // These are cached DELETE statements: acquire hands out the cached one when it is free, and
  // release must return it so later calls can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  private final SharedSQLiteStatement __preparedStmtOfClearByBookId;

  public CourseTemplateRefreshTimeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCourseTemplateRefreshTime = new EntityInsertionAdapter<CourseTemplateRefreshTime>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `course_template_refresh_time` (`bookId`,`classroomId`,`time`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CourseTemplateRefreshTime value) {
        stmt.bindLong(1, value.bookId);
        stmt.bindLong(2, value.classroomId);
        stmt.bindLong(3, value.time);
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM course_template_refresh_time";
        return _query;
      }
    };
    this.__preparedStmtOfClearByBookId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM course_template_refresh_time WHERE bookId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(CourseTemplateRefreshTime refreshTime) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCourseTemplateRefreshTime.insert(refreshTime);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is borrowed before the transaction opens and returned only after it ends, so
    // it stays checked out for the whole delete.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAll.release(_stmt);
    }
  }

  @Override
  public void clearByBookId(int bookId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearByBookId.acquire();
    int _argIndex = 1;
    // Binding happens on the shared statement on each call, replacing the previous bookId before
    // it executes.
    _stmt.bindLong(_argIndex, bookId);
    __db.beginTransaction();
    try {
      // The row count returned here is discarded; deleting zero rows is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearByBookId.release(_stmt);
    }
  }

  @Override
  public CourseTemplateRefreshTime findById(int bookId, int classroomId) {
    final String _sql = "SELECT * FROM course_template_refresh_time WHERE bookId = ? AND classroomId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, classroomId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfClassroomId = CursorUtil.getColumnIndexOrThrow(_cursor, "classroomId");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final CourseTemplateRefreshTime _result;
      // Only the first row is used; with no match the method returns null rather than an empty
      // object.
      if(_cursor.moveToFirst()) {
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        final int _tmpClassroomId;
        _tmpClassroomId = _cursor.getInt(_cursorIndexOfClassroomId);
        final long _tmpTime;
        // time is read with getLong, which keeps the full 64-bit value that was bound by bindLong.
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _result = new CourseTemplateRefreshTime(_tmpBookId,_tmpClassroomId,_tmpTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs on every path, including when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }
}
