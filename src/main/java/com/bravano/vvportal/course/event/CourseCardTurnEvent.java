/*
 * Immutable event carrying a single int position for a card turn.
 */
package com.bravano.vvportal.course.event;

public class CourseCardTurnEvent {

    public final int pos;

    public CourseCardTurnEvent(int pos) {
        this.pos = pos;
    }
}
