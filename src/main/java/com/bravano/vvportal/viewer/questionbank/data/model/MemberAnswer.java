/*
 * Extends an answer option with a member id and whether that member ticked the option, so one
 * object carries both the option and the member's choice.
 */
package com.bravano.vvportal.viewer.questionbank.data.model;

import java.io.Serializable;

public class MemberAnswer extends Answer implements Serializable {

    public int memberId;
    //答案勾选框状态
    public boolean check;

    public MemberAnswer(int questionId, int bookId, String answerContent, boolean answerCorrect, int answerOrder, int memberId, boolean check) {
        super(questionId, bookId, answerContent, answerCorrect, answerOrder);
        this.memberId = memberId;
        this.check = check;
    }
}
