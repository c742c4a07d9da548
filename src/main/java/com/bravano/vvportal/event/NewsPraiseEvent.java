/*
 * Carries one integer series id in a public, mutable field.
 */
package com.bravano.vvportal.event;

public class NewsPraiseEvent {

    public int seriesId;

    public NewsPraiseEvent(int seriesId) {
        this.seriesId = seriesId;
    }
}
