package com.bravano.vvportal.baby.event;

/**
 * 亲子内容 隐藏自己 显示成长记录
 */

public class ShowBabyGRFragEvent {
}
