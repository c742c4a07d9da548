/*
 * Room access contract for class-to-book link rows: a batch insert that replaces conflicting rows,
 * a list of one class's links, and deletion of links for several classes.
 */
package com.bravano.vvportal.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.bravano.vvportal.entity.RelClassBook;

import java.util.List;

@Dao
public interface RelClassBookDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<RelClassBook> relClassBookList);

    @Query("SELECT * FROM rel_class_book WHERE classId = :classId")
    List<RelClassBook> findById(int classId);

    /**
     * An empty list deletes nothing.
     */
    @Query("DELETE FROM rel_class_book WHERE classId in (:classIds)")
    void clearByClassId(List<Integer> classIds);
}
