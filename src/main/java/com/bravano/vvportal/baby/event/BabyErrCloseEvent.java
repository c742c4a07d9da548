package com.bravano.vvportal.baby.event;

/**
 * 亲子内容 错误提示 关闭的事件
 */

public class BabyErrCloseEvent {
}
