/*
 * Runs the micro_lib_search queries against a RoomDatabase. A reusable insertion adapter binds
 * seventeen columns, a shared statement clears the table, and findAll copies each cursor row into
 * a new StaMicroLibSearch. Inserts and deletes run inside a transaction that commits only when the
 * statement succeeds. The column list in the INSERT, the bind indexes and the constructor call in
 * findAll have to change together whenever the table does.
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
public final class StaMicroLibSearchDao_Impl implements StaMicroLibSearchDao {
  // Database that all three operations run against and whose transactions wrap the writes.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<StaMicroLibSearch> __insertionAdapterOfStaMicroLibSearch;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public StaMicroLibSearchDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStaMicroLibSearch = new EntityInsertionAdapter<StaMicroLibSearch>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an _id of 0 into NULL, so an unsaved object never writes 0 as its key. OR
        // REPLACE deletes any row the new one collides with on a unique column.
        return "INSERT OR REPLACE INTO `micro_lib_search` (`_id`,`openAppId`,`userId`,`userType`,`oldVerName`,`actTime`,`targetCompanyId`,`bookId`,`bookViewNo`,`isPurchase`,`keyword`,`adv`,`advType`,`searchScope`,`pageNo`,`pageCount`,`componentId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StaMicroLibSearch value) {
        // Bind positions are 1-based and mirror the column list; int fields such as userId are
        // widened by bindLong.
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
        stmt.bindLong(7, value.targetCompanyId);
        stmt.bindLong(8, value.bookId);
        // bookViewNo is the only long among the entity's own fields, so it is bound without
        // widening.
        stmt.bindLong(9, value.bookViewNo);
        stmt.bindLong(10, value.isPurchase);
        // Only the String fields can be null, so only they need the bindNull branch.
        if (value.keyword == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.keyword);
        }
        stmt.bindLong(12, value.adv);
        if (value.advType == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.advType);
        }
        if (value.searchScope == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.searchScope);
        }
        stmt.bindLong(15, value.pageNo);
        stmt.bindLong(16, value.pageCount);
        stmt.bindLong(17, value.componentId);
      }
    };
    // The DELETE takes no parameters, so one compiled copy can be shared by every call.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM micro_lib_search";
        return _query;
      }
    };
  }

  @Override
  public void insert(StaMicroLibSearch data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If this throws, the transaction is never marked successful and endTransaction rolls it
      // back.
      __insertionAdapterOfStaMicroLibSearch.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    // Taken before the transaction begins and given back in finally after it ends, whether or not
    // the delete succeeds.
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
  public List<StaMicroLibSearch> findAll() {
    final String _sql = "SELECT * FROM micro_lib_search";
    // Pooled query with no arguments, returned to the pool in finally after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are found by column name, so the order of SELECT * is irrelevant; a missing column
      // throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfOpenAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "openAppId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "userType");
      final int _cursorIndexOfOldVerName = CursorUtil.getColumnIndexOrThrow(_cursor, "oldVerName");
      final int _cursorIndexOfActTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actTime");
      final int _cursorIndexOfTargetCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetCompanyId");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfBookViewNo = CursorUtil.getColumnIndexOrThrow(_cursor, "bookViewNo");
      final int _cursorIndexOfIsPurchase = CursorUtil.getColumnIndexOrThrow(_cursor, "isPurchase");
      final int _cursorIndexOfKeyword = CursorUtil.getColumnIndexOrThrow(_cursor, "keyword");
      final int _cursorIndexOfAdv = CursorUtil.getColumnIndexOrThrow(_cursor, "adv");
      final int _cursorIndexOfAdvType = CursorUtil.getColumnIndexOrThrow(_cursor, "advType");
      final int _cursorIndexOfSearchScope = CursorUtil.getColumnIndexOrThrow(_cursor, "searchScope");
      final int _cursorIndexOfPageNo = CursorUtil.getColumnIndexOrThrow(_cursor, "pageNo");
      final int _cursorIndexOfPageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "pageCount");
      final int _cursorIndexOfComponentId = CursorUtil.getColumnIndexOrThrow(_cursor, "componentId");
      // Pre-sized from the row count; an empty table returns an empty list, not null.
      final List<StaMicroLibSearch> _result = new ArrayList<StaMicroLibSearch>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StaMicroLibSearch _item;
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
        final int _tmpTargetCompanyId;
        _tmpTargetCompanyId = _cursor.getInt(_cursorIndexOfTargetCompanyId);
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        final long _tmpBookViewNo;
        // Read as a long to match the field, unlike the int columns around it.
        _tmpBookViewNo = _cursor.getLong(_cursorIndexOfBookViewNo);
        final int _tmpIsPurchase;
        _tmpIsPurchase = _cursor.getInt(_cursorIndexOfIsPurchase);
        final String _tmpKeyword;
        _tmpKeyword = _cursor.getString(_cursorIndexOfKeyword);
        final int _tmpAdv;
        _tmpAdv = _cursor.getInt(_cursorIndexOfAdv);
        final String _tmpAdvType;
        _tmpAdvType = _cursor.getString(_cursorIndexOfAdvType);
        final String _tmpSearchScope;
        _tmpSearchScope = _cursor.getString(_cursorIndexOfSearchScope);
        final int _tmpPageNo;
        _tmpPageNo = _cursor.getInt(_cursorIndexOfPageNo);
        final int _tmpPageCount;
        _tmpPageCount = _cursor.getInt(_cursorIndexOfPageCount);
        final int _tmpComponentId;
        _tmpComponentId = _cursor.getInt(_cursorIndexOfComponentId);
        // Arguments follow the constructor's positional order. Many neighbours are ints or
        // Strings, so a swap would compile and silently mix up values.
        _item = new StaMicroLibSearch(_tmpOpenAppId,_tmpUserId,_tmpUserType,_tmpOldVerName,_tmpActTime,_tmpTargetCompanyId,_tmpBookId,_tmpBookViewNo,_tmpIsPurchase,_tmpKeyword,_tmpAdv,_tmpAdvType,_tmpSearchScope,_tmpPageNo,_tmpPageCount,_tmpComponentId);
        // _id is not a constructor parameter, so it is set after construction.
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
