/*
 * Links a classroom to a book owned by a company. The constructor leaves _id at 0.
 */
package com.bravano.vvportal.entity;

public class RelClassBook {
    public int _id;
    public int classroomId;
    public int bookId;
    public int bookCompanyId;

    public RelClassBook(int classroomId, int bookId, int bookCompanyId) {
        this.classroomId = classroomId;
        this.bookId = bookId;
        this.bookCompanyId = bookCompanyId;
    }
}
