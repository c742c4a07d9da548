/*
 * Room contract for the click_video table: upsert one record, clear the table, and read every row
 * back.
 */
package com.bravano.vvportal.statistic.datasource;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface StaClickVideoDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(StaClickVideo record);

    @Query("DELETE FROM click_video")
    void delete();

    @Query("SELECT * FROM click_video")
    List<StaClickVideo> findAll();
}
