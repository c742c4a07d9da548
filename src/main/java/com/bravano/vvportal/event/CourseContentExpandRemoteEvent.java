/*
 * Stores the caller's CourseExpandTemplate list by reference, so later changes to that list remain
 * visible here.
 */
package com.bravano.vvportal.event;

import com.bravano.vvportal.course.CourseExpandTemplate;

import java.util.List;

public class CourseContentExpandRemoteEvent {

    public List<CourseExpandTemplate> templateList;

    public CourseContentExpandRemoteEvent(List<CourseExpandTemplate> templateList) {
        this.templateList = templateList;
    }
}
