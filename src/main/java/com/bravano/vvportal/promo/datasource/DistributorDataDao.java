/*
 * Declares the distributor_data operations, each addressed by one appId and baseUrl pair: store a
 * row, delete it, or read it back.
 */
package com.bravano.vvportal.promo.datasource;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface DistributorDataDao {
    /**
     * REPLACE means storing a row whose key already exists overwrites that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(DistributorData distributorData);

    @Query("DELETE FROM distributor_data WHERE appId = :appId AND baseUrl = :baseUrl")
    void deleteAll(int appId, String baseUrl);

    @Query("SELECT * FROM distributor_data WHERE appId = :appId AND baseUrl = :baseUrl")
    DistributorData findByIdAndUrl(int appId, String baseUrl);
}
