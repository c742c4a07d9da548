/*
 * Holds one final boolean, isContinue, supplied at construction.
 */
package com.bravano.vvportal.event;

public class CourseCardRecordEvent {

    public final boolean isContinue;

    public CourseCardRecordEvent(boolean isContinue) {
        this.isContinue = isContinue;
    }
}
