/*
 * Holds one member's answering state for a question, keyed by question id: the member's per-option
 * answers, whether the question was answered, and whether it was answered correctly.
 */
package com.bravano.vvportal.viewer.questionbank.data.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 个人题目答题数据
 */
public class MemberQuestion implements Serializable {

    //题目id
    public int questionId;
    //题目答題数据
    public ArrayList<MemberAnswer> memberAnswerList;
    //个人对该题是否回答
    public boolean check;
    //个人对该题是否正确
    public boolean correct;

    public MemberQuestion(int questionId, boolean check, boolean correct, ArrayList<MemberAnswer> memberAnswerList) {
        this.questionId = questionId;
        this.check = check;
        this.correct = correct;
        this.memberAnswerList = memberAnswerList;
    }
}
