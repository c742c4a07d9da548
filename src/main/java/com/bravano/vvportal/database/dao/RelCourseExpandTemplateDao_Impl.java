/*
 * Implements the template-link queries over rel_course_expand_template with Room. Inserts use an
 * insertion adapter built in the constructor and run in a transaction. The delete for one book and
 * classroom pair reuses a shared compiled statement. The lookup runs a pooled query and reads a
 * single column from each row.
 */
package com.bravano.vvportal.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravano.vvportal.course.RelCourseExpandTemplate;

import java.util.ArrayList;
import java.util.List;

public final class RelCourseExpandTemplateDao_Impl implements RelCourseExpandTemplateDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RelCourseExpandTemplate> __insertionAdapterOfRelCourseExpandTemplate;

  private final SharedSQLiteStatement __preparedStmtOfClearByClassBook;

  public RelCourseExpandTemplateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRelCourseExpandTemplate = new EntityInsertionAdapter<RelCourseExpandTemplate>(__db) {
      @Override
      public String createQuery() {
        // nullif sends an _id of 0 as NULL, so unsaved entities get no key value of their own,
        // while a conflicting key replaces the old row.
        return "INSERT OR REPLACE INTO `rel_course_expand_template` (`_id`,`bookId`,`classroomId`,`templateId`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RelCourseExpandTemplate value) {
        stmt.bindLong(1, value._id);
        stmt.bindLong(2, value.bookId);
        stmt.bindLong(3, value.classroomId);
        stmt.bindLong(4, value.templateId);
      }
    };
    // Built once for the DAO; acquire hands out the compiled statement and release gives it back
    // so later deletes can reuse it.
    this.__preparedStmtOfClearByClassBook = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM rel_course_expand_template WHERE bookId = ? AND classroomId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(List<RelCourseExpandTemplate> relExpandTplList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The list is inserted all or nothing: a failure before setTransactionSuccessful rolls back
      // every row already written in this call.
      __insertionAdapterOfRelCourseExpandTemplate.insert(relExpandTplList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearByClassBook(int bookId, int classroomId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearByClassBook.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, bookId);
    // Placeholders follow the SQL text, with bookId at 1 and classroomId at 2, which is also the
    // interface's parameter order.
    _argIndex = 2;
    _stmt.bindLong(_argIndex, classroomId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in finally after the transaction ends, so the shared statement is returned even
      // when the delete throws.
      __preparedStmtOfClearByClassBook.release(_stmt);
    }
  }

  @Override
  public List<Integer> findTemplateList(int bookId, int classroomId) {
    final String _sql = "SELECT templateId FROM rel_course_expand_template WHERE bookId = ? AND classroomId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, classroomId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Integer _item;
        // Only templateId is selected, so it is always column 0; a NULL templateId becomes a null
        // element rather than 0.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getInt(0);
        }
        _result.add(_item);
      }
      // A pair with no templates yields an empty list.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
