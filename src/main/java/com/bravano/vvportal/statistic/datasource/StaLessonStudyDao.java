/*
 * Room access to the lesson_study table: an insert that replaces on conflict, a full clear, the
 * distinct tid values, and one row per tid chosen by actTime.
 */
package com.bravano.vvportal.statistic.datasource;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface StaLessonStudyDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(StaLessonStudy data);

    @Query ("DELETE FROM lesson_study")
    void delete();

    @Query ("SELECT tid FROM lesson_study GROUP BY tid")
    List<String> findTidList();

    /**
     * Sorts by actTime descending, so the row with the largest value comes back, or null if no row
     * has this tid.
     */
    @Query ("SELECT * FROM lesson_study WHERE tid = :tid ORDER BY actTime DESC LIMIT 1")
    StaLessonStudy findLatByTid(String tid);

    @Query ("SELECT * FROM lesson_study WHERE tid = :tid ORDER BY actTime LIMIT 1")
    StaLessonStudy findFatByTid(String tid);
}
