/*
 * Holds a single final Book, fixed at construction, and no other state.
 */
package com.bravano.vvportal.event;

import com.bravano.vvportal.entity.Book;

public class AddSpecialDetailWithRecord {
    public final Book book;

    public AddSpecialDetailWithRecord(Book book) {
        this.book = book;
    }
}
