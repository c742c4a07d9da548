/*
 * Immutable event carrying a unit index and a lesson index, both fixed once at construction.
 */
package com.bravano.vvportal.course.event;

public class CourseSelectChangeEvent {

    public final int unitIndex;
    public final int lessonIndex;

    public CourseSelectChangeEvent(int unitIndex, int lessonIndex) {
        this.unitIndex = unitIndex;
        this.lessonIndex = lessonIndex;
    }
}
