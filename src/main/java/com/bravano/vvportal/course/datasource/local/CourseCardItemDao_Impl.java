/*
 * Stores and reads CourseCardItem rows in the course_card_item table through the RoomDatabase
 * given to the constructor, which every method shares. insertAll writes a batch in one transaction
 * with an INSERT OR REPLACE statement whose sixteen placeholders the insertion adapter fills from
 * an item's fields. findListById and findByFav each run a join that selects every column of
 * course_card_item, the first linking items to a group of a library through rel_course_item_group
 * and the second to a book and user through course_card_collect. Both then rebuild one
 * CourseCardItem per row, so the insert column order, the bind indices and the constructor
 * arguments in both finders must stay in step.
 */
package com.bravano.vvportal.course.datasource.local;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class CourseCardItemDao_Impl implements CourseCardItemDao {
  /**
   * Database handle used for transactions, for queries and by the insertion adapter; it is set
   * once and never replaced.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor, so each insertAll reuses the same insert SQL and bind logic
   * instead of rebuilding them per call.
   */
  private final EntityInsertionAdapter<CourseCardItem> __insertionAdapterOfCourseCardItem;

  public CourseCardItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCourseCardItem = new EntityInsertionAdapter<CourseCardItem>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means an item that clashes with an existing row on a primary or unique key
        // overwrites that row rather than failing the batch. The sixteen columns are bound by
        // position in bind below, so adding or reordering a column means changing both places and
        // the constructor calls in the finders.
        return "INSERT OR REPLACE INTO `course_card_item` (`libraryId`,`itemId`,`itemName`,`itemIdentify`,`signIdf`,`positionStr`,`zipUrl`,`frontListenStatus`,`frontRecordTime`,`frontListenFile`,`backListenStatus`,`backRecordTime`,`backListenFile`,`front`,`back`,`ossPath`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CourseCardItem value) {
        // Int fields go through bindLong, which widens them to 64 bits without loss; primitive
        // ints can never be null, so they need no null branch.
        stmt.bindLong(1, value.libraryId);
        stmt.bindLong(2, value.itemId);
        // Each String field is checked first: null is stored as SQL NULL through bindNull and
        // anything else as text, so optional text columns accept missing values.
        if (value.itemName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.itemName);
        }
        if (value.itemIdentify == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.itemIdentify);
        }
        if (value.signIdf == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.signIdf);
        }
        if (value.positionStr == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.positionStr);
        }
        if (value.zipUrl == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.zipUrl);
        }
        stmt.bindLong(8, value.frontListenStatus);
        stmt.bindLong(9, value.frontRecordTime);
        if (value.frontListenFile == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.frontListenFile);
        }
        stmt.bindLong(11, value.backListenStatus);
        stmt.bindLong(12, value.backRecordTime);
        if (value.backListenFile == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.backListenFile);
        }
        stmt.bindLong(14, value.front);
        stmt.bindLong(15, value.back);
        if (value.ossPath == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.ossPath);
        }
      }
    };
  }

  @Override
  public void insertAll(final List<CourseCardItem> list) {
    // Room rejects this blocking call when it is made from inside a suspending transaction, so the
    // check runs before any transaction is opened.
    __db.assertNotSuspendingTransaction();
    // The whole list is written in one transaction. setTransactionSuccessful is reached only if
    // every row inserts, and endTransaction in finally then commits, or rolls back every row if an
    // insert threw. An empty list opens and commits a transaction that writes nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCourseCardItem.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<CourseCardItem> findListById(final int libraryId, final int groupId) {
    // Items reach a group only through the link table rel_course_item_group, matched on both
    // libraryId and itemId so that equal item ids in different libraries stay apart.
    final String _sql = "SELECT i.* FROM rel_course_item_group AS g " +
            " INNER JOIN course_card_item AS i " +
            " ON g.libraryId = i.libraryId AND g.itemId = i.itemId " +
            " WHERE g.groupId = ? AND g.libraryId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The first placeholder is g.groupId, so groupId is bound before libraryId even though the
    // method takes them the other way round. For findListById(3, 7) the query runs with groupId 7
    // and libraryId 3; swapping these binds would silently return the wrong rows.
    _statement.bindLong(_argIndex, groupId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, libraryId);
    __db.assertNotSuspendingTransaction();
    // The cursor is used as returned rather than copied, and no cancellation signal is passed, so
    // it has to be closed in finally below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop. getColumnIndexOrThrow throws
      // if a name is missing from the result, which ties the mapping to the table's column names
      // rather than to their positions.
      final int _cursorIndexOfLibraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "libraryId");
      final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "itemId");
      final int _cursorIndexOfItemName = CursorUtil.getColumnIndexOrThrow(_cursor, "itemName");
      final int _cursorIndexOfItemIdentify = CursorUtil.getColumnIndexOrThrow(_cursor, "itemIdentify");
      final int _cursorIndexOfSignIdf = CursorUtil.getColumnIndexOrThrow(_cursor, "signIdf");
      final int _cursorIndexOfPositionStr = CursorUtil.getColumnIndexOrThrow(_cursor, "positionStr");
      final int _cursorIndexOfZipUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "zipUrl");
      final int _cursorIndexOfFrontListenStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "frontListenStatus");
      final int _cursorIndexOfFrontRecordTime = CursorUtil.getColumnIndexOrThrow(_cursor, "frontRecordTime");
      final int _cursorIndexOfFrontListenFile = CursorUtil.getColumnIndexOrThrow(_cursor, "frontListenFile");
      final int _cursorIndexOfBackListenStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "backListenStatus");
      final int _cursorIndexOfBackRecordTime = CursorUtil.getColumnIndexOrThrow(_cursor, "backRecordTime");
      final int _cursorIndexOfBackListenFile = CursorUtil.getColumnIndexOrThrow(_cursor, "backListenFile");
      final int _cursorIndexOfFront = CursorUtil.getColumnIndexOrThrow(_cursor, "front");
      final int _cursorIndexOfBack = CursorUtil.getColumnIndexOrThrow(_cursor, "back");
      final int _cursorIndexOfOssPath = CursorUtil.getColumnIndexOrThrow(_cursor, "ossPath");
      // The list is sized to the row count; a query with no matches gives an empty list, never
      // null.
      final List<CourseCardItem> _result = new ArrayList<CourseCardItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CourseCardItem _item;
        final int _tmpLibraryId;
        // Int columns are read with getInt and text columns with getString, which returns null for
        // a SQL NULL and so matches the nulls that bind writes.
        _tmpLibraryId = _cursor.getInt(_cursorIndexOfLibraryId);
        final int _tmpItemId;
        _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
        final String _tmpItemName;
        _tmpItemName = _cursor.getString(_cursorIndexOfItemName);
        final String _tmpItemIdentify;
        _tmpItemIdentify = _cursor.getString(_cursorIndexOfItemIdentify);
        final String _tmpSignIdf;
        _tmpSignIdf = _cursor.getString(_cursorIndexOfSignIdf);
        final String _tmpPositionStr;
        _tmpPositionStr = _cursor.getString(_cursorIndexOfPositionStr);
        final String _tmpZipUrl;
        _tmpZipUrl = _cursor.getString(_cursorIndexOfZipUrl);
        final int _tmpFrontListenStatus;
        _tmpFrontListenStatus = _cursor.getInt(_cursorIndexOfFrontListenStatus);
        final int _tmpFrontRecordTime;
        _tmpFrontRecordTime = _cursor.getInt(_cursorIndexOfFrontRecordTime);
        final String _tmpFrontListenFile;
        _tmpFrontListenFile = _cursor.getString(_cursorIndexOfFrontListenFile);
        final int _tmpBackListenStatus;
        _tmpBackListenStatus = _cursor.getInt(_cursorIndexOfBackListenStatus);
        final int _tmpBackRecordTime;
        _tmpBackRecordTime = _cursor.getInt(_cursorIndexOfBackRecordTime);
        final String _tmpBackListenFile;
        _tmpBackListenFile = _cursor.getString(_cursorIndexOfBackListenFile);
        final int _tmpFront;
        _tmpFront = _cursor.getInt(_cursorIndexOfFront);
        final int _tmpBack;
        _tmpBack = _cursor.getInt(_cursorIndexOfBack);
        final String _tmpOssPath;
        _tmpOssPath = _cursor.getString(_cursorIndexOfOssPath);
        // Arguments follow the insert column order. The constructor is positional, so swapping two
        // fields of the same type would still compile but would store data in the wrong field.
        _item = new CourseCardItem(_tmpLibraryId,_tmpItemId,_tmpItemName,_tmpItemIdentify,_tmpSignIdf,_tmpPositionStr,_tmpZipUrl,_tmpFrontListenStatus,_tmpFrontRecordTime,_tmpFrontListenFile,_tmpBackListenStatus,_tmpBackRecordTime,_tmpBackListenFile,_tmpFront,_tmpBack,_tmpOssPath);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled statement both happen in finally, so they run
      // even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CourseCardItem> findByFav(final int bookId, final int userId) {
    // Joins collected entries to items on both itemId and libraryId for one book and user, newest
    // collect time first; a collected item with no row in course_card_item is dropped by the inner
    // join.
    final String _sql = "SELECT i.* FROM course_card_collect AS c " +
            " INNER JOIN course_card_item AS i " +
            " ON i.itemId = c.itemId AND i.libraryId = c.libraryId " +
            " WHERE c.bookId = ? AND c.userId = ? ORDER BY c.time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Unlike findListById, the binds here follow the parameter order: bookId fills c.bookId and
    // userId fills c.userId.
    _statement.bindLong(_argIndex, bookId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLibraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "libraryId");
      final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "itemId");
      final int _cursorIndexOfItemName = CursorUtil.getColumnIndexOrThrow(_cursor, "itemName");
      final int _cursorIndexOfItemIdentify = CursorUtil.getColumnIndexOrThrow(_cursor, "itemIdentify");
      final int _cursorIndexOfSignIdf = CursorUtil.getColumnIndexOrThrow(_cursor, "signIdf");
      final int _cursorIndexOfPositionStr = CursorUtil.getColumnIndexOrThrow(_cursor, "positionStr");
      final int _cursorIndexOfZipUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "zipUrl");
      final int _cursorIndexOfFrontListenStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "frontListenStatus");
      final int _cursorIndexOfFrontRecordTime = CursorUtil.getColumnIndexOrThrow(_cursor, "frontRecordTime");
      final int _cursorIndexOfFrontListenFile = CursorUtil.getColumnIndexOrThrow(_cursor, "frontListenFile");
      final int _cursorIndexOfBackListenStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "backListenStatus");
      final int _cursorIndexOfBackRecordTime = CursorUtil.getColumnIndexOrThrow(_cursor, "backRecordTime");
      final int _cursorIndexOfBackListenFile = CursorUtil.getColumnIndexOrThrow(_cursor, "backListenFile");
      final int _cursorIndexOfFront = CursorUtil.getColumnIndexOrThrow(_cursor, "front");
      final int _cursorIndexOfBack = CursorUtil.getColumnIndexOrThrow(_cursor, "back");
      final int _cursorIndexOfOssPath = CursorUtil.getColumnIndexOrThrow(_cursor, "ossPath");
      // From here the row mapping repeats findListById exactly, so any column change must be made
      // in both methods.
      final List<CourseCardItem> _result = new ArrayList<CourseCardItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CourseCardItem _item;
        final int _tmpLibraryId;
        _tmpLibraryId = _cursor.getInt(_cursorIndexOfLibraryId);
        final int _tmpItemId;
        _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
        final String _tmpItemName;
        _tmpItemName = _cursor.getString(_cursorIndexOfItemName);
        final String _tmpItemIdentify;
        _tmpItemIdentify = _cursor.getString(_cursorIndexOfItemIdentify);
        final String _tmpSignIdf;
        _tmpSignIdf = _cursor.getString(_cursorIndexOfSignIdf);
        final String _tmpPositionStr;
        _tmpPositionStr = _cursor.getString(_cursorIndexOfPositionStr);
        final String _tmpZipUrl;
        _tmpZipUrl = _cursor.getString(_cursorIndexOfZipUrl);
        final int _tmpFrontListenStatus;
        _tmpFrontListenStatus = _cursor.getInt(_cursorIndexOfFrontListenStatus);
        final int _tmpFrontRecordTime;
        _tmpFrontRecordTime = _cursor.getInt(_cursorIndexOfFrontRecordTime);
        final String _tmpFrontListenFile;
        _tmpFrontListenFile = _cursor.getString(_cursorIndexOfFrontListenFile);
        final int _tmpBackListenStatus;
        _tmpBackListenStatus = _cursor.getInt(_cursorIndexOfBackListenStatus);
        final int _tmpBackRecordTime;
        _tmpBackRecordTime = _cursor.getInt(_cursorIndexOfBackRecordTime);
        final String _tmpBackListenFile;
        _tmpBackListenFile = _cursor.getString(_cursorIndexOfBackListenFile);
        final int _tmpFront;
        _tmpFront = _cursor.getInt(_cursorIndexOfFront);
        final int _tmpBack;
        _tmpBack = _cursor.getInt(_cursorIndexOfBack);
        final String _tmpOssPath;
        _tmpOssPath = _cursor.getString(_cursorIndexOfOssPath);
        _item = new CourseCardItem(_tmpLibraryId,_tmpItemId,_tmpItemName,_tmpItemIdentify,_tmpSignIdf,_tmpPositionStr,_tmpZipUrl,_tmpFrontListenStatus,_tmpFrontRecordTime,_tmpFrontListenFile,_tmpBackListenStatus,_tmpBackRecordTime,_tmpBackListenFile,_tmpFront,_tmpBack,_tmpOssPath);
        _result.add(_item);
      }
      return _result;
    } finally {
      // release hands the statement back to Room's shared pool, so it must not be touched after
      // this.
      _cursor.close();
      _statement.release();
    }
  }
}
