/*
 * Reports the result of a group detail load. success and statusCode are fixed at construction.
 * microLibGroup and totalPage are public fields left null and 0 until assigned afterwards.
 */
package com.bravano.vvportal.microlib.event;

import com.bravano.vvportal.microlib.bean.MicroLibGroup;

public class MicroLibGroupDetailEvent {
    public MicroLibGroup microLibGroup;

    public boolean success;

    private int statusCode;

    public MicroLibGroupDetailEvent(boolean success, int statusCode) {
        this.success = success;
        this.statusCode = statusCode;
    }

    public int totalPage;
}
