/*
 * Carries no data, so its class type is all it conveys.
 */
package com.bravano.vvportal.event;

public class CanvasserSuccessEvent {

    public CanvasserSuccessEvent() {
        super();
    }
}
