/*
 * Declares access to the view_detail table: insert one StaViewDetail, replacing any conflicting
 * row, delete all rows, and list all rows.
 */
package com.bravano.vvportal.statistic.datasource;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface StaViewDetailDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(StaViewDetail staViewDetail);

    /**
     * Clears the whole table; no filter.
     */
    @Query("DELETE FROM view_detail")
    void delete();

    @Query("SELECT * FROM view_detail")
    List<StaViewDetail> findAll();

}
