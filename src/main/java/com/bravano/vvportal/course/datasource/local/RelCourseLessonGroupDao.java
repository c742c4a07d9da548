/*
 * Declares insert, lookup and deletion of lesson-to-group links keyed by book and lesson.
 */
package com.bravano.vvportal.course.datasource.local;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface RelCourseLessonGroupDao {

    /**
     * With auto-assigned ids, REPLACE only clashes when an existing _id is passed back in.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(RelCourseLessonGroup... relCourseLessonGroup);

    /**
     * Returns all group links of one lesson in one book; the list is empty when there are none.
     */
    @Query("SELECT * FROM rel_course_lesson_group WHERE " +
            "bookId = :bookId" + " AND " +
            "lessonId = :lessonId")
    List<RelCourseLessonGroup> findById(int bookId, int lessonId);

    /**
     * Removes every link of that lesson, whatever its group or library.
     */
    @Query("DELETE FROM rel_course_lesson_group WHERE " + "bookId = :bookId" + " AND " + "lessonId = :lessonId")
    void deleteById(int bookId, int lessonId);
}
