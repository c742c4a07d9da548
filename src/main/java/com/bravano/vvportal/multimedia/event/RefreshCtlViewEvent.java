package com.bravano.vvportal.multimedia.event;

/**
 * 刷新控制条界面
 * */
public class RefreshCtlViewEvent {
}
