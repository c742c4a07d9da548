/*
 * Loads and replaces a course's template list in the course_template table through static methods,
 * with no instance state. Reading returns only displayed templates, sorted by template_order.
 * Writing clears every template of the course and inserts the new set, with the delete and all
 * inserts inside one transaction.
 */
package com.bravano.vvportal.database.dao.viewer;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.course.CourseTemplate;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;

import java.util.ArrayList;
import java.util.List;

public class CourseTemplateDAO {
    public static List<CourseTemplate> query(ViewerDBMP dbm, int courseId) {
        // The returned list is never null; a course with no displayed templates, or a null cursor,
        // gives an empty list.
        List<CourseTemplate> oriList = new ArrayList<>();
        // only templates marked as displayed (template_display = 1)
        Cursor cursor = dbm.query("course_template", null, "course_id =? AND template_display =?", new String[]{String.valueOf(courseId), String.valueOf(1)}, null, null, "template_order");
        if (cursor != null) {
            // Rows arrive in ascending template_order because of the orderBy argument, so the list
            // keeps display order.
            while (cursor.moveToNext()) {
                int templateId = cursor.getInt(cursor.getColumnIndex("template_id"));
                String templateName = cursor.getString(cursor.getColumnIndex("template_name"));
                int templateOrder = cursor.getInt(cursor.getColumnIndex("template_order"));
                int templateDisplay = cursor.getInt(cursor.getColumnIndex("template_display"));
                int templateType = cursor.getInt(cursor.getColumnIndex("template_type"));
                String templateContent = cursor.getString(cursor.getColumnIndex("template_content"));
                CourseTemplate courseTemplate = new CourseTemplate(courseId, templateId, templateName, templateOrder, templateDisplay, templateType, templateContent);
                oriList.add(courseTemplate);
            }
        }
        dbm.closeCursor(cursor);
        return oriList;
    }

    public static void delAndInsert(ViewerDBMP dbm, int courseId, List<CourseTemplate> courseTemplateList) {
        // A null list leaves the table untouched, whereas an empty list deletes every template of
        // the course and inserts none.
        if (courseTemplateList != null) {
            ContentValues cv = new ContentValues();
            dbm.transactionBegin();
            dbm.delete("course_template", "course_id =?", new String[]{String.valueOf(courseId)});
            for (CourseTemplate courseTemplate : courseTemplateList) {
                // One ContentValues object is reused and cleared first, so each insert starts from
                // an empty set.
                cv.clear();
                // Each row's course_id comes from the template itself, not from the courseId
                // argument used for the delete.
                cv.put("course_id", courseTemplate.courseId);
                cv.put("template_id", courseTemplate.templateId);
                cv.put("template_name", courseTemplate.templateName);
                cv.put("template_order", courseTemplate.templateOrder);
                cv.put("template_display", courseTemplate.templateDisplay);
                cv.put("template_type", courseTemplate.templateType);
                cv.put("template_content", courseTemplate.templateContent);
                dbm.insert("course_template", "course_id", cv);

            }
            dbm.transactionSuccessful();
            dbm.transactionEnd();
        }
    }
}
