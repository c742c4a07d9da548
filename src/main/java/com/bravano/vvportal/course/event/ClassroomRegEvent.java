/*
 * Carries the join-classroom result status, where the registration fragment treats only 1 as
 * success.
 */
package com.bravano.vvportal.course.event;

public class ClassroomRegEvent {

    // 加入班级接口返回的status，1为成功
    public final int status;

    public ClassroomRegEvent(int status) {
        this.status = status;
    }
}
