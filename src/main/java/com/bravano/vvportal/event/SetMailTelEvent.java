/*
 * Holds no data, and the class type itself is the content.
 */
package com.bravano.vvportal.event;

public class SetMailTelEvent {

    public SetMailTelEvent() {
        super();
    }
}
