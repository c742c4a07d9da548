package com.bravano.vvportal.database.model;

public class PointRecord {
    public int assignmentBp;
    public int assignmentId;
    public int userId;

    /**
     * Takes userId first, unlike the field order, so positional arguments must follow this
     * signature.
     */
    public PointRecord(int userId, int assignmentBp, int assignmentId) {
        this.userId = userId;
        this.assignmentBp = assignmentBp;
        this.assignmentId = assignmentId;
    }
}
