/*
 * Reports whether a hot-word request succeeded; the statusCode passed in is kept only in a private
 * field.
 */
package com.bravano.vvportal.microlib.event;

public class MicroLibHotWordEvent {
    public boolean success;
    private int statusCode;

    public MicroLibHotWordEvent(boolean success, int statusCode) {
        this.success = success;
        this.statusCode = statusCode;
    }
}
