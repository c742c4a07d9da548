/*
 * Holds one flag, destroyMedia. The no-argument constructor leaves it at the default false.
 */
package com.bravano.vvportal.multimedia.event;

/**
 * 移除所有多媒体控制条事件
 * */
public class RemoveCtlAllEvent {
    public boolean destroyMedia;

    public RemoveCtlAllEvent(boolean destroyMedia) {
        this.destroyMedia = destroyMedia;
    }

    public RemoveCtlAllEvent() {
        super();
    }
}
