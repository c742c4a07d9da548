/*
 * Links a user to a book, with the book's company and the classroom it belongs to. It has no _id
 * field.
 */
package com.bravano.vvportal.entity;

public class RelUserClassBook {
    public int userId;
    public int bookId;
    public int bookCompanyId;
    public int classroomId;

    public RelUserClassBook(int userId, int bookId, int bookCompanyId, int classroomId) {
        this.userId = userId;
        this.bookId = bookId;
        this.bookCompanyId = bookCompanyId;
        this.classroomId = classroomId;
    }
}
