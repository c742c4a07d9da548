/*
 * Stores, clears and reads StaLessonClick rows in the lesson_click table through one RoomDatabase
 * shared by every method. The constructor prepares an insertion adapter, whose 15 bound values
 * must line up with its column list, and a reusable DELETE statement. insert and delete each run
 * in a transaction that rolls back if the statement throws. findAll reads the whole table in
 * storage order and rebuilds each object, then restores its key so a later insert of that object
 * replaces the same row.
 */
package com.bravano.vvportal.statistic.datasource;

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

@SuppressWarnings({"unchecked", "deprecation"})
public final class StaLessonClickDao_Impl implements StaLessonClickDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<StaLessonClick> __insertionAdapterOfStaLessonClick;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public StaLessonClickDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStaLessonClick = new EntityInsertionAdapter<StaLessonClick>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE overwrites on a key clash, and nullif(?, 0) turns an _id of 0 into
        // NULL so SQLite assigns the key. Example: a new click with _id 0 gets a fresh key, while
        // one read back with _id 12 overwrites row 12.
        return "INSERT OR REPLACE INTO `lesson_click` (`_id`,`openAppId`,`userId`,`userType`,`oldVerName`,`actTime`,`targetCompanyId`,`targetType`,`targetId`,`contentType`,`contentId`,`subContentType`,`subContentId`,`catalogId`,`tct`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StaLessonClick value) {
        // Positions run from 1 for _id to 15 for tct, in the same order as the column list above;
        // moving one column means renumbering every later bind.
        stmt.bindLong(1, value._id);
        if (value.openAppId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.openAppId);
        }
        stmt.bindLong(3, value.userId);
        stmt.bindLong(4, value.userType);
        if (value.oldVerName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.oldVerName);
        }
        stmt.bindLong(6, value.actTime);
        // Each string column from 7 to 14 takes this null check, so a missing identifier is stored
        // as SQL NULL rather than failing the bind.
        if (value.targetCompanyId == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.targetCompanyId);
        }
        if (value.targetType == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.targetType);
        }
        if (value.targetId == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.targetId);
        }
        if (value.contentType == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.contentType);
        }
        if (value.contentId == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.contentId);
        }
        if (value.subContentType == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.subContentType);
        }
        if (value.subContentId == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.subContentId);
        }
        if (value.catalogId == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.catalogId);
        }
        // tct is an int and so is never null; it is bound directly as the last value.
        stmt.bindLong(15, value.tct);
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so all recorded clicks are removed at once.
        final String _query = "DELETE FROM lesson_click";
        return _query;
      }
    };
  }

  @Override
  public void insert(StaLessonClick d) {
    // Throws if the thread is inside a suspending Room transaction, where this blocking method
    // must not run.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfStaLessonClick.insert(d);
      // Without this mark, the endTransaction call in the finally block rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    // Borrows the shared compiled statement. The finally block returns it even if the delete
    // throws, so later calls can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<StaLessonClick> findAll() {
    final String _sql = "SELECT * FROM lesson_click";
    // A pooled query with no arguments; it is released back to the pool in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false skips copying the cursor, and null gives the query no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // All 15 column indexes are resolved by name before the loop. A column missing from the
      // table throws instead of misreading data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfOpenAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "openAppId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "userType");
      final int _cursorIndexOfOldVerName = CursorUtil.getColumnIndexOrThrow(_cursor, "oldVerName");
      final int _cursorIndexOfActTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actTime");
      final int _cursorIndexOfTargetCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetCompanyId");
      final int _cursorIndexOfTargetType = CursorUtil.getColumnIndexOrThrow(_cursor, "targetType");
      final int _cursorIndexOfTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetId");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
      final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
      final int _cursorIndexOfSubContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "subContentType");
      final int _cursorIndexOfSubContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "subContentId");
      final int _cursorIndexOfCatalogId = CursorUtil.getColumnIndexOrThrow(_cursor, "catalogId");
      final int _cursorIndexOfTct = CursorUtil.getColumnIndexOrThrow(_cursor, "tct");
      // Presized to the row count; an empty table yields an empty list, never null.
      final List<StaLessonClick> _result = new ArrayList<StaLessonClick>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpOpenAppId;
        _tmpOpenAppId = _cursor.getString(_cursorIndexOfOpenAppId);
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final int _tmpUserType;
        _tmpUserType = _cursor.getInt(_cursorIndexOfUserType);
        final String _tmpOldVerName;
        _tmpOldVerName = _cursor.getString(_cursorIndexOfOldVerName);
        final long _tmpActTime;
        _tmpActTime = _cursor.getLong(_cursorIndexOfActTime);
        final String _tmpTargetCompanyId;
        // getString returns null for SQL NULL, so a click stored without a target company comes
        // back with a null field.
        _tmpTargetCompanyId = _cursor.getString(_cursorIndexOfTargetCompanyId);
        final String _tmpTargetType;
        _tmpTargetType = _cursor.getString(_cursorIndexOfTargetType);
        final String _tmpTargetId;
        _tmpTargetId = _cursor.getString(_cursorIndexOfTargetId);
        final String _tmpContentType;
        _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
        final String _tmpContentId;
        _tmpContentId = _cursor.getString(_cursorIndexOfContentId);
        final String _tmpSubContentType;
        _tmpSubContentType = _cursor.getString(_cursorIndexOfSubContentType);
        final String _tmpSubContentId;
        _tmpSubContentId = _cursor.getString(_cursorIndexOfSubContentId);
        final String _tmpCatalogId;
        _tmpCatalogId = _cursor.getString(_cursorIndexOfCatalogId);
        final int _tmpTct;
        _tmpTct = _cursor.getInt(_cursorIndexOfTct);
        // Arguments follow the constructor's order, which puts tct last, not the table's column
        // order.
        final StaLessonClick _item = new StaLessonClick(_tmpOpenAppId,_tmpUserId,_tmpUserType,_tmpOldVerName,_tmpActTime,_tmpTargetCompanyId,_tmpTargetType,_tmpTargetId,_tmpContentType,_tmpContentId,_tmpSubContentType,_tmpSubContentId,_tmpCatalogId,_tmpTct);
        // The key is set separately because the constructor does not take it.
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
