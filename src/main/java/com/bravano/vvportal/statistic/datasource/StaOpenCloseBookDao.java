/*
 * Room queries on open_close_book: an insert that replaces on conflict, a read of every row, and a
 * delete of every row.
 */
package com.bravano.vvportal.statistic.datasource;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface StaOpenCloseBookDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(StaOpenCloseBook data);

    /**
     * No ORDER BY, so row order is unspecified.
     */
    @Query ("SELECT * FROM open_close_book")
    List<StaOpenCloseBook> findAll();

    @Query ("DELETE FROM open_close_book")
    void delete();
}
