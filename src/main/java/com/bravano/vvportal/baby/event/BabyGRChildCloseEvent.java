/*
 * Event object carrying only a tag string, which its constructor sets.
 */
package com.bravano.vvportal.baby.event;

/**
 * 亲子内容 成长记录
 * 子Frag关闭 通知父Frag
 */

public class BabyGRChildCloseEvent {

    public String tag;

    public BabyGRChildCloseEvent(String tag) {
        this.tag = tag;
    }
}
