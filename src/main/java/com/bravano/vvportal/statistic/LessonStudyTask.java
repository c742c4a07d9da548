/*
 * Runnable that holds a book, a lesson and two strings so that StatisticWorker.lessonStudy, which
 * inserts a study record, can run later.
 */
package com.bravano.vvportal.statistic;

import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.multimedia.course.Lesson;

public class LessonStudyTask implements Runnable {
    public Book book;
    public Lesson lesson;
    public String tid;
    public String bv;

    /**
     * Takes bv before tid, the same order lessonStudy expects.
     */
    public LessonStudyTask(Book b, Lesson l, String mBv, String mTid) {
        this.book = b;
        this.lesson = l;
        this.tid = mTid;
        this.bv = mBv;
    }

    @Override
    public void run() {
        StatisticWorker.lessonStudy(book, lesson, bv, tid);
    }
}
