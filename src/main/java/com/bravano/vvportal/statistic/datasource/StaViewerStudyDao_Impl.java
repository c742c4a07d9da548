/*
 * Stores, clears and looks up viewer_study rows through a RoomDatabase. The constructor builds two
 * reusable pieces against that database. One is an insertion adapter whose INSERT OR REPLACE binds
 * twelve columns from a StaViewerStudy. The other is a shared DELETE statement that empties the
 * table. Writes run inside a transaction that commits only if the statement finishes. Reads
 * acquire a pooled query, bind the tid argument, and map cursor rows back into objects, always
 * closing the cursor and releasing the query; every method checks first that it is not running
 * inside a suspending transaction.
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
public final class StaViewerStudyDao_Impl implements StaViewerStudyDao {
  /**
   * The one database handle used by the adapter, the delete statement and the queries; all begin,
   * commit and end calls go through it.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by every insert call.
   */
  private final EntityInsertionAdapter<StaViewerStudy> __insertionAdapterOfStaViewerStudy;

  /**
   * Hands out one compiled DELETE statement for reuse, so each acquire must be paired with a
   * release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public StaViewerStudyDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStaViewerStudy = new EntityInsertionAdapter<StaViewerStudy>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends an _id of 0 as NULL and any other _id as given. OR REPLACE makes a
        // row that collides on a unique or primary key be deleted and replaced instead of failing
        // the insert.
        return "INSERT OR REPLACE INTO `viewer_study` (`_id`,`openAppId`,`userId`,`userType`,`oldVerName`,`actTime`,`targetCompanyId`,`targetType`,`targetId`,`bookViewNo`,`tid`,`tct`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StaViewerStudy value) {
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
        // actTime is bound as a whole long; it is the column both tid lookups sort by.
        stmt.bindLong(6, value.actTime);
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
        if (value.bookViewNo == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.bookViewNo);
        }
        if (value.tid == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.tid);
        }
        stmt.bindLong(12, value.tct);
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row of viewer_study is removed.
        final String _query = "DELETE FROM viewer_study";
        return _query;
      }
    };
  }

  /**
   * Wraps the single insert in a transaction. If the adapter throws, setTransactionSuccessful is
   * skipped, endTransaction rolls the write back, and the exception propagates to the caller.
   */
  @Override
  public void insert(final StaViewerStudy entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfStaViewerStudy.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction starts and released in finally after endTransaction, so the
    // shared statement returns for reuse whether the delete commits or throws.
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

  /**
   * Returns the row with the smallest actTime for tid, or null when none matches; rows tied on
   * actTime come back in an order SQL leaves open. A null tid binds NULL, and because tid = NULL
   * is never true in SQL, that call always returns null.
   */
  @Override
  public StaViewerStudy findFatByTid(final String tid) {
    final String _sql = "SELECT * FROM viewer_study WHERE tid = ? ORDER BY actTime LIMIT 1";
    // Takes a pooled query sized for one argument; the finally block must release it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (tid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name rather than by position in SELECT *. A column missing from
      // the table throws here, before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfOpenAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "openAppId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "userType");
      final int _cursorIndexOfOldVerName = CursorUtil.getColumnIndexOrThrow(_cursor, "oldVerName");
      final int _cursorIndexOfActTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actTime");
      final int _cursorIndexOfTargetCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetCompanyId");
      final int _cursorIndexOfTargetType = CursorUtil.getColumnIndexOrThrow(_cursor, "targetType");
      final int _cursorIndexOfTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetId");
      final int _cursorIndexOfBookViewNo = CursorUtil.getColumnIndexOrThrow(_cursor, "bookViewNo");
      final int _cursorIndexOfTid = CursorUtil.getColumnIndexOrThrow(_cursor, "tid");
      final int _cursorIndexOfTct = CursorUtil.getColumnIndexOrThrow(_cursor, "tct");
      final StaViewerStudy _result;
      // LIMIT 1 leaves at most one row, so moveToFirst alone decides between a result and null.
      if(_cursor.moveToFirst()) {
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
        _tmpTargetCompanyId = _cursor.getString(_cursorIndexOfTargetCompanyId);
        final String _tmpTargetType;
        _tmpTargetType = _cursor.getString(_cursorIndexOfTargetType);
        final String _tmpTargetId;
        _tmpTargetId = _cursor.getString(_cursorIndexOfTargetId);
        final String _tmpBookViewNo;
        _tmpBookViewNo = _cursor.getString(_cursorIndexOfBookViewNo);
        final String _tmpTid;
        _tmpTid = _cursor.getString(_cursorIndexOfTid);
        final int _tmpTct;
        _tmpTct = _cursor.getInt(_cursorIndexOfTct);
        _result = new StaViewerStudy(_tmpOpenAppId,_tmpUserId,_tmpUserType,_tmpOldVerName,_tmpActTime,_tmpTargetCompanyId,_tmpTargetType,_tmpTargetId,_tmpBookViewNo,_tmpTid,_tmpTct);
        // _id is set after construction because the constructor takes the other eleven fields but
        // not the key.
        _result._id = _cursor.getInt(_cursorIndexOfId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs on the found, not-found and exception paths alike; the pooled query must not be
      // touched after release.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Uses the same mapping as findFatByTid but sorts actTime descending, so it returns the newest
   * row for tid. For example, rows at actTime 100, 250 and 180 give 250 here and 100 from
   * findFatByTid.
   */
  @Override
  public StaViewerStudy findLatByTid(final String tid) {
    final String _sql = "SELECT * FROM viewer_study WHERE tid = ? ORDER BY actTime DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (tid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfOpenAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "openAppId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "userType");
      final int _cursorIndexOfOldVerName = CursorUtil.getColumnIndexOrThrow(_cursor, "oldVerName");
      final int _cursorIndexOfActTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actTime");
      final int _cursorIndexOfTargetCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetCompanyId");
      final int _cursorIndexOfTargetType = CursorUtil.getColumnIndexOrThrow(_cursor, "targetType");
      final int _cursorIndexOfTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetId");
      final int _cursorIndexOfBookViewNo = CursorUtil.getColumnIndexOrThrow(_cursor, "bookViewNo");
      final int _cursorIndexOfTid = CursorUtil.getColumnIndexOrThrow(_cursor, "tid");
      final int _cursorIndexOfTct = CursorUtil.getColumnIndexOrThrow(_cursor, "tct");
      final StaViewerStudy _result;
      if(_cursor.moveToFirst()) {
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
        _tmpTargetCompanyId = _cursor.getString(_cursorIndexOfTargetCompanyId);
        final String _tmpTargetType;
        _tmpTargetType = _cursor.getString(_cursorIndexOfTargetType);
        final String _tmpTargetId;
        _tmpTargetId = _cursor.getString(_cursorIndexOfTargetId);
        final String _tmpBookViewNo;
        _tmpBookViewNo = _cursor.getString(_cursorIndexOfBookViewNo);
        final String _tmpTid;
        _tmpTid = _cursor.getString(_cursorIndexOfTid);
        final int _tmpTct;
        _tmpTct = _cursor.getInt(_cursorIndexOfTct);
        _result = new StaViewerStudy(_tmpOpenAppId,_tmpUserId,_tmpUserType,_tmpOldVerName,_tmpActTime,_tmpTargetCompanyId,_tmpTargetType,_tmpTargetId,_tmpBookViewNo,_tmpTid,_tmpTct);
        _result._id = _cursor.getInt(_cursorIndexOfId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns each distinct tid once, one entry per GROUP BY group, and rows whose tid is NULL form
   * a single group of their own. There is no ORDER BY, so the list order is whatever SQLite
   * yields.
   */
  @Override
  public List<String> findTidList() {
    final String _sql = "SELECT tid FROM viewer_study GROUP BY tid";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getCount presizes the list to the number of groups; an empty table gives an empty list,
      // not null.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // Index 0 is the only column, since the query selects tid alone.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
