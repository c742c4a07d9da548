/*
 * Has no fields, so only its class identity matters.
 */
package com.bravano.vvportal.event;

public class RebateRecordEvent {

    public RebateRecordEvent() {
        super();
    }
}
