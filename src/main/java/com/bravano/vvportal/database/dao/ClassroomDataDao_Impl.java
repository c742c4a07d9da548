/*
 * Implements the classroom group contract on a RoomDatabase. insertAll writes a list through one
 * shared INSERT OR REPLACE adapter inside a single transaction, so a failing row rolls the whole
 * batch back. findByIds builds its SQL at call time because the IN clause needs one placeholder
 * per requested id. It binds the ids in list order and maps each row into a ClassroomData, sorted
 * by joinTime descending.
 */
package com.bravano.vvportal.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravano.vvportal.entity.ClassroomData;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ClassroomDataDao_Impl implements ClassroomDataDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ClassroomData> __insertionAdapterOfClassroomData;

  public ClassroomDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfClassroomData = new EntityInsertionAdapter<ClassroomData>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `classroom_data` (`groupId`,`groupName`,`groupComment`,`groupPeriodStatus`,`groupPeriodDay`,`groupPeriodStart`,`groupPeriodEnd`,`gradeUserCnt`,`teacherName`,`joinTime`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ClassroomData value) {
        stmt.bindLong(1, value.groupId);
        if (value.groupName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.groupName);
        }
        if (value.groupComment == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.groupComment);
        }
        stmt.bindLong(4, value.groupPeriodStatus);
        stmt.bindLong(5, value.groupPeriodDay);
        // The period bounds and joinTime are read back with getLong, so they survive the round
        // trip as 64-bit values.
        stmt.bindLong(6, value.groupPeriodStart);
        stmt.bindLong(7, value.groupPeriodEnd);
        stmt.bindLong(8, value.gradeUserCnt);
        if (value.teacherName == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.teacherName);
        }
        stmt.bindLong(10, value.joinTime);
      }
    };
  }

  @Override
  public void insertAll(List<ClassroomData> classroomDataList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfClassroomData.insert(classroomDataList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ClassroomData> findByIds(List<Integer> groupIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM classroom_data WHERE groupId in (");
    final int _inputSize = groupIds.size();
    // Appends one comma-separated ? per id. For groupIds [3, 7] the SQL becomes ... groupId in
    // (?,?) ORDER BY joinTime DESC and _argCount is 2. An empty list adds no placeholders, leaving
    // in (), which SQLite treats as matching nothing.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY joinTime DESC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    // The argument count must equal the placeholder count, because the pooled statement is sized
    // by it. Very long id lists are bounded by SQLite's per-statement parameter limit.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Integer _item : groupIds) {
      // A null id is bound as NULL, and groupId in (NULL) never matches, so such entries add no
      // rows. With [3, null], index 1 gets 3 and index 2 gets NULL.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is looked up once by name; a renamed or dropped column throws here
      // rather than mis-mapping fields.
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "groupName");
      final int _cursorIndexOfGroupComment = CursorUtil.getColumnIndexOrThrow(_cursor, "groupComment");
      final int _cursorIndexOfGroupPeriodStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "groupPeriodStatus");
      final int _cursorIndexOfGroupPeriodDay = CursorUtil.getColumnIndexOrThrow(_cursor, "groupPeriodDay");
      final int _cursorIndexOfGroupPeriodStart = CursorUtil.getColumnIndexOrThrow(_cursor, "groupPeriodStart");
      final int _cursorIndexOfGroupPeriodEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "groupPeriodEnd");
      final int _cursorIndexOfGradeUserCnt = CursorUtil.getColumnIndexOrThrow(_cursor, "gradeUserCnt");
      final int _cursorIndexOfTeacherName = CursorUtil.getColumnIndexOrThrow(_cursor, "teacherName");
      final int _cursorIndexOfJoinTime = CursorUtil.getColumnIndexOrThrow(_cursor, "joinTime");
      // Rows arrive already ordered by the SQL, so the list keeps that order. Duplicates in
      // groupIds do not duplicate rows, because IN only tests membership.
      final List<ClassroomData> _result = new ArrayList<ClassroomData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ClassroomData _item_1;
        final int _tmpGroupId;
        _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        final String _tmpGroupComment;
        _tmpGroupComment = _cursor.getString(_cursorIndexOfGroupComment);
        final int _tmpGroupPeriodStatus;
        _tmpGroupPeriodStatus = _cursor.getInt(_cursorIndexOfGroupPeriodStatus);
        final int _tmpGroupPeriodDay;
        _tmpGroupPeriodDay = _cursor.getInt(_cursorIndexOfGroupPeriodDay);
        final long _tmpGroupPeriodStart;
        _tmpGroupPeriodStart = _cursor.getLong(_cursorIndexOfGroupPeriodStart);
        final long _tmpGroupPeriodEnd;
        _tmpGroupPeriodEnd = _cursor.getLong(_cursorIndexOfGroupPeriodEnd);
        final int _tmpGradeUserCnt;
        _tmpGradeUserCnt = _cursor.getInt(_cursorIndexOfGradeUserCnt);
        final String _tmpTeacherName;
        _tmpTeacherName = _cursor.getString(_cursorIndexOfTeacherName);
        final long _tmpJoinTime;
        _tmpJoinTime = _cursor.getLong(_cursorIndexOfJoinTime);
        _item_1 = new ClassroomData(_tmpGroupId,_tmpGroupName,_tmpGroupComment,_tmpGroupPeriodStatus,_tmpGroupPeriodDay,_tmpGroupPeriodStart,_tmpGroupPeriodEnd,_tmpGradeUserCnt,_tmpTeacherName,_tmpJoinTime);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query happen even when mapping throws; the
      // statement must not be reused after release.
      _cursor.close();
      _statement.release();
    }
  }
}
