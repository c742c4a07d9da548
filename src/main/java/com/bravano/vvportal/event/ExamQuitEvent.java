/*
 * Holds no fields, so its class identity is its entire content.
 */
package com.bravano.vvportal.event;

public class ExamQuitEvent {

    public ExamQuitEvent() {
        super();
    }
}
