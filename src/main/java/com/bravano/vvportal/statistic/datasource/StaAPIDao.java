/*
 * Room DAO for the api table: an insert that replaces by id, a delete of all rows, and a read that
 * returns at most one row.
 */
package com.bravano.vvportal.statistic.datasource;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface StaAPIDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(StaAPI api);

    @Query("DELETE FROM api")
    void delete();

    @Query("SELECT * FROM api LIMIT 1")
    StaAPI findAll();
}
