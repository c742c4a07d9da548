/*
 * Room DAO for wake_sleep: insert replaces a conflicting row, delete empties the table, and
 * findAll returns every row with no ordering.
 */
package com.bravano.vvportal.statistic.datasource;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface StaWakeSleepDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(StaWakeSleep staCommon);

    @Query("DELETE FROM wake_sleep")
    void delete();

    @Query("SELECT * FROM wake_sleep")
    List<StaWakeSleep> findAll();
}
