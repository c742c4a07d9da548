/*
 * Holds one answer option of a question-bank question: the question and book it belongs to, its
 * text, whether it is correct, and its display order, all set by the constructor.
 */
package com.bravano.vvportal.viewer.questionbank.data.model;

import java.io.Serializable;

/**
 * 题库-答案
 */
public class Answer implements Serializable {
    //题目id
    public int questionId;
    //书籍id
    public int bookId;
    //答案内容
    public String answerContent;
    //答案是否正确
    public boolean answerCorrect;
    //答案顺序
    public int answerOrder;

    public Answer(int questionId, int bookId, String answerContent, boolean answerCorrect, int answerOrder) {
        this.questionId = questionId;
        this.bookId = bookId;
        this.answerContent = answerContent;
        this.answerCorrect = answerCorrect;
        this.answerOrder = answerOrder;
    }
}
