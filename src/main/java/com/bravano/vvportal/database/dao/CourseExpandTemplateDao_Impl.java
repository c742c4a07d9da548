/*
 * Implements the template contract on a RoomDatabase. insert sends a whole list through one INSERT
 * OR REPLACE adapter inside a transaction, so a failure rolls back every row of the batch.
 * findByIds assembles its IN clause with one placeholder per id, binds the ids in order and
 * converts each row into a CourseExpandTemplate. The query has no ORDER BY, so rows come back in
 * whatever order SQLite yields, and callers that need templateOrder sequence must sort the list
 * themselves.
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

import com.bravano.vvportal.course.CourseExpandTemplate;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CourseExpandTemplateDao_Impl implements CourseExpandTemplateDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CourseExpandTemplate> __insertionAdapterOfCourseExpandTemplate;

  public CourseExpandTemplateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCourseExpandTemplate = new EntityInsertionAdapter<CourseExpandTemplate>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `course_expand_template` (`courseId`,`templateId`,`templateName`,`templateOrder`,`templateDisplay`,`templateType`,`templateContent`,`url`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CourseExpandTemplate value) {
        stmt.bindLong(1, value.courseId);
        stmt.bindLong(2, value.templateId);
        if (value.templateName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.templateName);
        }
        stmt.bindLong(4, value.templateOrder);
        stmt.bindLong(5, value.templateDisplay);
        stmt.bindLong(6, value.templateType);
        if (value.templateContent == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.templateContent);
        }
        if (value.url == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.url);
        }
      }
    };
  }

  @Override
  public void insert(List<CourseExpandTemplate> templateList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows share one transaction; an exception skips setTransactionSuccessful, and
      // endTransaction then undoes the partial batch.
      __insertionAdapterOfCourseExpandTemplate.insert(templateList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<CourseExpandTemplate> findByIds(List<Integer> templateIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM course_expand_template WHERE templateId in (");
    final int _inputSize = templateIds.size();
    // For templateIds [12, 15, 20] this yields in (?,?,?) and _argCount becomes 3. An empty list
    // leaves in (), which returns no rows.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    // This pooled statement is sized to the placeholder count and is returned to the pool in the
    // finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Integer _item : templateIds) {
      // Null ids bind as NULL, which templateId in (...) never matches, so they only take up a
      // parameter slot.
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
      // Each column is resolved once by name before iterating; a missing column throws
      // IllegalArgumentException.
      final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseId");
      final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateId");
      final int _cursorIndexOfTemplateName = CursorUtil.getColumnIndexOrThrow(_cursor, "templateName");
      final int _cursorIndexOfTemplateOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "templateOrder");
      final int _cursorIndexOfTemplateDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "templateDisplay");
      final int _cursorIndexOfTemplateType = CursorUtil.getColumnIndexOrThrow(_cursor, "templateType");
      final int _cursorIndexOfTemplateContent = CursorUtil.getColumnIndexOrThrow(_cursor, "templateContent");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      // The list is presized from the cursor count; no rows gives an empty list, never null.
      final List<CourseExpandTemplate> _result = new ArrayList<CourseExpandTemplate>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CourseExpandTemplate _item_1;
        final int _tmpCourseId;
        _tmpCourseId = _cursor.getInt(_cursorIndexOfCourseId);
        final int _tmpTemplateId;
        _tmpTemplateId = _cursor.getInt(_cursorIndexOfTemplateId);
        final String _tmpTemplateName;
        _tmpTemplateName = _cursor.getString(_cursorIndexOfTemplateName);
        final int _tmpTemplateOrder;
        _tmpTemplateOrder = _cursor.getInt(_cursorIndexOfTemplateOrder);
        final int _tmpTemplateDisplay;
        _tmpTemplateDisplay = _cursor.getInt(_cursorIndexOfTemplateDisplay);
        final int _tmpTemplateType;
        _tmpTemplateType = _cursor.getInt(_cursorIndexOfTemplateType);
        final String _tmpTemplateContent;
        _tmpTemplateContent = _cursor.getString(_cursorIndexOfTemplateContent);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        // String columns that are NULL in the table come back as null, while integer columns are
        // read with getInt.
        _item_1 = new CourseExpandTemplate(_tmpCourseId,_tmpTemplateId,_tmpTemplateName,_tmpTemplateOrder,_tmpTemplateDisplay,_tmpTemplateType,_tmpTemplateContent,_tmpUrl);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // Cleanup runs even if mapping a row throws, and the statement is unusable once released.
      _cursor.close();
      _statement.release();
    }
  }
}
