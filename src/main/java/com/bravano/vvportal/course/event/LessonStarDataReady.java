/*
 * Fieldless event, so subscribers react to its type alone, with no payload.
 */
package com.bravano.vvportal.course.event;

public class LessonStarDataReady {

    public LessonStarDataReady() {
        super();
    }
}
