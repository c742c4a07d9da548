/*
 * Implements StaOpenCloseBookDao against a RoomDatabase for the open_close_book table. It offers
 * three operations: insert one StaOpenCloseBook, delete every row, and read every row back. The
 * constructor builds two reusable helpers that share the same database handle. One is an insertion
 * adapter that writes an INSERT OR REPLACE statement and binds the entity's fifteen columns; the
 * other is a shared DELETE statement. insert and delete each run inside their own transaction,
 * while findAll runs a plain SELECT and copies each cursor row into a new entity.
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
public final class StaOpenCloseBookDao_Impl implements StaOpenCloseBookDao {
  // Database handle used by every method here; it is also handed to both statement helpers built
  // in the constructor.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<StaOpenCloseBook> __insertionAdapterOfStaOpenCloseBook;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public StaOpenCloseBookDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStaOpenCloseBook = new EntityInsertionAdapter<StaOpenCloseBook>(__db) {
      @Override
      public String createQuery() {
        // An _id of 0 reaches the table as NULL through nullif, so an entity that was never saved
        // is not stored under key 0. On a uniqueness or primary-key conflict, SQLite deletes the
        // older row and writes this one instead of failing.
        return "INSERT OR REPLACE INTO `open_close_book` (`_id`,`openAppId`,`userId`,`userType`,`oldVerName`,`actTime`,`targetCompanyId`,`bookId`,`actionPageNo`,`bookViewNo`,`isPurchase`,`openOrClose`,`bot`,`tt`,`tct`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StaOpenCloseBook value) {
        // Bind positions follow the column list above one for one: 1 is _id, 4 is userType and 5
        // is oldVerName. Changing the column list means renumbering every bind below.
        stmt.bindLong(1, value._id);
        // String columns are checked for null and bound as SQL NULL; primitive fields cannot be
        // null and are bound directly, with int values widened to long.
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
        stmt.bindLong(9, value.actionPageNo);
        stmt.bindLong(10, value.bookViewNo);
        stmt.bindLong(11, value.isPurchase);
        stmt.bindLong(12, value.openOrClose);
        stmt.bindLong(13, value.bot);
        stmt.bindLong(14, value.tt);
        stmt.bindLong(15, value.tct);
      }
    };
    // Built once and reused across calls; delete borrows it with acquire and hands it back with
    // release.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM open_close_book";
        return _query;
      }
    };
  }

  @Override
  public void insert(StaOpenCloseBook staOpenCloseBook) {
    // Fails fast if called while a suspending transaction is open on this thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
      // write back.
      __insertionAdapterOfStaOpenCloseBook.insert(staOpenCloseBook);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    // The statement is borrowed before the transaction starts and returned in finally only after
    // endTransaction, so a failed delete still gives it back for the next call.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      // There is no WHERE clause, so every row goes; the affected-row count is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<StaOpenCloseBook> findAll() {
    final String _sql = "SELECT * FROM open_close_book";
    // Pooled query object with zero bind arguments; it must be released in finally, as below, so
    // the pool gets it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop, so the column order of SELECT
      // * does not matter; a missing column throws at once instead of reading the wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfOpenAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "openAppId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "userType");
      final int _cursorIndexOfOldVerName = CursorUtil.getColumnIndexOrThrow(_cursor, "oldVerName");
      final int _cursorIndexOfActTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actTime");
      final int _cursorIndexOfTargetCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetCompanyId");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfActionPageNo = CursorUtil.getColumnIndexOrThrow(_cursor, "actionPageNo");
      final int _cursorIndexOfBookViewNo = CursorUtil.getColumnIndexOrThrow(_cursor, "bookViewNo");
      final int _cursorIndexOfIsPurchase = CursorUtil.getColumnIndexOrThrow(_cursor, "isPurchase");
      final int _cursorIndexOfOpenOrClose = CursorUtil.getColumnIndexOrThrow(_cursor, "openOrClose");
      final int _cursorIndexOfBot = CursorUtil.getColumnIndexOrThrow(_cursor, "bot");
      final int _cursorIndexOfTt = CursorUtil.getColumnIndexOrThrow(_cursor, "tt");
      final int _cursorIndexOfTct = CursorUtil.getColumnIndexOrThrow(_cursor, "tct");
      // Sized from the row count; an empty table gives an empty list, never null.
      final List<StaOpenCloseBook> _result = new ArrayList<StaOpenCloseBook>(_cursor.getCount());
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
        // actTime and bookViewNo are read with getLong to match their long fields; the other
        // numeric columns use getInt.
        _tmpActTime = _cursor.getLong(_cursorIndexOfActTime);
        final int _tmpTargetCompanyId;
        _tmpTargetCompanyId = _cursor.getInt(_cursorIndexOfTargetCompanyId);
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        final int _tmpActionPageNo;
        _tmpActionPageNo = _cursor.getInt(_cursorIndexOfActionPageNo);
        final long _tmpBookViewNo;
        _tmpBookViewNo = _cursor.getLong(_cursorIndexOfBookViewNo);
        final int _tmpIsPurchase;
        _tmpIsPurchase = _cursor.getInt(_cursorIndexOfIsPurchase);
        final int _tmpOpenOrClose;
        _tmpOpenOrClose = _cursor.getInt(_cursorIndexOfOpenOrClose);
        final int _tmpBot;
        _tmpBot = _cursor.getInt(_cursorIndexOfBot);
        final int _tmpTt;
        _tmpTt = _cursor.getInt(_cursorIndexOfTt);
        final int _tmpTct;
        _tmpTct = _cursor.getInt(_cursorIndexOfTct);
        final StaOpenCloseBook _item;
        _item = new StaOpenCloseBook(_tmpOpenAppId,_tmpUserId,_tmpUserType,_tmpOldVerName,_tmpActTime,_tmpTargetCompanyId,_tmpBookId,_tmpActionPageNo,_tmpBookViewNo,_tmpIsPurchase,_tmpOpenOrClose,_tmpBot,_tmpTt,_tmpTct);
        // _id is not a constructor parameter, so the stored key is copied in after construction;
        // without this step the item would not carry its row key.
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query object released even when reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
