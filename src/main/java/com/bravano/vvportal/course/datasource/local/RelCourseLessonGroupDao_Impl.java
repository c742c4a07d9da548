/*
 * Implements lesson-to-group link storage with Room. The constructor prepares an insert adapter
 * and a reusable delete statement keyed by book and lesson. insertAll writes its varargs in one
 * transaction, deleteById clears one lesson's links, and findById reads them back as a list.
 * Because newly built links carry _id 0 and get fresh ids, inserting the same link twice adds two
 * rows; deleteById is what removes a lesson's earlier links.
 */
package com.bravano.vvportal.course.datasource.local;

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

public final class RelCourseLessonGroupDao_Impl implements RelCourseLessonGroupDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RelCourseLessonGroup> __insertionAdapterOfRelCourseLessonGroup;

  /**
   * Holds the compiled delete for reuse across deleteById calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public RelCourseLessonGroupDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRelCourseLessonGroup = new EntityInsertionAdapter<RelCourseLessonGroup>(__db) {
      @Override
      public String createQuery() {
        // nullif maps _id 0 to NULL so SQLite assigns a new id; a link read back by findById keeps
        // its _id, and reinserting it replaces that row.
        return "INSERT OR REPLACE INTO `rel_course_lesson_group` (`_id`,`bookId`,`lessonId`,`groupId`,`libraryId`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RelCourseLessonGroup value) {
        // _id goes into the nullif placeholder; the other four values follow the column list.
        stmt.bindLong(1, value._id);
        stmt.bindLong(2, value.bookId);
        stmt.bindLong(3, value.lessonId);
        stmt.bindLong(4, value.groupId);
        stmt.bindLong(5, value.libraryId);
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM rel_course_lesson_group WHERE bookId = ? AND lessonId = ?";
        return _query;
      }
    };
  }

  /**
   * All links in the call commit together or, if one fails, not at all; no arguments means nothing
   * is written.
   */
  @Override
  public void insertAll(RelCourseLessonGroup... relCourseLessonGroup) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRelCourseLessonGroup.insert(relCourseLessonGroup);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(int bookId, int lessonId) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled delete; the finally block must release it for the next call.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, bookId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, lessonId);
    // The delete runs in its own transaction and is rolled back if executeUpdateDelete throws.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, even when the delete throws.
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  /**
   * Returns every link of one lesson in one book, in query order, or an empty list when none
   * exist.
   */
  @Override
  public List<RelCourseLessonGroup> findById(final int bookId, final int lessonId) {
    final String _sql = "SELECT * FROM rel_course_lesson_group WHERE bookId = ? AND lessonId = ?";
    // Pooled query with two argument slots, given back in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, lessonId);
    __db.assertNotSuspendingTransaction();
    // Cursor reads straight from the database with no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfLessonId = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfLibraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "libraryId");
      // Presized from the row count so adding items does not regrow the list.
      final List<RelCourseLessonGroup> _result = new ArrayList<RelCourseLessonGroup>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RelCourseLessonGroup _item;
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        final int _tmpLessonId;
        _tmpLessonId = _cursor.getInt(_cursorIndexOfLessonId);
        final int _tmpGroupId;
        _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
        final int _tmpLibraryId;
        _tmpLibraryId = _cursor.getInt(_cursorIndexOfLibraryId);
        _item = new RelCourseLessonGroup(_tmpBookId,_tmpLessonId,_tmpGroupId,_tmpLibraryId);
        // The constructor has no _id parameter, so the stored id is set afterwards; without it, a
        // later reinsert of this object would create a new row instead of replacing this one.
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Cursor and pooled query are freed even if a read throws.
      _statement.release();
    }
  }
}
