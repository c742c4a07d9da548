/*
 * Room contract for first_wake_sleep: upsert one record, remove every row, and list all rows.
 */
package com.bravano.vvportal.statistic.datasource;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface StaFirstWakeSleepDao {
    /**
     * REPLACE overwrites an existing row with the same primary key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(StaFirstWakeSleep record);

    @Query("DELETE FROM first_wake_sleep")
    void delete();

    @Query("SELECT * FROM first_wake_sleep")
    List<StaFirstWakeSleep> findAll();
}
