/*
 * Room DAO for bookmark: an insert that replaces on key conflict, a delete of every row, and a
 * read returning all rows.
 */
package com.bravano.vvportal.statistic.datasource;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface StaBookmarkDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(StaBookmark detail);

    @Query("DELETE FROM bookmark")
    void delete();

    @Query("SELECT * FROM bookmark")
    List<StaBookmark> findAll();

}
