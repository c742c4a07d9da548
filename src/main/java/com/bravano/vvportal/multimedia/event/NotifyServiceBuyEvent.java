/*
 * Carries an int id and an int type, both set by the constructor and left public and writable.
 */
package com.bravano.vvportal.multimedia.event;

/**
 * 通知播放服务-购买事件
 * */
public class NotifyServiceBuyEvent {

    public int id;
    public int type;

    public NotifyServiceBuyEvent(int id, int type) {
        this.id = id;
        this.type = type;
    }
}
