/*
 * Declares storing course card groups and finding one by group id and library id.
 */
package com.bravano.vvportal.course.datasource.local;

public interface CourseCardGroupDao {
    void insertAll(CourseCardGroup... groups);

    CourseCardGroup findById(int id, int libraryId);
}
