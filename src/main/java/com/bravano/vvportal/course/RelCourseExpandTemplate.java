/*
 * Links a template id to a book and classroom pair; the constructor leaves _id at zero.
 */
package com.bravano.vvportal.course;

import androidx.room.PrimaryKey;

public class RelCourseExpandTemplate{

    public int bookId;

    public int classroomId;

    public int templateId;

    public RelCourseExpandTemplate(int bookId, int classroomId, int templateId) {
        this.bookId = bookId;
        this.classroomId = classroomId;
        this.templateId = templateId;
    }

    /**
     * Marked for auto-generation, so the zero left here is for the database to replace with an
     * assigned id.
     */
    @PrimaryKey(autoGenerate = true)
    public int _id;

}
