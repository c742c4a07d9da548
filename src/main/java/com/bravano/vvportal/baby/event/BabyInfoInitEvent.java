/*
 * Event payload with a success flag and an initHaveDone flag, which the one-argument constructor
 * leaves false.
 */
package com.bravano.vvportal.baby.event;

/**
 * 亲子内容初始化宝贝信息后的事件
 */

public class BabyInfoInitEvent {

    public boolean success;
    public boolean initHaveDone;

    public BabyInfoInitEvent(boolean success) {
        this.success = success;
    }

    public BabyInfoInitEvent(boolean success, boolean initHaveDone) {
        this.success = success;
        this.initHaveDone = initHaveDone;
    }
}
