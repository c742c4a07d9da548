/*
 * Writes and reads CourseLessonRecord rows in course_lesson_record through the RoomDatabase given
 * to the constructor. insertOne stores any number of records in one transaction using
 * insert-or-replace. findById returns the record for a course and user, or null when none exists;
 * the lookup does not filter by lesson.
 */
package com.bravano.vvportal.course.datasource.local;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class CourseLessonRecordDao_Impl implements CourseLessonRecordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CourseLessonRecord> __insertionAdapterOfCourseLessonRecord;

  public CourseLessonRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCourseLessonRecord = new EntityInsertionAdapter<CourseLessonRecord>(__db) {
      @Override
      public String createQuery() {
        // A row that conflicts on a primary or unique key is replaced, so saving again under the
        // same key overwrites the earlier record. Bind indices 1 to 5 follow this column order.
        return "INSERT OR REPLACE INTO `course_lesson_record` (`courseId`,`userId`,`unitIndex`,`pageIndex`,`lessonId`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CourseLessonRecord value) {
        stmt.bindLong(1, value.courseId);
        stmt.bindLong(2, value.userId);
        stmt.bindLong(3, value.unitIndex);
        stmt.bindLong(4, value.pageIndex);
        stmt.bindLong(5, value.lessonId);
      }
    };
  }

  @Override
  public void insertOne(final CourseLessonRecord... courseLessonRecord) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All given records are inserted together; if an exception is thrown before
      // setTransactionSuccessful, endTransaction rolls every one back.
      __insertionAdapterOfCourseLessonRecord.insert(courseLessonRecord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public CourseLessonRecord findById(final int courseId, final int userId) {
    final String _sql = "SELECT * FROM course_lesson_record WHERE courseId = ? AND  userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, courseId);
    _argIndex = 2;
    // courseId fills the first placeholder and userId the second, matching the WHERE clause.
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUnitIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "unitIndex");
      final int _cursorIndexOfPageIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "pageIndex");
      final int _cursorIndexOfLessonId = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonId");
      final CourseLessonRecord _result;
      // Only the first matching row becomes the result, and any others are ignored.
      if(_cursor.moveToFirst()) {
        final int _tmpCourseId;
        _tmpCourseId = _cursor.getInt(_cursorIndexOfCourseId);
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final int _tmpUnitIndex;
        _tmpUnitIndex = _cursor.getInt(_cursorIndexOfUnitIndex);
        final int _tmpPageIndex;
        _tmpPageIndex = _cursor.getInt(_cursorIndexOfPageIndex);
        final int _tmpLessonId;
        _tmpLessonId = _cursor.getInt(_cursorIndexOfLessonId);
        _result = new CourseLessonRecord(_tmpCourseId,_tmpUserId,_tmpUnitIndex,_tmpPageIndex,_tmpLessonId);
      } else {
        // When there is no row for the course and user, the method returns null rather than a
        // default record.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
