package com.bravano.vvportal.multimedia.event;

/**
 * 切换媒体控制条事件
 * */
public class MediaCTLBookChangeEvent {
}
