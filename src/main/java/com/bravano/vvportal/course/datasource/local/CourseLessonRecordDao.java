/*
 * Saves CourseLessonRecord rows and fetches one by course and user.
 */
package com.bravano.vvportal.course.datasource.local;

public interface CourseLessonRecordDao {

    void insertOne(CourseLessonRecord... courseLessonRecord);

    CourseLessonRecord findById(int courseId, int userId);
}
