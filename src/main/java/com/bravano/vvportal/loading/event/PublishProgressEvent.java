/*
 * Event carrying a book type, book id and progress value, all set once in the constructor.
 */
package com.bravano.vvportal.loading.event;

public class PublishProgressEvent {
    public int bookType;
    public int bookId;
    public int progress;
    public PublishProgressEvent(int type, int id, int p) {
        bookType = type;
        bookId = id;
        progress = p;
    }
}
