/*
 * Implements CourseAPIDao over a RoomDatabase. The constructor builds one insertion adapter that
 * holds the INSERT OR REPLACE text and the field binding. insert runs that adapter inside a
 * transaction. findById binds three arguments, maps the first matching row into a CourseAPITime,
 * or returns null when no row matches.
 */
package com.bravano.vvportal.course.datasource.local;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CourseAPIDao_Impl implements CourseAPIDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CourseAPITime> __insertionAdapterOfCourseAPITime;

  public CourseAPIDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Bind positions 1 to 4 must follow the column order in the query text: apiId, reqTime,
    // userId, bookId.
    this.__insertionAdapterOfCourseAPITime = new EntityInsertionAdapter<CourseAPITime>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `course_api_time` (`apiId`,`reqTime`,`userId`,`bookId`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CourseAPITime value) {
        stmt.bindLong(1, value.apiId);
        stmt.bindLong(2, value.reqTime);
        stmt.bindLong(3, value.userId);
        stmt.bindLong(4, value.bookId);
      }
    };
  }

  @Override
  public void insert(CourseAPITime courseAPITime) {
    // Room's guard against running this blocking call while a suspending transaction is active.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCourseAPITime.insert(courseAPITime);
      // Without this mark, endTransaction in the finally block rolls the insert back, as it also
      // does when the insert throws.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public CourseAPITime findById(int bookId, int userId, int apiId) {
    final String _sql = "SELECT * FROM course_api_time WHERE bookId=? AND userId=? AND apiId=?";
    // Takes a pooled statement sized for three arguments; release in the finally block returns it
    // to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, apiId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfApiId = CursorUtil.getColumnIndexOrThrow(_cursor, "apiId");
      final int _cursorIndexOfReqTime = CursorUtil.getColumnIndexOrThrow(_cursor, "reqTime");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final CourseAPITime _result;
      // Only the first row is read; with apiId as the primary key, at most one row can match
      // anyway.
      if(_cursor.moveToFirst()) {
        final int _tmpApiId;
        _tmpApiId = _cursor.getInt(_cursorIndexOfApiId);
        final long _tmpReqTime;
        _tmpReqTime = _cursor.getLong(_cursorIndexOfReqTime);
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        _result = new CourseAPITime(_tmpApiId,_tmpReqTime,_tmpUserId,_tmpBookId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even when reading a column throws.
      _cursor.close();
      _statement.release();
    }
  }
}
