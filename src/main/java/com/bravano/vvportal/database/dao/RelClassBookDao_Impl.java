/*
 * Stores and reads links between classrooms and books in the rel_class_book table through Room.
 * Inserts go through one insertion adapter built in the constructor and run inside a transaction.
 * Reads run a pooled query and map each cursor row back to a RelClassBook. Deletes build their SQL
 * on every call because the number of classroom ids varies. Each method first asserts it is not
 * inside a suspending transaction and then runs on the calling thread.
 */
package com.bravano.vvportal.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravano.vvportal.entity.RelClassBook;

import java.util.ArrayList;
import java.util.List;

public final class RelClassBookDao_Impl implements RelClassBookDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RelClassBook> __insertionAdapterOfRelClassBook;

  public RelClassBookDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRelClassBook = new EntityInsertionAdapter<RelClassBook>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a bound _id of 0 into NULL, so an entity that was never saved is inserted
        // without a key value of its own; a nonzero _id that matches an existing key replaces that
        // row.
        return "INSERT OR REPLACE INTO `rel_class_book` (`_id`,`classroomId`,`bookId`,`bookCompanyId`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RelClassBook value) {
        stmt.bindLong(1, value._id);
        stmt.bindLong(2, value.classroomId);
        stmt.bindLong(3, value.bookId);
        stmt.bindLong(4, value.bookCompanyId);
      }
    };
  }

  @Override
  public void insertAll(List<RelClassBook> bean) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in under one transaction: endTransaction commits only if
      // setTransactionSuccessful was reached, so an exception partway through leaves none of the
      // list's rows behind.
      __insertionAdapterOfRelClassBook.insert(bean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<RelClassBook> findById(int classId) {
    final String _sql = "SELECT * FROM rel_class_book WHERE classroomId  = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, classId);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first, and null means no cancellation
    // signal; the finally block closes the cursor and releases the pooled query even when mapping
    // throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfClassroomId = CursorUtil.getColumnIndexOrThrow(_cursor, "classroomId");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfBookCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookCompanyId");
      // The row count only sizes the list; a classroom with no links yields an empty list, never
      // null.
      final List<RelClassBook> _result = new ArrayList<RelClassBook>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RelClassBook _item;
        final int _tmpClassroomId;
        _tmpClassroomId = _cursor.getInt(_cursorIndexOfClassroomId);
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        final int _tmpBookCompanyId;
        _tmpBookCompanyId = _cursor.getInt(_cursorIndexOfBookCompanyId);
        // The constructor takes only the three link columns, so the row's _id is read and assigned
        // afterwards.
        _item = new RelClassBook(_tmpClassroomId,_tmpBookId,_tmpBookCompanyId);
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

  @Override
  public void clearByClassId(List<Integer> classIdList) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM rel_class_book WHERE classroomId in (");
    final int _inputSize = classIdList.size();
    // One placeholder is added per list element, e.g. a list of [3, 7] gives "IN (?,?)" with 3
    // bound at index 1 and 7 at index 2.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : classIdList) {
      // A null element is bound as SQL NULL, which an IN comparison never matches, so that element
      // deletes nothing.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The statement is compiled on each call rather than shared, since its text depends on the
    // list size; the delete is committed only if executeUpdateDelete returns normally.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
