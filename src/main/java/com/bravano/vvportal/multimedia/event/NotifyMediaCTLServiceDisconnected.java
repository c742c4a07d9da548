/*
 * Holds a single string tag given at construction. The field stays public and writable.
 */
package com.bravano.vvportal.multimedia.event;

/**
 * 学习页已断开播放服务链接
 * */
public class NotifyMediaCTLServiceDisconnected {

    public String tag;

    public NotifyMediaCTLServiceDisconnected(String tag) {
        this.tag = tag;
    }
}
