/*
 * Reports the result of a page data load. The constructor sets only success and a private
 * statusCode. microLibBookExtend and channelList start null and are filled in afterwards, so a
 * receiver has to allow for null.
 */
package com.bravano.vvportal.microlib.event;

import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.entity.MicroLibBookExtend;

import java.util.List;

public class MicroLibPageDataEvent {
    public MicroLibBookExtend microLibBookExtend;
    public List<Channel> channelList;
    public boolean success;

    private int statusCode;

    public MicroLibPageDataEvent(boolean success, int statusCode) {
        this.success = success;
        this.statusCode = statusCode;
    }
}
