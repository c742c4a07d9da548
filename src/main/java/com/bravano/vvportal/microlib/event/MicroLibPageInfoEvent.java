/*
 * Carries the success of a page info request and an optional result list. The one-argument
 * constructor leaves result null. The two-argument constructor chains to it and then stores the
 * list as given.
 */
package com.bravano.vvportal.microlib.event;

import com.bravano.vvportal.microlib.bean.MicroLibPageInfo;

import java.util.List;

public class MicroLibPageInfoEvent {
    public boolean success;
    public List<MicroLibPageInfo> result;

    public MicroLibPageInfoEvent(boolean success) {
        this.success = success;
    }

    public MicroLibPageInfoEvent(boolean success, List<MicroLibPageInfo> result) {
        this(success);
        this.result = result;
    }
}
