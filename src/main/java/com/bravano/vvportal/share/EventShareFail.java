/*
 * Empty marker event whose type alone signals a failed share.
 */
package com.bravano.vvportal.share;

public class EventShareFail {
    public EventShareFail() {
    }
}
