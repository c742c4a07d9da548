/*
 * Immutable event carrying a single lesson id for subscribers to act on.
 */
package com.bravano.vvportal.course.event;

public class CourseDetailHighlightEvent {

    public final int lessonId;

    public CourseDetailHighlightEvent(int lessonId) {
        this.lessonId = lessonId;
    }
}
