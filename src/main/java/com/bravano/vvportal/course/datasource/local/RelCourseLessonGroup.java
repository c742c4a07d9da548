/*
 * Room entity linking a lesson of a book to a group in a library, in rel_course_lesson_group.
 */
package com.bravano.vvportal.course.datasource.local;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "rel_course_lesson_group")
public class RelCourseLessonGroup {

    /**
     * Left at 0 by the constructor; it becomes NULL on insert so SQLite assigns the id.
     */
    @PrimaryKey(autoGenerate = true)
    public int _id;

    public int bookId, lessonId, groupId, libraryId;

    public RelCourseLessonGroup(int bookId, int lessonId, int groupId, int libraryId) {
        this.bookId = bookId;
        this.lessonId = lessonId;
        this.groupId = groupId;
        this.libraryId = libraryId;
    }
}
