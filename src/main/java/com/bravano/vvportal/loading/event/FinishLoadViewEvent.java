/*
 * Event object carrying a book id and a check flag, which defaults to false when omitted.
 */
package com.bravano.vvportal.loading.event;

public class FinishLoadViewEvent {

    public int bookId;
    public boolean check;
    public FinishLoadViewEvent(int book) {
        bookId = book;
        check = false;
    }

    public FinishLoadViewEvent(boolean check, int book) {
        this.check = check;
        bookId = book;
    }
}
