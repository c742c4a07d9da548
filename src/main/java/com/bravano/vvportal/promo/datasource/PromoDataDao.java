/*
 * Declares the promo_data operations, each keyed by appId and baseUrl: store a row with REPLACE,
 * delete that key's row, or fetch it, getting null when there is none.
 */
package com.bravano.vvportal.promo.datasource;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface PromoDataDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(PromoData promoData);

    @Query("DELETE FROM promo_data WHERE appId = :appId AND baseUrl = :baseUrl")
    void deleteAll(int appId, String baseUrl);

    @Query("SELECT * FROM promo_data WHERE appId = :appId AND baseUrl = :baseUrl")
    PromoData findByIdAndUrl(int appId, String baseUrl);

}
