/*
 * Holds a single final Book given to the constructor.
 */
package com.bravano.vvportal.event;

import com.bravano.vvportal.entity.Book;

public class OnCourseItemClickEvent {

    public final Book book;

    public OnCourseItemClickEvent(Book book) {
        this.book = book;
    }
}
