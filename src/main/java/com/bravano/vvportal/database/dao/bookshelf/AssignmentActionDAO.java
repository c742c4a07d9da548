/*
 * Keeps one progress record per assignment and user pair in table assignment_action. update
 * replaces the pair's record by deleting and then inserting it. query returns the stored record,
 * or a fresh one with zero counts stamped with the current time, so callers never receive null.
 */
package com.bravano.vvportal.database.dao.bookshelf;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.model.AssignmentAction;

public class AssignmentActionDAO {
    private static volatile AssignmentActionDAO instance;

    private AssignmentActionDAO() {
    }

    public static AssignmentActionDAO getInstance() {
        if (instance == null) {
            synchronized (AssignmentActionDAO.class) {
                if (instance == null) {
                    instance = new AssignmentActionDAO();
                }
            }
        }
        return instance;
    }

    /**
     * 新增更新任务动作
     */
    public void update(BookshelfDBMP dbmp, AssignmentAction action) {
        // Deleting the pair's row before inserting keeps at most one row per assignment and user
        // through this method.
        dbmp.delete("assignment_action", "assignment_id =? AND user_id =?", new String[]{String.valueOf(action.assignmentId), String.valueOf(action.userId)});

        ContentValues cv = new ContentValues();
        cv.put("assignment_id", action.assignmentId);
        cv.put("action_time", action.time);
        cv.put("action_count", action.count);
        cv.put("action_time_last", action.timeLast);
        cv.put("action_time_last_count", action.timeLastCount);
        cv.put("action_point_last", action.pointLast);
        cv.put("user_id", action.userId);

        dbmp.insert("assignment_action", null, cv);
    }

    /**
     * 根据 assignment id 获取 查询任务动作
     */
    public AssignmentAction query(BookshelfDBMP dbmp, int id, int userId) {
        Cursor cursor = dbmp.query("assignment_action", null, "assignment_id =? AND user_id =?", new String[]{String.valueOf(id), String.valueOf(userId)}, null, null, null, null);

        AssignmentAction assignmentAction = null;

        if (cursor != null && cursor.moveToNext()) {
            // Columns are read into locals because the AssignmentAction constructor takes them in
            // a different order: id, count, last time, last-time count, last point, time, user.
            int action_count = cursor.getInt(cursor.getColumnIndex("action_count"));
            long action_time_last = cursor.getLong(cursor.getColumnIndex("action_time_last"));
            int action_time_last_count = cursor.getInt(cursor.getColumnIndex("action_time_last_count"));
            int action_point_last = cursor.getInt(cursor.getColumnIndex("action_point_last"));
            long action_time = cursor.getLong(cursor.getColumnIndex("action_time"));

            // Only the first matching row is used; any further rows for the pair are ignored.
            assignmentAction = new AssignmentAction(id, action_count, action_time_last, action_time_last_count, action_point_last, action_time, userId);
        }

        dbmp.closeCursor(cursor);
        // When no row exists the default has count, last time, last-time count and last point all
        // 0 and action time set to now; it is not written to the table until update is called.
        if (assignmentAction == null) {
            assignmentAction = new AssignmentAction(id, 0, 0, 0, 0, System.currentTimeMillis(), userId);
        }
        return assignmentAction;
    }
}
