/*
 * Stores and reads rows of the exam_collect table through Room. The constructor builds one
 * insertion adapter that holds the INSERT OR REPLACE statement and its binding rules. insert runs
 * that adapter inside a transaction. findById runs a two-argument query and turns the first
 * matching row into an ExamCollect. Both methods use the RoomDatabase passed in and block the
 * calling thread until the database work is done.
 */
package com.bravano.vvportal.course.datasource.local;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class ExamCollectDao_Impl implements ExamCollectDao {
  /**
   * Database every statement runs against; it also owns the transaction that insert opens and
   * closes.
   */
  private final RoomDatabase __db;

  /**
   * Built once so the compiled insert statement is reused across calls to insert.
   */
  private final EntityInsertionAdapter<ExamCollect> __insertionAdapterOfExamCollect;

  public ExamCollectDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfExamCollect = new EntityInsertionAdapter<ExamCollect>(__db) {
      @Override
      public String createQuery() {
        // REPLACE means a row that clashes with an existing row on a key or unique constraint
        // removes the old row and keeps the new one, so insert also serves as an update.
        return "INSERT OR REPLACE INTO `exam_collect` (`bookId`,`userId`,`card`,`test`,`wrongTest`,`testUrl`,`errUrl`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExamCollect value) {
        // Placeholders are 1-based and follow the column list in the query; the five int fields
        // are widened to long for binding.
        stmt.bindLong(1, value.bookId);
        stmt.bindLong(2, value.userId);
        stmt.bindLong(3, value.card);
        stmt.bindLong(4, value.test);
        stmt.bindLong(5, value.wrongTest);
        // Null URLs are stored as SQL NULL instead of being passed to bindString; findById turns
        // them back into null.
        if (value.testUrl == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.testUrl);
        }
        if (value.errUrl == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.errUrl);
        }
      }
    };
  }

  /**
   * Writes one ExamCollect; if the adapter throws, setTransactionSuccessful is skipped and
   * endTransaction rolls the write back.
   */
  @Override
  public void insert(ExamCollect examCollect) {
    // Throws if the calling thread is inside a suspending (coroutine) transaction, where this
    // blocking call must not run.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfExamCollect.insert(examCollect);
      __db.setTransactionSuccessful();
    } finally {
      // In finally so the transaction is always closed, committed or rolled back, even when the
      // insert throws.
      __db.endTransaction();
    }
  }

  /**
   * Returns the row matching both ids, or null when none matches, so callers must handle null.
   */
  @Override
  public ExamCollect findById(final int bookId, final int userId) {
    final String _sql = "SELECT * FROM exam_collect WHERE bookId= ? AND userId = ?";
    // Takes a pooled query object with two argument slots; it must be given back, which the
    // finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    // false keeps the cursor on the database instead of copying it into memory; null means no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once; a missing column throws instead of reading
      // the wrong value.
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfCard = CursorUtil.getColumnIndexOrThrow(_cursor, "card");
      final int _cursorIndexOfTest = CursorUtil.getColumnIndexOrThrow(_cursor, "test");
      final int _cursorIndexOfWrongTest = CursorUtil.getColumnIndexOrThrow(_cursor, "wrongTest");
      final int _cursorIndexOfTestUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "testUrl");
      final int _cursorIndexOfErrUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "errUrl");
      final ExamCollect _result;
      // Only the first row is read; if several rows shared both ids, the rest would be ignored.
      if(_cursor.moveToFirst()) {
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final int _tmpCard;
        _tmpCard = _cursor.getInt(_cursorIndexOfCard);
        final int _tmpTest;
        _tmpTest = _cursor.getInt(_cursorIndexOfTest);
        final int _tmpWrongTest;
        _tmpWrongTest = _cursor.getInt(_cursorIndexOfWrongTest);
        final String _tmpTestUrl;
        // isNull is checked first so a NULL column becomes a null field.
        if (_cursor.isNull(_cursorIndexOfTestUrl)) {
          _tmpTestUrl = null;
        } else {
          _tmpTestUrl = _cursor.getString(_cursorIndexOfTestUrl);
        }
        final String _tmpErrUrl;
        if (_cursor.isNull(_cursorIndexOfErrUrl)) {
          _tmpErrUrl = null;
        } else {
          _tmpErrUrl = _cursor.getString(_cursorIndexOfErrUrl);
        }
        _result = new ExamCollect(_tmpBookId,_tmpUserId,_tmpCard,_tmpTest,_tmpWrongTest,_tmpTestUrl,_tmpErrUrl);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Cursor and pooled query are freed even if reading a column throws.
      _cursor.close();
      _statement.release();
    }
  }
}
