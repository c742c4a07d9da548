/*
 * Describes one classroom group: its name, comment, period settings, member count, teacher and
 * join time. The group's books are attached afterwards through setBookList, and isInvalid checks
 * whether the period has ended.
 */
package com.bravano.vvportal.entity;

import java.util.List;

public class ClassroomData {
    /**
     * Starts false and is never touched by the constructor; it is plain mutable state that callers
     * toggle.
     */
    public boolean selected = false;
    public int groupId;
    public String groupName;
    public String groupComment;
    public int groupPeriodStatus;
    public int groupPeriodDay;
    public long groupPeriodStart;
    public long groupPeriodEnd;
    public int gradeUserCnt;

    public String teacherName;
    /**
     * joinTime is the only final field, so it is fixed at construction while every other field can
     * be reassigned.
     */
    public final long joinTime;

    public List<ClassroomBook> bookList;

    public ClassroomData(int groupId, String groupName, String groupComment, int groupPeriodStatus,
                         int groupPeriodDay, long groupPeriodStart, long groupPeriodEnd, int gradeUserCnt,
                         String teacherName, long joinTime) {
        this.joinTime = joinTime;
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupComment = groupComment;
        this.groupPeriodStatus = groupPeriodStatus;
        this.groupPeriodDay = groupPeriodDay;
        this.groupPeriodStart = groupPeriodStart;
        this.groupPeriodEnd = groupPeriodEnd;
        this.gradeUserCnt = gradeUserCnt;
        this.teacherName = teacherName;
    }

    public void setBookList(List<ClassroomBook> bookList) {
        this.bookList = bookList;
    }

    /**
     * Converts the clock to whole seconds, so groupPeriodEnd must be epoch seconds. With 5_000_999
     * ms the time is 5000: an end of 5000 is still valid because the test is strict, and an end of
     * 4999 is invalid.
     */
    public boolean isInvalid() {
        long time = System.currentTimeMillis() / 1000;

        return time > groupPeriodEnd;
    }

}
