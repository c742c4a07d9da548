/*
 * Room access contract for the classroom_book table: batch-writes books and reads them back by id
 * within one company.
 */
package com.bravano.vvportal.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.bravano.vvportal.entity.ClassroomBook;

import java.util.List;

@Dao
public interface ClassroomBookDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<ClassroomBook> classroomBookList);


    /**
     * Returns a list, which is empty when no row matches both keys.
     */
    @Query("SELECT * FROM classroom_book WHERE id = :id AND companyId = :companyId")
    List<ClassroomBook> findById(int id, int companyId);

}
