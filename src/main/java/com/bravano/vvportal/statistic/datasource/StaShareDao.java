/*
 * Declares access to the share table: insert one StaShare, replacing any conflicting row, delete
 * every row, and read every row.
 */
package com.bravano.vvportal.statistic.datasource;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface StaShareDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(StaShare staShare);

    @Query("DELETE FROM share")
    void delete();

    @Query("SELECT * FROM share")
    List<StaShare> findAll();

}
