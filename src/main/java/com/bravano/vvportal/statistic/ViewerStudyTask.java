/*
 * Runnable that holds a book, an optional parent book and two strings, and on run forwards them to
 * StatisticWorker.viewerStudy, which uses pBook instead of book when it is non-null.
 */
package com.bravano.vvportal.statistic;

import com.bravano.vvportal.entity.Book;

public class ViewerStudyTask implements Runnable {
    public Book book;
    public String tid;
    public String bv;
    public Book pBook;

    public ViewerStudyTask(Book b, String mBv, String mTid, Book mPBook) {
        this.book = b;
        this.tid = mTid;
        this.bv = mBv;
        this.pBook = mPBook;
    }

    @Override
    public void run() {
        StatisticWorker.viewerStudy(book, bv, tid, pBook);
    }
}
