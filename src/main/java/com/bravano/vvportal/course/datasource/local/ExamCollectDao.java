/*
 * Declares storing an ExamCollect and fetching one by book and user.
 */
package com.bravano.vvportal.course.datasource.local;

public interface ExamCollectDao {

    void insert(ExamCollect examCollect);

    ExamCollect findById(int bookId, int userId);

}
