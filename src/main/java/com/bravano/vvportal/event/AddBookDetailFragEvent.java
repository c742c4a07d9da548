/*
 * Carries one Book in a public field that can be reassigned after construction.
 */
package com.bravano.vvportal.event;

import com.bravano.vvportal.entity.Book;

public class AddBookDetailFragEvent {
    public Book book;

    public AddBookDetailFragEvent(Book book) {
        this.book = book;
    }
}
