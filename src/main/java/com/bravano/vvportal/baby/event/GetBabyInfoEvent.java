package com.bravano.vvportal.baby.event;

/**
 * 亲子内容获取宝贝信息时的事件
 */

public class GetBabyInfoEvent {
}
