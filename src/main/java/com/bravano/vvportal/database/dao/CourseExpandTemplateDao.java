/*
 * Room access contract for course_expand_template rows: a batch insert that replaces conflicting
 * rows, and a lookup by a list of template ids.
 */
package com.bravano.vvportal.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.bravano.vvportal.course.CourseExpandTemplate;

import java.util.List;

@Dao
public interface CourseExpandTemplateDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<CourseExpandTemplate> templateList);

    @Query("SELECT * FROM course_expand_template WHERE templateId in (:templateIds)")
    List<CourseExpandTemplate> findByIds(List<Integer> templateIds);
}
