/*
 * Room queries on micro_lib_search: an insert that replaces on conflict, a read of every row, and
 * a delete of every row.
 */
package com.bravano.vvportal.statistic.datasource;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface StaMicroLibSearchDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(StaMicroLibSearch data);

    /**
     * No ORDER BY, so row order is unspecified.
     */
    @Query ("SELECT * FROM micro_lib_search")
    List<StaMicroLibSearch> findAll();

    @Query ("DELETE FROM micro_lib_search")
    void delete();
}
