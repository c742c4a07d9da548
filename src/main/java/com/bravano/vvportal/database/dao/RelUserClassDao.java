/*
 * Declares Room queries for rel_user_class, which links users to classrooms; inserts skip
 * conflicting rows, and rows are cleared or listed by user id.
 */
package com.bravano.vvportal.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.bravano.vvportal.entity.RelUserClass;

import java.util.List;

@Dao
public interface RelUserClassDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertAll(List<RelUserClass> list);

    @Query("DELETE FROM rel_user_class WHERE userId = :user")
    void clearByUserId(int user);

    @Query("SELECT * FROM rel_user_class WHERE userId = :userId")
    List<RelUserClass> findById(int userId);

}
