/*
 * Pairs a MultimediaService reference with a string tag. Both fields are final and are set only in
 * the constructor.
 */
package com.bravano.vvportal.multimedia.event;

import com.bravano.vvportal.multimedia.playback.MultimediaService;

/**
 * 学习页已连接播放服务
 * */
public class NotifyMediaCTLServiceConnected {

    public final MultimediaService service;
    public final String tag;

    public NotifyMediaCTLServiceConnected(MultimediaService service, String tag) {
        this.service = service;
        this.tag = tag;
    }

}
