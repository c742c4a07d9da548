/*
 * Room data access for course_api_time: a replace-on-conflict insert and a lookup by book, user
 * and api id.
 */
package com.bravano.vvportal.course.datasource.local;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface CourseAPIDao {

    /**
     * apiId is the primary key, so a new row with the same apiId overwrites the old one whatever
     * its user or book.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(CourseAPITime courseAPITime);

    @Query("SELECT * FROM course_api_time WHERE bookId=:bookId AND userId=:userId AND apiId=:apiId")
    CourseAPITime findById(int bookId, int userId, int apiId);
}
