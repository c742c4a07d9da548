/*
 * Saves CourseCardRecord rows and fetches one by course, user and lesson.
 */
package com.bravano.vvportal.course.datasource.local;

public interface CourseCardRecordDao {

    void insertOne(CourseCardRecord... courseCardRecord);

    CourseCardRecord findById(int courseId, int userId, int lessonId);
}
