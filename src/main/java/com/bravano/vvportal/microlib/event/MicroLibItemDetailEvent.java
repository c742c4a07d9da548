/*
 * Reports the result of an item detail load. success and statusCode are set at construction, and
 * microLibItem stays null until assigned.
 */
package com.bravano.vvportal.microlib.event;

import com.bravano.vvportal.microlib.bean.MicroLibItem;

public class MicroLibItemDetailEvent {
    public MicroLibItem microLibItem;
    public boolean success;

    private int statusCode;

    public MicroLibItemDetailEvent(boolean success, int statusCode) {
        this.success = success;
        this.statusCode = statusCode;
    }
}
