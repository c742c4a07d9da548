/*
 * Carries the single Channel to open, in a final field set at construction.
 */
package com.bravano.vvportal.microlib.event;

import com.bravano.vvportal.entity.Channel;

public class OpenMicroLibCateEvent {

    public final Channel channel;

    public OpenMicroLibCateEvent(Channel channel) {
        this.channel = channel;
    }
}
