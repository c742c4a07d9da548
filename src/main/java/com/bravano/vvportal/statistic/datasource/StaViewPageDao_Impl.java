/*
 * Implements StaViewPageDao on a Room database for the view_page table. insert stores one
 * StaViewPage, delete clears the table, and findAll rebuilds every row as a StaViewPage. findAllPP
 * runs an aggregate query instead and returns one StaViewPagePercent for each
 * bookId/targetCompanyId/pagePercent combination. The adapter and the shared DELETE are built once
 * in the constructor and reused by each call. Writes run in their own transactions. The reads run
 * outside any explicit transaction, and each closes its cursor and releases its pooled query when
 * it ends.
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

@SuppressWarnings("unchecked")
public final class StaViewPageDao_Impl implements StaViewPageDao {
  /**
   * Every statement and transaction in this class uses this database.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<StaViewPage> __insertionAdapterOfStaViewPage;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public StaViewPageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStaViewPage = new EntityInsertionAdapter<StaViewPage>(__db) {
      @Override
      public String createQuery() {
        // Fifteen columns take fifteen placeholders. When _id is 0, nullif binds NULL so the
        // database chooses the key; a non-zero _id is kept, and OR REPLACE overwrites the row it
        // conflicts with.
        return "INSERT OR REPLACE INTO `view_page` (`_id`,`openAppId`,`userId`,`userType`,`oldVerName`,`actTime`,`targetCompanyId`,`bookId`,`bookViewNo`,`pageNo`,`pagePercent`,`isPurchase`,`bookType`,`tct`,`sectionName`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StaViewPage value) {
        // Indexes 1 to 15 must match the column list above. Most are ints, so an off-by-one
        // binding still runs and silently stores values in the wrong columns.
        stmt.bindLong(1, value._id);
        // bindString does not accept null, so null strings go through bindNull here and at indexes
        // 5 and 15.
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
        stmt.bindLong(9, value.bookViewNo);
        stmt.bindLong(10, value.pageNo);
        // pagePercent is the only real-valued column and is stored at double precision.
        stmt.bindDouble(11, value.pagePercent);
        stmt.bindLong(12, value.isPurchase);
        stmt.bindLong(13, value.bookType);
        stmt.bindLong(14, value.tct);
        if (value.sectionName == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.sectionName);
        }
      }
    };
    // One compiled DELETE is shared across calls through acquire/release instead of being compiled
    // each time.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM view_page";
        return _query;
      }
    };
  }

  @Override
  public void insert(final StaViewPage staViewPage) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the
      // insert back.
      __insertionAdapterOfStaViewPage.insert(staViewPage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in finally, after endTransaction, so the shared statement returns to the pool
      // even when the delete fails.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<StaViewPage> findAll() {
    final String _sql = "SELECT * FROM view_page";
    // No bind arguments, hence 0. The pooled statement must be released, which the finally block
    // does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The cursor is not copied into memory first (false), and there is no cancellation signal
    // (null).
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once before the loop, so the SELECT * order does not
      // matter. A missing column throws before any row is mapped.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfOpenAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "openAppId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "userType");
      final int _cursorIndexOfOldVerName = CursorUtil.getColumnIndexOrThrow(_cursor, "oldVerName");
      final int _cursorIndexOfActTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actTime");
      final int _cursorIndexOfTargetCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetCompanyId");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfBookViewNo = CursorUtil.getColumnIndexOrThrow(_cursor, "bookViewNo");
      final int _cursorIndexOfPageNo = CursorUtil.getColumnIndexOrThrow(_cursor, "pageNo");
      final int _cursorIndexOfPagePercent = CursorUtil.getColumnIndexOrThrow(_cursor, "pagePercent");
      final int _cursorIndexOfIsPurchase = CursorUtil.getColumnIndexOrThrow(_cursor, "isPurchase");
      final int _cursorIndexOfBookType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookType");
      final int _cursorIndexOfTct = CursorUtil.getColumnIndexOrThrow(_cursor, "tct");
      final int _cursorIndexOfSectionName = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionName");
      // The list is sized to the row count. An empty table returns an empty list, never null.
      final List<StaViewPage> _result = new ArrayList<StaViewPage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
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
        _tmpBookViewNo = _cursor.getLong(_cursorIndexOfBookViewNo);
        final int _tmpPageNo;
        _tmpPageNo = _cursor.getInt(_cursorIndexOfPageNo);
        final double _tmpPagePercent;
        _tmpPagePercent = _cursor.getDouble(_cursorIndexOfPagePercent);
        final int _tmpIsPurchase;
        _tmpIsPurchase = _cursor.getInt(_cursorIndexOfIsPurchase);
        final int _tmpBookType;
        _tmpBookType = _cursor.getInt(_cursorIndexOfBookType);
        final int _tmpTct;
        _tmpTct = _cursor.getInt(_cursorIndexOfTct);
        final String _tmpSectionName;
        _tmpSectionName = _cursor.getString(_cursorIndexOfSectionName);
        final StaViewPage _item;
        // Arguments follow the StaViewPage constructor order, where isPurchase comes before
        // bookType and tct. Matching by position matters because most values are ints.
        _item = new StaViewPage(_tmpOpenAppId,_tmpUserId,_tmpUserType,_tmpOldVerName,_tmpActTime,_tmpTargetCompanyId,_tmpBookId,_tmpBookViewNo,_tmpPageNo,_tmpPagePercent,_tmpIsPurchase,_tmpBookType,_tmpTct,_tmpSectionName);
        // _id is set after construction because the constructor does not take it.
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<StaViewPagePercent> findAllPP() {
    // Rows are grouped by bookId, targetCompanyId and pagePercent, and ppc counts the rows in each
    // group with a non-null pagePercent. Example: three rows for book 5, company 2 at 0.5 and one
    // at 0.75 give two results with ppc 3 and 1. The other selected columns are not aggregated, so
    // SQLite takes them from one row of each group.
    final String _sql = "SELECT bookId, targetCompanyId, pagePercent, count(pagePercent) as ppc, bookType, bookViewNo, isPurchase, tct, _id, userId, userType, actTime, pageNo, openAppId, oldVerName FROM view_page GROUP BY bookId, targetCompanyId, pagePercent";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfTargetCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetCompanyId");
      final int _cursorIndexOfPagePercent = CursorUtil.getColumnIndexOrThrow(_cursor, "pagePercent");
      // ppc exists only as the alias of the count, so the lookup relies on the name given in the
      // query.
      final int _cursorIndexOfPpc = CursorUtil.getColumnIndexOrThrow(_cursor, "ppc");
      final int _cursorIndexOfBookType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookType");
      final int _cursorIndexOfBookViewNo = CursorUtil.getColumnIndexOrThrow(_cursor, "bookViewNo");
      final int _cursorIndexOfIsPurchase = CursorUtil.getColumnIndexOrThrow(_cursor, "isPurchase");
      final int _cursorIndexOfTct = CursorUtil.getColumnIndexOrThrow(_cursor, "tct");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "userType");
      final int _cursorIndexOfActTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actTime");
      final int _cursorIndexOfPageNo = CursorUtil.getColumnIndexOrThrow(_cursor, "pageNo");
      final int _cursorIndexOfOpenAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "openAppId");
      final int _cursorIndexOfOldVerName = CursorUtil.getColumnIndexOrThrow(_cursor, "oldVerName");
      // There is one element per group, not per stored row. An empty table gives an empty list.
      final List<StaViewPagePercent> _result = new ArrayList<StaViewPagePercent>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        final int _tmpTargetCompanyId;
        _tmpTargetCompanyId = _cursor.getInt(_cursorIndexOfTargetCompanyId);
        final float _tmpPagePercent;
        // The value is stored as a double but read with getFloat, so each result carries float
        // precision.
        _tmpPagePercent = _cursor.getFloat(_cursorIndexOfPagePercent);
        final int _tmpPpc;
        _tmpPpc = _cursor.getInt(_cursorIndexOfPpc);
        final int _tmpBookType;
        _tmpBookType = _cursor.getInt(_cursorIndexOfBookType);
        final long _tmpBookViewNo;
        _tmpBookViewNo = _cursor.getLong(_cursorIndexOfBookViewNo);
        final int _tmpIsPurchase;
        _tmpIsPurchase = _cursor.getInt(_cursorIndexOfIsPurchase);
        final int _tmpTct;
        _tmpTct = _cursor.getInt(_cursorIndexOfTct);
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final int _tmpUserType;
        _tmpUserType = _cursor.getInt(_cursorIndexOfUserType);
        final long _tmpActTime;
        _tmpActTime = _cursor.getLong(_cursorIndexOfActTime);
        final int _tmpPageNo;
        _tmpPageNo = _cursor.getInt(_cursorIndexOfPageNo);
        final String _tmpOpenAppId;
        _tmpOpenAppId = _cursor.getString(_cursorIndexOfOpenAppId);
        final String _tmpOldVerName;
        _tmpOldVerName = _cursor.getString(_cursorIndexOfOldVerName);
        final StaViewPagePercent _item;
        // Positional arguments follow the StaViewPagePercent constructor, where ppc sits between
        // isPurchase and bookType.
        _item = new StaViewPagePercent(_tmpOpenAppId,_tmpUserId,_tmpUserType,_tmpOldVerName,_tmpActTime,_tmpTargetCompanyId,_tmpBookId,_tmpBookViewNo,_tmpPageNo,_tmpPagePercent,_tmpIsPurchase,_tmpPpc,_tmpBookType,_tmpTct);
        // _id comes from whichever row SQLite picked for the group, and is set after construction.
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
