/*
 * Plain holder for the column count of one book in one channel, with columnIsOver kept as the int
 * passed in.
 */
package com.bravano.vvportal.database.model;

public class PageColumn {
    public int channelId;
    public int bookId;
    public int columnCount;
    public int columnIsOver;

    public PageColumn(int channelId, int bookId, int columnCount, int columnIsOver) {
        this.channelId = channelId;
        this.bookId = bookId;
        this.columnCount = columnCount;
        this.columnIsOver = columnIsOver;
    }
}
