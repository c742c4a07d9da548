/*
 * Models a question-bank question with its answer options and the member's answering state. The
 * constructor stores the options and then derives correctAnswer from them once, joining the texts
 * of the options marked correct. Equality and hashing use only id, bookId and type, so instances
 * with different options or member data still count as the same question in sets and maps.
 */
package com.bravano.vvportal.viewer.questionbank.data.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 题库-问题
 */
public class Question implements Serializable {
    //题目id
    public int id;
    //书籍id
    public int bookId;
    //题目类型
    public int type;
    //答案
    public ArrayList<Answer> answerList;
    //个人答题数据
    public MemberQuestion memberQuestion;
    //本题正确答案
    public final String correctAnswer;

    public Question(int id, int bookId, int type, ArrayList<Answer> answerList, MemberQuestion memberQuestion) {
        this.id = id;
        this.bookId = bookId;
        this.type = type;
        this.answerList = answerList;
        this.memberQuestion = memberQuestion;
        // Must run after answerList is assigned, since getCorrectAnswerStr reads it; the result is
        // final, so later edits to answerList do not change correctAnswer.
        this.correctAnswer = getCorrectAnswerStr();
    }

    /**
     * 获取本题正确答案
     * @return 以逗号分隔的正确答案内容
     */
    private String getCorrectAnswerStr(){
        String correct = "";
        if(answerList != null && answerList.size() > 0){
            for(Answer answer : answerList){
                if(answer.answerCorrect){
                    correct = correct + answer.answerContent + ",";
                }
            }
        }
        // Drops the trailing comma: options A (correct), B, C (correct) build "A,C," and return
        // "A,C"; a null or empty list, or no correct option, gives the empty string.
        if(correct.length() > 1)
            return correct.substring(0, correct.length() - 1);
        else
            return correct;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Question question = (Question) o;

        if (id != question.id) return false;
        if (bookId != question.bookId) return false;
        return type == question.type;

    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals so equal questions hash alike; for example id 1,
        // bookId 2, type 3 gives 31*(31*1+2)+3 = 1026.
        int result = id;
        result = 31 * result + bookId;
        result = 31 * result + type;
        return result;
    }

}
