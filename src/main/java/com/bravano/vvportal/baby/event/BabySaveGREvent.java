/*
 * Event payload that pairs a success flag with a list of GrowthRecord objects, both stored as
 * passed.
 */
package com.bravano.vvportal.baby.event;

import com.bravano.vvportal.baby.bean.GrowthRecord;

import java.util.List;

/**
 * 亲子内容 保存服务器成长记录的事件
 */

public class BabySaveGREvent {

    public boolean success;
    public List<GrowthRecord> ret;

    public BabySaveGREvent(boolean success, List<GrowthRecord> ret) {
        this.success = success;
        this.ret = ret;
    }
}
