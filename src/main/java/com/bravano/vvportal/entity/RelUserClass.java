/*
 * Links a user to a classroom. The constructor leaves _id at 0.
 */
package com.bravano.vvportal.entity;

public class RelUserClass {
    public int _id;
    public int userId;
    public int classroomId;

    public RelUserClass(int userId, int classroomId) {
        this.userId = userId;
        this.classroomId = classroomId;
    }
}
