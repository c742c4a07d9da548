/*
 * Fieldless signal: when CourseContentFragment receives it, it reloads its local data without
 * fetching again.
 */
package com.bravano.vvportal.course.event;

public class CourseContentRemoteEvent {

    public CourseContentRemoteEvent() {
        super();
    }
}
