/*
 * Holds one Book in a public field that can be reassigned.
 */
package com.bravano.vvportal.event;

import com.bravano.vvportal.entity.Book;

public class OpenCourseDetailEvent {

    public Book book;

    public OpenCourseDetailEvent(Book book) {
        this.book = book;
    }
}
