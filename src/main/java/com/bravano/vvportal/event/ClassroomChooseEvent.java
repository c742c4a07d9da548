/*
 * Wraps a single CourseContentEvent in a public, reassignable field without copying or inspecting
 * it.
 */
package com.bravano.vvportal.event;

import com.bravano.vvportal.course.event.CourseContentEvent;

public class ClassroomChooseEvent {
    public CourseContentEvent event;

    public ClassroomChooseEvent(CourseContentEvent event) {
        this.event = event;
    }
}
