/*
 * Room contract for the click_link table: upsert one record, clear the table, and read every row
 * back.
 */
package com.bravano.vvportal.statistic.datasource;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface StaClickLinkDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(StaClickLink record);

    @Query("DELETE FROM click_link")
    void delete();

    @Query("SELECT * FROM click_link")
    List<StaClickLink> findAll();
}
