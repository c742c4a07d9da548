package com.bravano.vvportal.epubx.event;

/**
 * Event carrying a single page total for the book, fixed at construction.
 */
public class ComputeEvent {

    private int mBookPageSum = 0;

    public ComputeEvent(int bookPageSum) {
        mBookPageSum = bookPageSum;
    }

    public int getBookPageSum() {
        return mBookPageSum;
    }

}
