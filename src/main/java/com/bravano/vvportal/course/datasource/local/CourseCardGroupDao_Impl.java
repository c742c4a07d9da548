/*
 * Writes CourseCardGroup rows into the course_card_group table and reads one back through a Room
 * RoomDatabase. The constructor builds an insertion adapter whose SQL text and bind method map the
 * 23 fields to columns in one fixed order. insertAll runs that adapter inside a transaction.
 * findById binds both ids into a pooled query, copies the first matching row column by column into
 * the CourseCardGroup constructor, and returns null when no row matches. Both methods first check
 * that no suspending transaction is in progress.
 */
package com.bravano.vvportal.course.datasource.local;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings("unchecked")
public final class CourseCardGroupDao_Impl implements CourseCardGroupDao {
  /**
   * The database that both methods use for transactions and queries; it is set once in the
   * constructor.
   */
  private final RoomDatabase __db;

  /**
   * Built once per DAO and reused on each insertAll call, so the insert statement is prepared by
   * the adapter rather than per call.
   */
  private final EntityInsertionAdapter<CourseCardGroup> __insertionAdapterOfCourseCardGroup;

  public CourseCardGroupDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCourseCardGroup = new EntityInsertionAdapter<CourseCardGroup>(__db) {
      @Override
      public String createQuery() {
        // A row that conflicts with an existing one on a key or unique constraint replaces it
        // instead of failing. The 23 column names must stay in the same order as the bind indexes
        // 1 to 23 below.
        return "INSERT OR REPLACE INTO `course_card_group` (`groupId`,`groupIdentify`,`libraryId`,`groupName`,`groupDesc`,`groupOnline`,`groupDeleted`,`createTime`,`updateTime`,`groupFilterType`,`groupCoverUrl`,`groupCoverPadXUrl`,`groupCoverPadYUrl`,`companyId`,`groupIntro`,`groupIntro2`,`signIdf`,`cardIndexZip`,`cardDetailZip`,`headerZip`,`footerZip`,`ossPath`,`encryptType`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CourseCardGroup value) {
        // Primitive int and long fields are bound directly with bindLong, since they can never be
        // null.
        stmt.bindLong(1, value.groupId);
        // Each nullable String gets an explicit bindNull, because bindString does not accept null.
        // The same pattern repeats for every String column below.
        if (value.groupIdentify == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.groupIdentify);
        }
        stmt.bindLong(3, value.libraryId);
        if (value.groupName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.groupName);
        }
        if (value.groupDesc == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.groupDesc);
        }
        stmt.bindLong(6, value.groupOnline);
        stmt.bindLong(7, value.groupDeleted);
        // The timestamps are bound as long values, and findById reads them back with getLong to
        // keep the full range.
        stmt.bindLong(8, value.createTime);
        stmt.bindLong(9, value.updateTime);
        stmt.bindLong(10, value.groupFilterType);
        if (value.groupCoverUrl == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.groupCoverUrl);
        }
        if (value.groupCoverPadXUrl == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.groupCoverPadXUrl);
        }
        if (value.groupCoverPadYUrl == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.groupCoverPadYUrl);
        }
        stmt.bindLong(14, value.companyId);
        if (value.groupIntro == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.groupIntro);
        }
        if (value.groupIntro2 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.groupIntro2);
        }
        if (value.signIdf == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.signIdf);
        }
        if (value.cardIndexZip == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.cardIndexZip);
        }
        if (value.cardDetailZip == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.cardDetailZip);
        }
        if (value.headerZip == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.headerZip);
        }
        if (value.footerZip == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.footerZip);
        }
        if (value.ossPath == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.ossPath);
        }
        // Index 23 is the last placeholder and must match encryptType's position in the column
        // list.
        stmt.bindLong(23, value.encryptType);
      }
    };
  }

  @Override
  public void insertAll(CourseCardGroup... groups) {
    // All groups are inserted in one transaction. If any insert throws, setTransactionSuccessful
    // is skipped and endTransaction rolls back every row, so either all groups are stored or none
    // are. With no arguments nothing is inserted and an empty transaction commits.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCourseCardGroup.insert(groups);
      __db.setTransactionSuccessful();
    } finally {
      // Runs in finally so the transaction is always closed, whether it is committed or rolled
      // back.
      __db.endTransaction();
    }
  }

  @Override
  public CourseCardGroup findById(int id, int libraryId) {
    final String _sql = "SELECT * FROM course_card_group WHERE groupId = ? AND libraryId = ?";
    // Takes a statement with room for 2 arguments from Room's pool. It must be handed back with
    // release, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // SQLite argument indexes are 1-based, so id fills the first ? (groupId) and libraryId the
    // second.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, libraryId);
    __db.assertNotSuspendingTransaction();
    // The false and null arguments ask for no cursor copy and no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each lookup throws if a column is missing from the result, so a table whose schema differs
      // from the entity fails here rather than reading the wrong data.
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfGroupIdentify = CursorUtil.getColumnIndexOrThrow(_cursor, "groupIdentify");
      final int _cursorIndexOfLibraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "libraryId");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "groupName");
      final int _cursorIndexOfGroupDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "groupDesc");
      final int _cursorIndexOfGroupOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "groupOnline");
      final int _cursorIndexOfGroupDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "groupDeleted");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfGroupFilterType = CursorUtil.getColumnIndexOrThrow(_cursor, "groupFilterType");
      final int _cursorIndexOfGroupCoverUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "groupCoverUrl");
      final int _cursorIndexOfGroupCoverPadXUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "groupCoverPadXUrl");
      final int _cursorIndexOfGroupCoverPadYUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "groupCoverPadYUrl");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfGroupIntro = CursorUtil.getColumnIndexOrThrow(_cursor, "groupIntro");
      final int _cursorIndexOfGroupIntro2 = CursorUtil.getColumnIndexOrThrow(_cursor, "groupIntro2");
      final int _cursorIndexOfSignIdf = CursorUtil.getColumnIndexOrThrow(_cursor, "signIdf");
      final int _cursorIndexOfCardIndexZip = CursorUtil.getColumnIndexOrThrow(_cursor, "cardIndexZip");
      final int _cursorIndexOfCardDetailZip = CursorUtil.getColumnIndexOrThrow(_cursor, "cardDetailZip");
      final int _cursorIndexOfHeaderZip = CursorUtil.getColumnIndexOrThrow(_cursor, "headerZip");
      final int _cursorIndexOfFooterZip = CursorUtil.getColumnIndexOrThrow(_cursor, "footerZip");
      final int _cursorIndexOfOssPath = CursorUtil.getColumnIndexOrThrow(_cursor, "ossPath");
      final int _cursorIndexOfEncryptType = CursorUtil.getColumnIndexOrThrow(_cursor, "encryptType");
      final CourseCardGroup _result;
      // Only the first row is used. If several rows match both ids, the others are ignored.
      if(_cursor.moveToFirst()) {
        final int _tmpGroupId;
        _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
        final String _tmpGroupIdentify;
        _tmpGroupIdentify = _cursor.getString(_cursorIndexOfGroupIdentify);
        final int _tmpLibraryId;
        _tmpLibraryId = _cursor.getInt(_cursorIndexOfLibraryId);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        final String _tmpGroupDesc;
        _tmpGroupDesc = _cursor.getString(_cursorIndexOfGroupDesc);
        final int _tmpGroupOnline;
        _tmpGroupOnline = _cursor.getInt(_cursorIndexOfGroupOnline);
        final int _tmpGroupDeleted;
        _tmpGroupDeleted = _cursor.getInt(_cursorIndexOfGroupDeleted);
        final long _tmpCreateTime;
        // Times are read with getLong to match the long binding in the insert.
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        final int _tmpGroupFilterType;
        _tmpGroupFilterType = _cursor.getInt(_cursorIndexOfGroupFilterType);
        final String _tmpGroupCoverUrl;
        _tmpGroupCoverUrl = _cursor.getString(_cursorIndexOfGroupCoverUrl);
        final String _tmpGroupCoverPadXUrl;
        _tmpGroupCoverPadXUrl = _cursor.getString(_cursorIndexOfGroupCoverPadXUrl);
        final String _tmpGroupCoverPadYUrl;
        _tmpGroupCoverPadYUrl = _cursor.getString(_cursorIndexOfGroupCoverPadYUrl);
        final int _tmpCompanyId;
        _tmpCompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
        final String _tmpGroupIntro;
        _tmpGroupIntro = _cursor.getString(_cursorIndexOfGroupIntro);
        final String _tmpGroupIntro2;
        _tmpGroupIntro2 = _cursor.getString(_cursorIndexOfGroupIntro2);
        final String _tmpSignIdf;
        _tmpSignIdf = _cursor.getString(_cursorIndexOfSignIdf);
        final String _tmpCardIndexZip;
        _tmpCardIndexZip = _cursor.getString(_cursorIndexOfCardIndexZip);
        final String _tmpCardDetailZip;
        _tmpCardDetailZip = _cursor.getString(_cursorIndexOfCardDetailZip);
        final String _tmpHeaderZip;
        _tmpHeaderZip = _cursor.getString(_cursorIndexOfHeaderZip);
        final String _tmpFooterZip;
        _tmpFooterZip = _cursor.getString(_cursorIndexOfFooterZip);
        final String _tmpOssPath;
        _tmpOssPath = _cursor.getString(_cursorIndexOfOssPath);
        final int _tmpEncryptType;
        _tmpEncryptType = _cursor.getInt(_cursorIndexOfEncryptType);
        // The constructor arguments must follow the same field order as the columns. Swapping two
        // String arguments would compile but fill the wrong fields.
        _result = new CourseCardGroup(_tmpGroupId,_tmpGroupIdentify,_tmpLibraryId,_tmpGroupName,_tmpGroupDesc,_tmpGroupOnline,_tmpGroupDeleted,_tmpCreateTime,_tmpUpdateTime,_tmpGroupFilterType,_tmpGroupCoverUrl,_tmpGroupCoverPadXUrl,_tmpGroupCoverPadYUrl,_tmpCompanyId,_tmpGroupIntro,_tmpGroupIntro2,_tmpSignIdf,_tmpCardIndexZip,_tmpCardDetailZip,_tmpHeaderZip,_tmpFooterZip,_tmpOssPath,_tmpEncryptType);
      } else {
        // A missing row gives null rather than an exception, so callers must check for null.
        _result = null;
      }
      return _result;
    } finally {
      // Runs even when reading throws, so the cursor is always closed and the statement always
      // goes back to the pool.
      _cursor.close();
      _statement.release();
    }
  }
}
