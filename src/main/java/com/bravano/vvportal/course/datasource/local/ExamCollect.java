/*
 * Serializable holder keyed by bookId and userId, with three int values and two strings that
 * nothing here checks for null; unlike the record classes it is not Parcelable.
 */
package com.bravano.vvportal.course.datasource.local;

import java.io.Serializable;

public class ExamCollect implements Serializable {
    public int bookId;
    public int userId;
    public int card;
    public int test;
    public int wrongTest;
    public String testUrl;
    public String errUrl;

    public ExamCollect(int bookId, int userId, int card, int test, int wrongTest, String testUrl, String errUrl) {
        this.bookId = bookId;
        this.userId = userId;
        this.card = card;
        this.test = test;
        this.wrongTest = wrongTest;
        this.testUrl = testUrl;
        this.errUrl = errUrl;
    }
}
