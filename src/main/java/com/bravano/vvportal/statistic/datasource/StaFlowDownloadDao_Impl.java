/*
 * Stores, clears and summarizes StaFlowDownload rows in the flow_download table through one
 * RoomDatabase shared by every method. The constructor prepares an insertion adapter, whose bind
 * order mirrors its column list, and a reusable DELETE statement. insert and delete each wrap
 * their work in a transaction that rolls back on failure. findAll groups rows recorded before a
 * given time by book, user and download type, and returns one StaFlowDownloadTruple per group.
 * Each result carries the group's summed file size next to the other columns of one row from that
 * group.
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
public final class StaFlowDownloadDao_Impl implements StaFlowDownloadDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<StaFlowDownload> __insertionAdapterOfStaFlowDownload;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public StaFlowDownloadDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStaFlowDownload = new EntityInsertionAdapter<StaFlowDownload>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an _id of 0 into NULL so SQLite assigns the key. A non-zero _id makes
        // INSERT OR REPLACE overwrite the row holding that key.
        return "INSERT OR REPLACE INTO `flow_download` (`_id`,`openAppId`,`userId`,`userType`,`oldVerName`,`actTime`,`targetCompanyId`,`bookId`,`bookFileType`,`bookFileSize`,`bookMediaId`,`bookItemType`,`flowLogType`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StaFlowDownload value) {
        // Positions 1 to 13 must stay in the same order as the columns named in createQuery; a
        // mismatch would store values in the wrong columns.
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
        stmt.bindLong(9, value.bookFileType);
        // bookFileSize is bound as a long, so sizes beyond the int range reach the column that
        // findAll later sums.
        stmt.bindLong(10, value.bookFileSize);
        stmt.bindLong(11, value.bookMediaId);
        stmt.bindLong(12, value.bookItemType);
        stmt.bindLong(13, value.flowLogType);
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row is removed, including rows newer than any cutoff
        // passed to findAll.
        final String _query = "DELETE FROM flow_download";
        return _query;
      }
    };
  }

  @Override
  public void insert(StaFlowDownload d) {
    // Throws if called inside a suspending Room transaction, where this blocking method must not
    // run.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfStaFlowDownload.insert(d);
      // If the insert throws, this line is skipped and endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    // Borrows the shared compiled statement. The finally block returns it even on failure, so the
    // next delete can reuse it.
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
  public List<StaFlowDownloadTruple> findAll(long actTime) {
    // Example: three rows for bookId 5, userId 9 and flowLogType 1, with sizes 100, 250 and 50,
    // all before actTime, give one item with size 400. A row at exactly actTime is excluded
    // because the test is strict. Other columns, including bookFileSize, come from a single row
    // that SQLite picks within the group.
    final String _sql = "SELECT *, SUM(bookFileSize) AS size FROM flow_download WHERE actTime < ? GROUP BY bookId, userId, flowLogType";
    // A pooled query with one argument slot; it is released in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // actTime fills the only placeholder, at position 1.
    _statement.bindLong(_argIndex, actTime);
    __db.assertNotSuspendingTransaction();
    // false skips copying the cursor, and null gives no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfOpenAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "openAppId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "userType");
      final int _cursorIndexOfOldVerName = CursorUtil.getColumnIndexOrThrow(_cursor, "oldVerName");
      final int _cursorIndexOfActTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actTime");
      final int _cursorIndexOfTargetCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetCompanyId");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfBookFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookFileType");
      final int _cursorIndexOfBookFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "bookFileSize");
      final int _cursorIndexOfBookMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookMediaId");
      final int _cursorIndexOfBookItemType = CursorUtil.getColumnIndexOrThrow(_cursor, "bookItemType");
      final int _cursorIndexOfFlowLogType = CursorUtil.getColumnIndexOrThrow(_cursor, "flowLogType");
      // size exists only as the alias of SUM in the query, so renaming that alias makes this
      // lookup throw.
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      // If no row is older than actTime, the loop never runs and an empty list is returned.
      final List<StaFlowDownloadTruple> _result = new ArrayList<StaFlowDownloadTruple>(_cursor.getCount());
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
        final int _tmpBookFileType;
        _tmpBookFileType = _cursor.getInt(_cursorIndexOfBookFileType);
        final long _tmpBookFileSize;
        _tmpBookFileSize = _cursor.getLong(_cursorIndexOfBookFileSize);
        final int _tmpBookMediaId;
        _tmpBookMediaId = _cursor.getInt(_cursorIndexOfBookMediaId);
        final int _tmpBookItemType;
        _tmpBookItemType = _cursor.getInt(_cursorIndexOfBookItemType);
        final int _tmpFlowLogType;
        _tmpFlowLogType = _cursor.getInt(_cursorIndexOfFlowLogType);
        final long _tmpSize;
        // Read as a long because a sum of many file sizes can exceed the int range.
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        final StaFlowDownloadTruple _item = new StaFlowDownloadTruple(_tmpOpenAppId,_tmpUserId,_tmpUserType,_tmpOldVerName,_tmpActTime,_tmpTargetCompanyId,_tmpBookId,_tmpBookFileType,_tmpBookFileSize,_tmpBookMediaId,_tmpBookItemType,_tmpFlowLogType,_tmpSize);
        // The key comes from the row SQLite chose for the group, not from every row that was
        // summed.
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
