/*
 * Implements the book contract on a RoomDatabase. The constructor builds one insertion adapter
 * whose SQL and bind order define the column layout. insertAll pushes a whole list through that
 * adapter inside a single transaction, and findById runs a two-parameter query and maps each
 * cursor row back into a ClassroomBook. Both methods refuse to run inside a coroutine-based
 * transaction, and both free their statements and cursors in finally blocks.
 */
package com.bravano.vvportal.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravano.vvportal.entity.ClassroomBook;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ClassroomBookDao_Impl implements ClassroomBookDao {
  private final RoomDatabase __db;

  // Holds one compiled INSERT OR REPLACE statement that is reused for every row of every insertAll
  // call.
  private final EntityInsertionAdapter<ClassroomBook> __insertionAdapterOfClassroomBook;

  public ClassroomBookDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfClassroomBook = new EntityInsertionAdapter<ClassroomBook>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `classroom_book` (`id`,`idf`,`companyId`,`companyIdf`,`name`,`author`,`coverUrl`,`type`,`kind`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ClassroomBook value) {
        stmt.bindLong(1, value.id);
        if (value.idf == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.idf);
        }
        stmt.bindLong(3, value.companyId);
        if (value.companyIdf == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.companyIdf);
        }
        if (value.name == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.name);
        }
        if (value.author == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.author);
        }
        if (value.coverUrl == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.coverUrl);
        }
        stmt.bindLong(8, value.type);
        stmt.bindLong(9, value.kind);
      }
    };
  }

  @Override
  public void insertAll(List<ClassroomBook> classroomBookList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If any row throws here, setTransactionSuccessful is skipped and endTransaction rolls back,
      // so either the whole list lands or none of it does.
      __insertionAdapterOfClassroomBook.insert(classroomBookList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ClassroomBook> findById(int id, int companyId) {
    final String _sql = "SELECT * FROM classroom_book WHERE id = ? AND companyId = ?";
    // Takes a pooled query object sized for two arguments; it goes back to the pool through
    // release in the finally block and must not be touched after that.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, companyId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved once by name before the loop; a missing column throws
      // instead of silently reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIdf = CursorUtil.getColumnIndexOrThrow(_cursor, "idf");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfCompanyIdf = CursorUtil.getColumnIndexOrThrow(_cursor, "companyIdf");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfCoverUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "coverUrl");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "kind");
      // Capacity comes from the row count; with no match the loop never runs and an empty list is
      // returned, never null.
      final List<ClassroomBook> _result = new ArrayList<ClassroomBook>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ClassroomBook _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpIdf;
        _tmpIdf = _cursor.getString(_cursorIndexOfIdf);
        final int _tmpCompanyId;
        _tmpCompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
        final String _tmpCompanyIdf;
        _tmpCompanyIdf = _cursor.getString(_cursorIndexOfCompanyIdf);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpAuthor;
        _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        final String _tmpCoverUrl;
        _tmpCoverUrl = _cursor.getString(_cursorIndexOfCoverUrl);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpKind;
        _tmpKind = _cursor.getInt(_cursorIndexOfKind);
        // String columns stored as NULL come back as null fields on the book.
        _item = new ClassroomBook(_tmpId,_tmpIdf,_tmpCompanyId,_tmpCompanyIdf,_tmpName,_tmpAuthor,_tmpCoverUrl,_tmpType,_tmpKind);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
