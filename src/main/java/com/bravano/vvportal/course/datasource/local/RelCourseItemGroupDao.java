/*
 * Declares bulk insert and per-group deletion for item-to-group links.
 */
package com.bravano.vvportal.course.datasource.local;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface RelCourseItemGroupDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<RelCourseItemGroup> relCourseItemGroupList);

    /**
     * Removes every link of one group in one library, whatever the item; matching no rows is not
     * an error.
     */
    @Query("DELETE FROM rel_course_item_group WHERE " + "groupId = :groupId" + " AND " + "libraryId = :libraryId")
    void deleteById(int groupId, int libraryId);
}
