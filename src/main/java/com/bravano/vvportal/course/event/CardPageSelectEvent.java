/*
 * Immutable event holding only the position of a selected card page.
 */
package com.bravano.vvportal.course.event;

public class CardPageSelectEvent {

    public final int position;

    public CardPageSelectEvent(int position) {
        this.position = position;
    }
}
