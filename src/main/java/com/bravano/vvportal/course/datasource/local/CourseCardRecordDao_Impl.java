/*
 * Writes and reads CourseCardRecord rows in course_card_record through the RoomDatabase given to
 * the constructor. insertOne batches any number of records in one transaction with an
 * insert-or-replace statement. findById maps the first row matching course, user and lesson back
 * to a record, or returns null when there is none.
 */
package com.bravano.vvportal.course.datasource.local;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class CourseCardRecordDao_Impl implements CourseCardRecordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CourseCardRecord> __insertionAdapterOfCourseCardRecord;

  public CourseCardRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCourseCardRecord = new EntityInsertionAdapter<CourseCardRecord>(__db) {
      @Override
      public String createQuery() {
        // A record that clashes with an existing row on a primary or unique key replaces it; the
        // column order must match the bind indices 1 to 5 below.
        return "INSERT OR REPLACE INTO `course_card_record` (`courseId`,`userId`,`lessonId`,`cardIndex`,`cardSize`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CourseCardRecord value) {
        stmt.bindLong(1, value.courseId);
        stmt.bindLong(2, value.userId);
        stmt.bindLong(3, value.lessonId);
        stmt.bindLong(4, value.cardIndex);
        stmt.bindLong(5, value.cardSize);
      }
    };
  }

  @Override
  public void insertOne(final CourseCardRecord... courseCardRecord) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Despite the name, every record passed in is written. They all commit together or all roll
      // back if one fails, and a call with no arguments commits an empty transaction.
      __insertionAdapterOfCourseCardRecord.insert(courseCardRecord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public CourseCardRecord findById(final int courseId, final int userId, final int lessonId) {
    final String _sql = "SELECT * FROM course_card_record WHERE courseId = ? AND userId = ? AND lessonId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, courseId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 3;
    // Placeholders are bound in the same order as the WHERE clause: courseId, then userId, then
    // lessonId.
    _statement.bindLong(_argIndex, lessonId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfLessonId = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonId");
      final int _cursorIndexOfCardIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "cardIndex");
      final int _cursorIndexOfCardSize = CursorUtil.getColumnIndexOrThrow(_cursor, "cardSize");
      final CourseCardRecord _result;
      // Only the first row is read. The query has no ORDER BY, so if several rows match, SQLite
      // decides which one comes first.
      if(_cursor.moveToFirst()) {
        final int _tmpCourseId;
        _tmpCourseId = _cursor.getInt(_cursorIndexOfCourseId);
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final int _tmpLessonId;
        _tmpLessonId = _cursor.getInt(_cursorIndexOfLessonId);
        final int _tmpCardIndex;
        _tmpCardIndex = _cursor.getInt(_cursorIndexOfCardIndex);
        final int _tmpCardSize;
        _tmpCardSize = _cursor.getInt(_cursorIndexOfCardSize);
        _result = new CourseCardRecord(_tmpCourseId,_tmpUserId,_tmpLessonId,_tmpCardIndex,_tmpCardSize);
      } else {
        // No match gives null, so callers must check the result before using it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
