/*
 * Immutable event pairing a card page state with the position of the page it describes.
 */
package com.bravano.vvportal.course.event;

import com.bravano.vvportal.course.CardPageState;

public class PageStateChangeEvent {

    public final CardPageState state;
    public final int position;

    public PageStateChangeEvent(CardPageState state, int position) {
        this.state = state;
        this.position = position;
    }
}
