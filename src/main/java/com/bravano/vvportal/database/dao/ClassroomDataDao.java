/*
 * Room access contract for the classroom_data table: batch-writes classroom groups and fetches
 * those in a set of group ids.
 */
package com.bravano.vvportal.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.bravano.vvportal.entity.ClassroomData;

import java.util.List;

@Dao
public interface ClassroomDataDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<ClassroomData> classroomDataList);

    /**
     * Results come back with the newest joinTime first.
     */
    @Query("SELECT * FROM classroom_data WHERE groupId in (:groupIds) ORDER BY joinTime DESC")
    List<ClassroomData> findByIds(List<Integer> groupIds);
}
