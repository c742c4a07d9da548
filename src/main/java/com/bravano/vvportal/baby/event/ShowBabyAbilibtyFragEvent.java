package com.bravano.vvportal.baby.event;

/**
 * 亲子内容 隐藏自己 显示宝贝能力
 */

public class ShowBabyAbilibtyFragEvent {
}
