package com.bravano.vvportal.baby.event;

/**
 * 亲子内容 点击成长记录添加按钮的事件
 */

public class GRAddDateClickEvent {
}
