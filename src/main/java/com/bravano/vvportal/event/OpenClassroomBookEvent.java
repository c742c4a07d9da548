/*
 * Pairs a ClassroomBook with a ClassroomData in two public, reassignable fields, assigned by the
 * constructor without any null checks.
 */
package com.bravano.vvportal.event;

import com.bravano.vvportal.entity.ClassroomBook;
import com.bravano.vvportal.entity.ClassroomData;

public class OpenClassroomBookEvent {
    public ClassroomBook classroomBook;
    public ClassroomData classroomData;

    public OpenClassroomBookEvent(ClassroomBook classroomBook, ClassroomData classroomData) {
        this.classroomBook = classroomBook;
        this.classroomData = classroomData;
    }
}
