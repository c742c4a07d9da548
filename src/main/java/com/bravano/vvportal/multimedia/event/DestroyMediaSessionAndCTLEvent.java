package com.bravano.vvportal.multimedia.event;

/**
 * 销毁多媒体会话和控制条事件
 * */
public class DestroyMediaSessionAndCTLEvent {
}
