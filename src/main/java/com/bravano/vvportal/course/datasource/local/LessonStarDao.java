/*
 * Declares how lesson_star rows are written and read; Room supplies the implementation.
 */
package com.bravano.vvportal.course.datasource.local;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface LessonStarDao {

    /**
     * Replaces any row with the same five key ids, so resaving a lesson updates its starCount.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<LessonStar> starEntityList);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(LessonStar... starEntity);

    /**
     * Returns every star row of a user in one book, across all exams, libraries and lessons.
     */
    @Query("SELECT * FROM lesson_star WHERE " +
            "bookId = :bookId" + " AND " + "userId = :userId")
    List<LessonStar> findById(int bookId, int userId);
}
