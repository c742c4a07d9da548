/*
 * Event payload with a success flag and an int type; the one-argument constructor leaves type at
 * zero.
 */
package com.bravano.vvportal.baby.event;

/**
 * 亲子内容
 * 宝贝信息发生变化的事件
 */

public class BabyInfoChangeEvent {

    public boolean success;
    public int type;

    public BabyInfoChangeEvent(boolean success) {
        this.success = success;
    }

    public BabyInfoChangeEvent(boolean success, int type) {
        this.success = success;
        this.type = type;
    }
}
