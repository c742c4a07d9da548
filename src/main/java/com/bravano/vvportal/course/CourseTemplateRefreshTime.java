/*
 * Plain holder pairing a book and classroom with a time value, set once by the constructor.
 */
package com.bravano.vvportal.course;

public class CourseTemplateRefreshTime {

    public int bookId;

    public int classroomId;

    public long time;

    public CourseTemplateRefreshTime(int bookId, int classroomId, long time) {
        this.bookId = bookId;
        this.classroomId = classroomId;
        this.time = time;
    }

}
