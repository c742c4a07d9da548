/*
 * Holds one user's activity on one assignment (count, times and last point value) in public
 * mutable fields, without checks.
 */
package com.bravano.vvportal.database.model;

public class AssignmentAction {
    public int assignmentId;
    public int count;
    public long timeLast;
    public int pointLast;
    public int timeLastCount;
    public long time;
    public int userId;


    /**
     * timeLastCount comes before pointLast here, unlike the field order, so positional callers
     * must follow this signature.
     */
    public AssignmentAction(int assignmentId , int count , long timeLast ,
                            int timeLastCount , int pointLast , long time , int userId) {
        this.assignmentId = assignmentId ;
        this.count = count;
        this.timeLast = timeLast;
        this.timeLastCount = timeLastCount;
        this.pointLast = pointLast;
        this.time = time;
        this.userId = userId;
    }
}
