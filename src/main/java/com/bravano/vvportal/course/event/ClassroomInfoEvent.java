/*
 * Carries the parsed classroom info from the background request to the registration fragment's
 * main-thread subscriber.
 */
package com.bravano.vvportal.course.event;

import com.bravano.vvportal.course.ClassroomInfo;

public class ClassroomInfoEvent {

    // 请求或解析失败时为null
    public final ClassroomInfo info;

    public ClassroomInfoEvent(ClassroomInfo info) {
        this.info = info;
    }
}
