/*
 * Implements StaShareDao for the share table. An insertion adapter binds thirteen columns into an
 * INSERT OR REPLACE, and a shared statement clears the table. findAll turns each SELECT row back
 * into a StaShare. insert and delete each wrap their single statement in a transaction, so a
 * failure leaves the table unchanged. findAll runs outside a transaction and always frees its
 * cursor and pooled query.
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
public final class StaShareDao_Impl implements StaShareDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<StaShare> __insertionAdapterOfStaShare;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public StaShareDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStaShare = new EntityInsertionAdapter<StaShare>(__db) {
      @Override
      public String createQuery() {
        // An _id of 0 is sent as NULL through nullif rather than stored as 0, and a key conflict
        // replaces the existing row instead of failing.
        return "INSERT OR REPLACE INTO `share` (`_id`,`openAppId`,`userId`,`userType`,`oldVerName`,`actTime`,`targetCompanyId`,`bookId`,`bookViewNo`,`pageNo`,`shareId`,`tt`,`bot`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StaShare value) {
        // Bind positions track the column list exactly: 9 is bookViewNo and 10 is pageNo.
        // Reordering the columns without renumbering these would write values into the wrong
        // columns.
        stmt.bindLong(1, value._id);
        // Only the two String columns can be null; they are bound as SQL NULL explicitly.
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
        // bookViewNo is a long and keeps its full range; the int fields are widened by bindLong.
        stmt.bindLong(9, value.bookViewNo);
        stmt.bindLong(10, value.pageNo);
        stmt.bindLong(11, value.shareId);
        stmt.bindLong(12, value.tt);
        stmt.bindLong(13, value.bot);
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM share";
        return _query;
      }
    };
  }

  @Override
  public void insert(StaShare staShare) {
    // Fails fast if called while a suspending transaction is open on this thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfStaShare.insert(staShare);
      // Skipped when the insert throws, so endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    // Borrowed before the transaction and returned only after endTransaction in finally, so the
    // shared statement is handed back even if the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      // No WHERE clause: the whole table is emptied.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<StaShare> findAll() {
    final String _sql = "SELECT * FROM share";
    // Pooled query object with zero bind arguments, released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is found once by name; a missing column throws before any row is read.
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
      final int _cursorIndexOfShareId = CursorUtil.getColumnIndexOrThrow(_cursor, "shareId");
      final int _cursorIndexOfTt = CursorUtil.getColumnIndexOrThrow(_cursor, "tt");
      final int _cursorIndexOfBot = CursorUtil.getColumnIndexOrThrow(_cursor, "bot");
      // Sized from the row count; no rows gives an empty list, not null.
      final List<StaShare> _result = new ArrayList<StaShare>(_cursor.getCount());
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
        final int _tmpTargetCompanyId;
        _tmpTargetCompanyId = _cursor.getInt(_cursorIndexOfTargetCompanyId);
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        final long _tmpBookViewNo;
        // Read with getLong to match the long field; actTime is the only other column read as
        // long.
        _tmpBookViewNo = _cursor.getLong(_cursorIndexOfBookViewNo);
        final int _tmpPageNo;
        _tmpPageNo = _cursor.getInt(_cursorIndexOfPageNo);
        final int _tmpShareId;
        _tmpShareId = _cursor.getInt(_cursorIndexOfShareId);
        final int _tmpTt;
        _tmpTt = _cursor.getInt(_cursorIndexOfTt);
        final int _tmpBot;
        _tmpBot = _cursor.getInt(_cursorIndexOfBot);
        final StaShare _item;
        // Unlike StaSetToken, this constructor takes its arguments in the same order as the
        // table's columns.
        _item = new StaShare(_tmpOpenAppId,_tmpUserId,_tmpUserType,_tmpOldVerName,_tmpActTime,_tmpTargetCompanyId,_tmpBookId,_tmpBookViewNo,_tmpPageNo,_tmpShareId,_tmpTt,_tmpBot);
        // _id is not a constructor parameter, so the stored key is copied in after construction.
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even when reading throws.
      _cursor.close();
      _statement.release();
    }
  }
}
