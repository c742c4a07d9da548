/*
 * Room DAO for add_shelf: an insert that replaces a row with the same key, a delete of every row,
 * and a read of all rows.
 */
package com.bravano.vvportal.statistic.datasource;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface StaAddShelfDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(StaAddShelf detail);

    @Query("DELETE FROM add_shelf")
    void delete();

    @Query("SELECT * FROM add_shelf")
    List<StaAddShelf> findAll();

}
