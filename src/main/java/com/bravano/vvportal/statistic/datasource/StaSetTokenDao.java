/*
 * Declares insert-or-replace, delete-all and read-all access to the set_token table for
 * StaSetToken rows.
 */
package com.bravano.vvportal.statistic.datasource;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface StaSetTokenDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(StaSetToken staSetToken);

    /**
     * Removes every row, with no filter.
     */
    @Query("DELETE FROM set_token")
    void delete();

    @Query("SELECT * FROM set_token")
    List<StaSetToken> findAll();

}
