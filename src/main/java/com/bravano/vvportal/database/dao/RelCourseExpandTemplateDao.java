/*
 * Declares the Room queries for the table that links a book and classroom pair to template ids: an
 * insert that replaces on conflict, a delete for one pair, and a lookup of that pair's template
 * ids.
 */
package com.bravano.vvportal.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.bravano.vvportal.course.RelCourseExpandTemplate;

import java.util.List;

import static androidx.room.OnConflictStrategy.REPLACE;

@Dao
public interface RelCourseExpandTemplateDao {

    @Insert(onConflict = REPLACE)
    void insert(List<RelCourseExpandTemplate> relExpandTplList);

    @Query("DELETE FROM rel_course_expand_template WHERE bookId = :bookId AND classroomId = :classroomId")
    void clearByClassBook(int bookId, int classroomId);

    @Query("SELECT templateId FROM rel_course_expand_template WHERE bookId = :bookId AND classroomId = :classroomId")
    List<Integer> findTemplateList(int bookId, int classroomId);

}
