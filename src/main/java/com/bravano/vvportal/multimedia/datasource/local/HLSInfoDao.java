/*
 * Declares access to hls_info: a batch insert replacing rows with matching ids, a delete of every
 * row, and an unordered read of all rows.
 */
package com.bravano.vvportal.multimedia.datasource.local;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import static androidx.room.OnConflictStrategy.REPLACE;

@Dao
public interface  HLSInfoDao {

    @Insert(onConflict = REPLACE)
    void insert(List<HLSInfo> hlsInfos);

    @Query("DELETE FROM hls_info WHERE 1 = 1")
    void clear();

    @Query("SELECT * FROM hls_info")
    List<HLSInfo> findData();
}
