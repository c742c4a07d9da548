/*
 * Empty marker event whose type alone signals a completed share.
 */
package com.bravano.vvportal.share;

public class EventShareSuccess {
    public EventShareSuccess() {
    }
}
