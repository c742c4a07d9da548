/*
 * Room access contract for per-book, per-classroom refresh timestamps: record one, wipe all
 * entries or one book's entries, and look one up.
 */
package com.bravano.vvportal.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.bravano.vvportal.course.CourseTemplateRefreshTime;

@Dao
public interface CourseTemplateRefreshTimeDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(CourseTemplateRefreshTime refreshTime);

    @Query("DELETE FROM course_template_refresh_time")
    void clearAll();

    /**
     * Removes the entry for this book in every classroom.
     */
    @Query("DELETE FROM course_template_refresh_time WHERE bookId = :bookId")
    void clearByBookId(int bookId);

    /**
     * Returns null when no row matches the pair.
     */
    @Query("SELECT * FROM course_template_refresh_time WHERE bookId = :bookId AND classroomId = :classroomId")
    CourseTemplateRefreshTime findById(int bookId, int classroomId);
}
