/*
 * Pairs a Book and a Course in final fields, and neither argument is checked for null.
 */
package com.bravano.vvportal.event;

import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.multimedia.course.Course;

public class CardFavEvent {

    public final Book book;
    public final Course course;

    public CardFavEvent(Book book, Course course) {
        this.book = book;
        this.course = course;
    }
}
