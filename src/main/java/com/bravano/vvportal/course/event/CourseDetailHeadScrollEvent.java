/*
 * Immutable event whose single flag tells subscribers the scroll direction.
 */
package com.bravano.vvportal.course.event;

public class CourseDetailHeadScrollEvent {

    // true 内容向上滚动
    public final boolean up;

    public CourseDetailHeadScrollEvent(boolean up) {
        this.up = up;
    }
}
