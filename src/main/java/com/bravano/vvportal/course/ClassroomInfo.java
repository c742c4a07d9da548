/*
 * Holds one classroom's fields. isJoin is true only when joinStatus is 1, and isErr is true for
 * every serverStatus except 1.
 */
package com.bravano.vvportal.course;

public class ClassroomInfo {

    public String classroomName;
    public int studentCount;
    public int companyId;
    public int groupId;
    //这个老师名字应该判定一下，如果没有老师信息，就不用显示了
    public String teacherName;
    public int joinStatus;
    public String classroomComment;

    //errCode == 0 无异常 errCode == -1 错误的ID errCode == -2 没有班级
    public int errCode;

    //1 无任何异常
    //其他值 班级有异常
    public int serverStatus;

    public boolean isJoin() {
        return joinStatus == JoinStatus.IS_JOIN;
    }

    public boolean isErr() {
        return serverStatus != 1;
    }

    public static abstract class JoinStatus {
        public static final int IS_JOIN = 1;
        /**
         * Values other than 1, including 0, also make isJoin false.
         */
        public static final int NOT_JOIN = -1;
    }
}
