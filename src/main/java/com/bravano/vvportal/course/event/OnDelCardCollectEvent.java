/*
 * Reports the result of removing a card from the collection, together with the list position the
 * result concerns.
 */
package com.bravano.vvportal.course.event;

import com.bravano.vvportal.course.datasource.local.CourseCardCollect;

public class OnDelCardCollectEvent {

    // 删除失败时为null
    public final CourseCardCollect collect;
    public final int position;

    public OnDelCardCollectEvent(CourseCardCollect collect, int position) {
        this.collect = collect;
        this.position = position;
    }
}
