/*
 * Implements StaClickAudioDao against the Room database by binding StaClickAudio fields to SQL on
 * the click_audio table. Inserts go through an insertion adapter that upserts one row. Deletes
 * reuse one shared prepared statement that empties the whole table. findAll reads every row back
 * through a cursor into new objects. Each write runs in its own transaction that commits only when
 * the statement finishes without throwing.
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

public final class StaClickAudioDao_Impl implements StaClickAudioDao {
    /**
     * Database that owns the connection and the transactions used by insert, delete and findAll.
     */
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<StaClickAudio> __insertionAdapterOfStaClickAudio;
    private final SharedSQLiteStatement __preparedStmtOfDelete;

    public StaClickAudioDao_Impl(RoomDatabase database) {
        this.__db = database;
        // The adapter supplies the SQL and a bind step; Room compiles the statement and calls bind
        // for the entity passed to insert.
        this.__insertionAdapterOfStaClickAudio = new EntityInsertionAdapter<StaClickAudio>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an _id of 0 into NULL so SQLite assigns a fresh row id: an
                // unsaved object with _id 0 gets a new row, while one with _id 5 replaces row 5
                // because of OR REPLACE.
                return "INSERT OR REPLACE INTO `click_audio` (`_id`,`openAppId`,`userId`,`userType`,`oldVerName`,`actTime`,`targetCompanyId`,`bookId`,`bookViewNo`,`pageNo`,`mediaId`,`itemType`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, StaClickAudio value) {
                statement.bindLong(1, value._id);
                if (value.openAppId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.openAppId);
                }
                statement.bindLong(3, value.userId);
                statement.bindLong(4, value.userType);
                if (value.oldVerName == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.oldVerName);
                }
                statement.bindLong(6, value.actTime);
                statement.bindLong(7, value.targetCompanyId);
                statement.bindLong(8, value.bookId);
                statement.bindLong(9, value.bookViewNo);
                statement.bindLong(10, value.pageNo);
                statement.bindLong(11, value.mediaId);
                statement.bindLong(12, value.itemType);
            }
        };
        // Compiled once and shared; delete acquires and releases it so the same statement is
        // reused across calls.
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM click_audio";
            }
        };
    }

    @Override
    public void insert(StaClickAudio audio) {
        // Fails the call if it is made from inside a suspending Room transaction.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfStaClickAudio.insert(audio);
            // Marks success so endTransaction commits; if insert throws, this line is skipped and
            // endTransaction rolls the row back.
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void delete() {
        this.__db.assertNotSuspendingTransaction();
        // Acquired before the transaction begins and released only in finally, after the
        // transaction ends, so the shared statement is returned even when the delete fails.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDelete.acquire();
        this.__db.beginTransaction();
        try {
            // Removes every row of click_audio; the count of affected rows is discarded.
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDelete.release(_stmt);
        }
    }

    @Override
    public List<StaClickAudio> findAll() {
        String _sql = "SELECT * FROM click_audio";
        // Zero bind arguments because the query has no placeholders; the pooled query object is
        // released in finally.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        // The null argument passes no cancellation signal, so the query runs to completion.
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Column positions are looked up by name once before the loop; a missing column throws
            // instead of reading the wrong field.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            int _cursorIndexOfOpenAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "openAppId");
            int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "userType");
            int _cursorIndexOfOldVerName = CursorUtil.getColumnIndexOrThrow(_cursor, "oldVerName");
            int _cursorIndexOfActTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actTime");
            int _cursorIndexOfTargetCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetCompanyId");
            int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
            int _cursorIndexOfBookViewNo = CursorUtil.getColumnIndexOrThrow(_cursor, "bookViewNo");
            int _cursorIndexOfPageNo = CursorUtil.getColumnIndexOrThrow(_cursor, "pageNo");
            int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaId");
            int _cursorIndexOfItemType = CursorUtil.getColumnIndexOrThrow(_cursor, "itemType");
            // Sized to the row count, so an empty table yields an empty list, not null.
            List<StaClickAudio> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // Arguments must match the StaClickAudio constructor order, which puts userType
                // before oldVerName; string columns holding NULL come back as null.
                StaClickAudio _item = new StaClickAudio(_cursor.getString(_cursorIndexOfOpenAppId), _cursor.getInt(_cursorIndexOfUserId), _cursor.getInt(_cursorIndexOfUserType), _cursor.getString(_cursorIndexOfOldVerName), _cursor.getLong(_cursorIndexOfActTime), _cursor.getInt(_cursorIndexOfTargetCompanyId), _cursor.getInt(_cursorIndexOfBookId), _cursor.getLong(_cursorIndexOfBookViewNo), _cursor.getInt(_cursorIndexOfPageNo), _cursor.getInt(_cursorIndexOfMediaId), _cursor.getInt(_cursorIndexOfItemType));
                // _id is not a constructor argument, so it is set afterwards to keep the row id
                // that a later insert would use to replace this row.
                _item._id = _cursor.getInt(_cursorIndexOfId);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closed even when mapping throws, so the cursor does not stay open.
            _cursor.close();
            _statement.release();
        }
    }
}
