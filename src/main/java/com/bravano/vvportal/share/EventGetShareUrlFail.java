/*
 * Immutable event holding the integer status code of a failed share-URL fetch.
 */
package com.bravano.vvportal.share;

public class EventGetShareUrlFail {
    public final int statusCode;

    public EventGetShareUrlFail(int statusCode) {
        this.statusCode = statusCode;
    }
}
