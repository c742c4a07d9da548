/*
 * Event payload wrapping the single Series object passed to its constructor.
 */
package com.bravano.vvportal.baby.event;

import com.bravano.vvportal.entity.Series;

/**
 * 亲子内容 打开系列的事件
 */

public class OpenBabyGrowthSeriesEvent {

    public Series series;

    public OpenBabyGrowthSeriesEvent(Series series) {
        this.series = series;
    }
}
