/*
 * Serializable pair of a book's id and kind.
 */
package com.bravano.vvportal.database.model;

import java.io.Serializable;

public class BookExpand implements Serializable {
    public int bookId;
    public int bookKind;

    /**
     * Takes kind before id, the reverse of the field order.
     */
    public BookExpand(int bookKind, int bookId) {
        this.bookId = bookId;
        this.bookKind = bookKind;
    }
}
