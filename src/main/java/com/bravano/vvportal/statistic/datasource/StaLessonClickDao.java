/*
 * Declares the lesson_click operations: insert replacing on a key clash, delete every row, and
 * read all rows unfiltered.
 */
package com.bravano.vvportal.statistic.datasource;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface StaLessonClickDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(StaLessonClick d);

    @Query("DELETE FROM lesson_click")
    void delete();

    @Query("SELECT * FROM lesson_click")
    List<StaLessonClick> findAll();
}
