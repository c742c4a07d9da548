/*
 * Room data access for saved cards in course_card_collect, scoped by user and book: bulk
 * replace-insert, delete, single lookup, newest-first listing and a row count.
 */
package com.bravano.vvportal.course.datasource.local;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface CourseCardCollectDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<CourseCardCollect> cardCollectList);

    /**
     * Matches userId as well, so a collectId belonging to another user is not deleted.
     */
    @Query("DELETE FROM course_card_collect WHERE collectId = :collectId AND userId = :userId")
    void deleteById(int collectId, int userId);

    /**
     * Returns one row or null; if several rows match, only the first one comes back.
     */
    @Query("SELECT * FROM course_card_collect WHERE bookId = :bookId AND userId = :userId AND libraryId = :libraryId AND itemId = :itemId")
    CourseCardCollect findById(int bookId, int userId, int libraryId, int itemId);

    @Query("SELECT * FROM course_card_collect WHERE bookId = :bookId AND userId = :userId ORDER BY time DESC")
    List<CourseCardCollect> findAllById(int bookId, int userId);

    @Query("SELECT count(*) FROM course_card_collect WHERE bookId = :bookId AND userId = :userId")
    int getCount(int bookId, int userId);
}
