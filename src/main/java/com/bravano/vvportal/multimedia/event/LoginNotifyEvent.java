package com.bravano.vvportal.multimedia.event;

/**
 * 登陆成功事件
 * */
public class LoginNotifyEvent {
}
