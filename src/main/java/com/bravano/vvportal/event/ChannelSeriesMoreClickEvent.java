/*
 * Holds a Channel that can be reassigned, plus a final isCourse flag set once by the constructor.
 */
package com.bravano.vvportal.event;

import com.bravano.vvportal.entity.Channel;

public class ChannelSeriesMoreClickEvent {

    public Channel channel;
    public final boolean isCourse;

    public ChannelSeriesMoreClickEvent(Channel channel, boolean isCourse) {
        this.channel = channel;
        this.isCourse = isCourse;
    }
}
