/*
 * Room DAO for click_audio: an insert that replaces on key conflict, a delete of every row, and a
 * read of all rows into a list.
 */
package com.bravano.vvportal.statistic.datasource;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface StaClickAudioDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(StaClickAudio detail);

    @Query("DELETE FROM click_audio")
    void delete();

    @Query("SELECT * FROM click_audio")
    List<StaClickAudio> findAll();
}
