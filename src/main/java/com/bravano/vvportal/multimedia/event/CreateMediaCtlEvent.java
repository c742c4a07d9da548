package com.bravano.vvportal.multimedia.event;

/**
 * 创建多媒体控制条事件
 * */
public class CreateMediaCtlEvent {
}
