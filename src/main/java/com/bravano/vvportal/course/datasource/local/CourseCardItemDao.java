/*
 * Declares storing a list of course card items and two list lookups keyed by library id and id.
 */
package com.bravano.vvportal.course.datasource.local;

import java.util.List;

public interface CourseCardItemDao {
    void insertAll(List<CourseCardItem> list);

    List<CourseCardItem> findListById(int libraryId, int id);

    List<CourseCardItem> findByFav(int libraryId, int id);
}
