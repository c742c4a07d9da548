/*
 * Reports the result of saving a card to the collection as a list of collect records, paired with
 * the affected position.
 */
package com.bravano.vvportal.course.event;

import com.bravano.vvportal.course.datasource.local.CourseCardCollect;

import java.util.List;

public class OnSaveCardCollectEvent {

    // 收藏失败时为null
    public final List<CourseCardCollect> list;
    public final int position;

    public OnSaveCardCollectEvent(List<CourseCardCollect> list, int position) {
        this.list = list;
        this.position = position;
    }
}
