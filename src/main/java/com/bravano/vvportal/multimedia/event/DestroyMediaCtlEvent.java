package com.bravano.vvportal.multimedia.event;

/**
 * 销毁多媒体控制条事件
 * */
public class DestroyMediaCtlEvent {
}
