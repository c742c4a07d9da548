/*
 * Declares access to the hls_data table: insert replaces a row with the same id, clear deletes
 * every row, and findData returns at most one row.
 */
package com.bravano.vvportal.multimedia.datasource.local;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface HLSDataDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(HLSData hlsData);

    @Query("DELETE FROM hls_data WHERE 1 = 1")
    void clear();

    @Query("SELECT * FROM hls_data LIMIT 1")
    HLSData findData();
}
