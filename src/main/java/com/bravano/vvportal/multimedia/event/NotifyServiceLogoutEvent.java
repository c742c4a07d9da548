package com.bravano.vvportal.multimedia.event;

/**
 * 通知播放服务-登出事件
 * */
public class NotifyServiceLogoutEvent {
}
