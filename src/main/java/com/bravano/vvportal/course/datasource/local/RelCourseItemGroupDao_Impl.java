/*
 * Implements item-to-group link storage with Room. The constructor prepares an insert adapter and
 * a reusable delete statement. insertAll writes a list in one transaction, and deleteById removes
 * one group's links in one library. Repeated insertAll calls with the same new links add rows
 * rather than replace them, because each gets a fresh id.
 */
package com.bravano.vvportal.course.datasource.local;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;

public final class RelCourseItemGroupDao_Impl implements RelCourseItemGroupDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RelCourseItemGroup> __insertionAdapterOfRelCourseItemGroup;

  /**
   * Holds the compiled delete so deleteById does not recompile it on each call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public RelCourseItemGroupDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRelCourseItemGroup = new EntityInsertionAdapter<RelCourseItemGroup>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an _id of 0 into NULL, so unsaved links get a new id from SQLite, while a
        // nonzero _id replaces the row with that id; e.g. _id 0 inserts a new row and _id 5
        // overwrites row 5.
        return "INSERT OR REPLACE INTO `rel_course_item_group` (`_id`,`libraryId`,`groupId`,`itemId`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RelCourseItemGroup value) {
        stmt.bindLong(1, value._id);
        stmt.bindLong(2, value.libraryId);
        stmt.bindLong(3, value.groupId);
        stmt.bindLong(4, value.itemId);
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM rel_course_item_group WHERE groupId = ? AND libraryId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(List<RelCourseItemGroup> relCourseItemGroupList) {
    // The whole list commits together or, if one row fails, not at all.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRelCourseItemGroup.insert(relCourseItemGroupList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(int groupId, int libraryId) {
    __db.assertNotSuspendingTransaction();
    // Reuses one compiled statement; releasing it in finally hands it back for the next call.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, groupId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, libraryId);
    // Binding happens before the transaction; the delete commits only if executeUpdateDelete does
    // not throw.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }
}
