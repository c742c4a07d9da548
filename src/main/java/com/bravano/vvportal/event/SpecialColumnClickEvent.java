package com.bravano.vvportal.event;

import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.multimedia.course.Lesson;

/**
 * Holds a status code, a Book and a Lesson, all set by the constructor, plus a playClick flag that
 * the constructor leaves false.
 */
public class SpecialColumnClickEvent {
    public Book book;
    public Lesson lesson;
    public int status;
    public boolean playClick;

    public SpecialColumnClickEvent(int status, Book book, Lesson lesson) {
        this.status = status;
        this.book = book;
        this.lesson = lesson;
    }
}
