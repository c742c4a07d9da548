/*
 * Declares the flow_download operations: insert replacing on a key clash, clear the whole table,
 * and read per-book, per-user, per-type size totals recorded before a given time.
 */
package com.bravano.vvportal.statistic.datasource;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface StaFlowDownloadDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(StaFlowDownload d);

    @Query("DELETE FROM flow_download")
    void delete();

    @Query("SELECT *, SUM(bookFileSize) AS size FROM flow_download WHERE actTime < :actTime GROUP BY bookId, userId, flowLogType")
    List<StaFlowDownloadTruple> findAll(long actTime);
}
