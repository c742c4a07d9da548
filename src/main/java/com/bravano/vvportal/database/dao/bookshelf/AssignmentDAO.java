/*
 * Caches the whole assignment list in table assignment, flattening each bean's nested time-limit,
 * finished-bp and bp-limit beans into prefixed columns. update empties the table and inserts one
 * row per bean, so the table mirrors the last list given. query reads all rows and rebuilds the
 * same nested structure, so the column names used in the two methods must stay in step.
 */
package com.bravano.vvportal.database.dao.bookshelf;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.datasource.bean.AppInfoBean;

import java.util.ArrayList;
import java.util.List;

public class AssignmentDAO {
    private static volatile AssignmentDAO instance;

    private AssignmentDAO() {
    }

    public static AssignmentDAO getInstance() {
        if (instance == null) {
            synchronized (AssignmentDAO.class) {
                if (instance == null) {
                    instance = new AssignmentDAO();
                }
            }
        }
        return instance;
    }

    /**
     * 更新 新增 任务列表
     */
    public void update(BookshelfDBMP dbmp, List<AppInfoBean.AssignmentBean> list) {
        // "1=1" deletes every row, so assignments missing from the new list are dropped; an empty
        // list clears the table.
        dbmp.delete("assignment", "1=1", null);

        // Reused for each bean and cleared at the top of the loop so values from one assignment
        // never carry into the next.
        ContentValues cv = new ContentValues();

        for (AppInfoBean.AssignmentBean bean : list) {
            cv.clear();
            cv.put("assignment_id", bean.id);
            cv.put("assignment_name", bean.name);
            cv.put("assignment_action", bean.action);
            cv.put("assignment_type", bean.type);
            cv.put("assignment_cycle", bean.cycle);

            // limitTimeBean, finishedBpBean and limitBpBean must all be non-null, or the loop
            // throws partway and leaves only the beans inserted so far.
            cv.put("assignment_time_status", bean.limitTimeBean.status);
            cv.put("assignment_time_start", bean.limitTimeBean.start);
            cv.put("assignment_time_end", bean.limitTimeBean.end);

            // Finished bp and its frequency share the assignment_bp prefix with the bp limit
            // below; they come from different nested beans.
            cv.put("assignment_bp", bean.finishedBpBean.bp);
            cv.put("assignment_bp_freq", bean.finishedBpBean.freq);

            cv.put("assignment_bp_status", bean.limitBpBean.status);
            cv.put("assignment_bp_limit", bean.limitBpBean.limit);

            cv.put("assignment_desc", bean.assignmentDesc);

            dbmp.insert("assignment", null, cv);
        }
    }

    /**
     * 查询 任务列表
     */
    public List<AppInfoBean.AssignmentBean> query(BookshelfDBMP dbmp) {
        List<AppInfoBean.AssignmentBean> list = new ArrayList<>();
        // No filter or ordering, so the list holds every stored assignment in the order the
        // database returns them.
        Cursor cursor = dbmp.query("assignment", null, null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int assignmentId = cursor.getInt(cursor.getColumnIndex("assignment_id"));
                String assignmentName = cursor.getString(cursor.getColumnIndex("assignment_name"));
                int assignmentAction = cursor.getInt(cursor.getColumnIndex("assignment_action"));
                int assignmentType = cursor.getInt(cursor.getColumnIndex("assignment_type"));
                int assignmentCycle = cursor.getInt(cursor.getColumnIndex("assignment_cycle"));

                int timeStatus = cursor.getInt(cursor.getColumnIndex("assignment_time_status"));
                // Start and end times are read as long, while status, bp and frequency values are
                // read as int.
                long timeStart = cursor.getLong(cursor.getColumnIndex("assignment_time_start"));
                long timeEnd = cursor.getLong(cursor.getColumnIndex("assignment_time_end"));

                int bp = cursor.getInt(cursor.getColumnIndex("assignment_bp"));
                int bpFreq = cursor.getInt(cursor.getColumnIndex("assignment_bp_freq"));

                int bpStatus = cursor.getInt(cursor.getColumnIndex("assignment_bp_status"));
                int bpLimit = cursor.getInt(cursor.getColumnIndex("assignment_bp_limit"));

                String desc = cursor.getString(cursor.getColumnIndex("assignment_desc"));

                // Constructor arguments mirror update's grouping: the basic fields, then the time
                // limit, finished bp and bp limit beans, then the description.
                AppInfoBean.AssignmentBean assignmentBean = new AppInfoBean.AssignmentBean(assignmentId, assignmentName, assignmentAction, assignmentType, assignmentCycle,
                        new AppInfoBean.AssignmentBean.AssignmentLimitTimeBean(timeStatus, timeStart, timeEnd),
                        new AppInfoBean.AssignmentBean.AssignmentFinishedBpBean(bp, bpFreq),
                        new AppInfoBean.AssignmentBean.AssignmentLimitBpBean(bpStatus, bpLimit),
                        desc);
                list.add(assignmentBean);
            }
        }

        // Closed after the loop, including when the table is empty.
        dbmp.closeCursor(cursor);

        return list;
    }
}
