/*
 * Event payload holding a list of GrowthRecord data and a getRemote flag, both stored exactly as
 * passed to the constructor.
 */
package com.bravano.vvportal.baby.event;

import com.bravano.vvportal.baby.bean.GrowthRecord;

import java.util.List;

/**
 * 亲子内容 获取成长记录数据事件 不管是从数据库还是服务器
 */

public class GetBabyGRDataEvent {

    public List<GrowthRecord> data;
    public boolean getRemote;

    public GetBabyGRDataEvent(List<GrowthRecord> data, boolean getRemote) {
        this.data = data;
        this.getRemote = getRemote;
    }
}
