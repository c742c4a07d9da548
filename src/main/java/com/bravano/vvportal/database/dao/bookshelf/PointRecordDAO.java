/*
 * Keeps a flat local table of points earned per assignment and user in point_record. insert
 * appends rows without checking for existing ones, so callers clear them first with delAll or
 * delByAssignmentId when replacing data. query returns every row with no ordering clause.
 */
package com.bravano.vvportal.database.dao.bookshelf;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.model.PointRecord;

import java.util.ArrayList;
import java.util.List;

public class PointRecordDAO {

    private volatile static PointRecordDAO instance;
    private PointRecordDAO() {
    }
    public static PointRecordDAO getInstance() {
        if (instance == null) {
            synchronized (PointRecordDAO.class) {
                if (instance == null) {
                    instance = new PointRecordDAO();
                }
            }
        }
        return instance;
    }

    public void delAll(BookshelfDBMP dbmp) {
        // "1=1" matches every row, so this empties the table.
        dbmp.delete("point_record", "1=1", null);
    }

    public void delByAssignmentId(BookshelfDBMP dbmp, int assignmentId) {
        dbmp.delete("point_record", "assignment_id =?", new String[]{String.valueOf(assignmentId)});
    }

    public void insert(BookshelfDBMP dbmp, List<PointRecord> list) {
        ContentValues values = new ContentValues();
        for (PointRecord pr : list) {
            values.clear();
            values.put("assignment_id", pr.assignmentId);
            values.put("user_id", pr.userId);
            // The point column is filled from assignmentBp.
            values.put("point", pr.assignmentBp);
            dbmp.insert("point_record", null, values);
        }
    }

    public List<PointRecord> query(BookshelfDBMP dbmp) {
        List<PointRecord> list = new ArrayList<>();
        Cursor cursor = dbmp.query("point_record", null, null, null, null, null, null);
        if (null != cursor) {
            while (cursor.moveToNext()) {
                int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                int point = cursor.getInt(cursor.getColumnIndex("point"));
                int assignmentId = cursor.getInt(cursor.getColumnIndex("assignment_id"));
                // The constructor takes userId, point and assignmentId, in an order different from
                // the column reads of the insert method.
                PointRecord pr = new PointRecord(userId, point, assignmentId);
                list.add(pr);
            }
        }

        dbmp.closeCursor(cursor);
        return list;
    }
}
