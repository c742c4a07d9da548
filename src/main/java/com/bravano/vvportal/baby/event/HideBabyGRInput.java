package com.bravano.vvportal.baby.event;

/**
 * 亲子内容 隐藏成长记录输入法的事件
 */

public class HideBabyGRInput {
}
