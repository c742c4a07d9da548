/*
 * Stores the caller's ClassroomData list by reference, not as a copy, so later changes to it show
 * through.
 */
package com.bravano.vvportal.event;

import com.bravano.vvportal.entity.ClassroomData;

import java.util.List;

public class ClassroomDataEvent {

    public List<ClassroomData> data;

    public ClassroomDataEvent(List<ClassroomData> data) {
        this.data = data;
    }
}
