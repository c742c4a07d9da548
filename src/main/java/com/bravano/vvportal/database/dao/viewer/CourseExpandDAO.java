/*
 * Stores per-course card settings (a display flag, a background color and three favourite
 * statuses) in course_expand, one row per course id, through a lazily created singleton whose
 * query and update both work on the ViewerDBMP passed in.
 */
package com.bravano.vvportal.database.dao.viewer;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.database.model.CourseExpand;

public class CourseExpandDAO {

    private static volatile CourseExpandDAO instance;

    private CourseExpandDAO() {
    }

    public static CourseExpandDAO getInstance() {
        if (instance == null) {
            // This is the same double-checked locking as in the other viewer DAOs: the volatile
            // field plus a recheck under the class lock yield a single instance.
            synchronized (CourseExpandDAO.class) {
                if (instance == null) {
                    instance = new CourseExpandDAO();
                }
            }
        }
        return instance;
    }

    public CourseExpand query(ViewerDBMP dbm, int courseId) {
        CourseExpand courseExpand = null;
        Cursor cursor = dbm.query("course_expand", null, "course_id =?", new String[] {String.valueOf(courseId)}, null, null, null);
        if (cursor != null) {
            // Only the first row for the course is read; if none exists the method returns null,
            // so callers must supply their own defaults.
            if (cursor.moveToNext()) {
                int cardDisplay = cursor.getInt(cursor.getColumnIndex("card_display"));
                // The background color is kept as text, unlike the integer status columns read
                // around it.
                String cardBgColor = cursor.getString(cursor.getColumnIndex("card_bg_color"));
                int cardFavStatus = cursor.getInt(cursor.getColumnIndex("card_fav_status"));
                int examFavStatus = cursor.getInt(cursor.getColumnIndex("exam_fav_status"));
                int errFavStatus = cursor.getInt(cursor.getColumnIndex("err_fav_status"));
                courseExpand = new CourseExpand(courseId, cardDisplay, cardBgColor, cardFavStatus, examFavStatus, errFavStatus);
            }
            dbm.closeCursor(cursor);
        }

        return courseExpand;
    }

    public void update(ViewerDBMP dbm, CourseExpand courseExpand) {
        // Deleting before inserting replaces any existing row, so repeated updates never leave two
        // rows for one course_id.
        dbm.delete("course_expand", "course_id =?", new String[] {String.valueOf(courseExpand.courseId)});
        ContentValues contentValues = new ContentValues();
        contentValues.put("course_id", courseExpand.courseId);
        contentValues.put("card_bg_color", courseExpand.cardBgColor);
        contentValues.put("card_display", courseExpand.cardDisplay);
        contentValues.put("card_fav_status", courseExpand.cardFavStatus);
        contentValues.put("exam_fav_status", courseExpand.examFavStatus);
        contentValues.put("err_fav_status", courseExpand.errFavStatus);
        dbm.insert("course_expand", null, contentValues);
    }
}
