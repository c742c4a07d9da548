/*
 * Reads and writes a member's saved answers through a caller-supplied ViewerDBMP.
 * queryMemberAnswer returns one question's answers for one member, in order. updateByQuestion
 * replaces the current member's rows for a question with the question's in-memory answer list.
 * questionUpdate resets the check and correct flags on all rows of a book, then renumbers
 * answer_order by matching answer text against a supplied option list. All access goes through a
 * stateless double-checked-locking singleton.
 */
package com.bravano.vvportal.viewer.questionbank.data.local;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.viewer.questionbank.data.local.MemberAnswerContract.Schema;
import com.bravano.vvportal.viewer.questionbank.data.model.Answer;
import com.bravano.vvportal.viewer.questionbank.data.model.MemberAnswer;
import com.bravano.vvportal.viewer.questionbank.data.model.Question;

import java.util.ArrayList;
import java.util.List;

public class MemberAnswerDAO {
    private static volatile MemberAnswerDAO instance;

    public static MemberAnswerDAO getInstance() {
        if (instance == null) {
            synchronized (MemberAnswerDAO.class) {
                if (instance == null) {
                    instance = new MemberAnswerDAO();
                }
            }
        }
        return instance;
    }

    private MemberAnswerDAO() {

    }

    /**
     * Returns an empty list when nothing matches or the cursor is null. Rows come back sorted
     * ascending by answer_order.
     */
    public ArrayList<MemberAnswer> queryMemberAnswer(ViewerDBMP dbmp, int qId, int bId, int mId) {
        ArrayList<MemberAnswer> memberAnswerArrayList = new ArrayList<>();

        String selection = Schema.QUESTION_ID + " =? AND " + Schema.BOOK_ID + " =? AND " + Schema.MEMBER_ID + " =?";

        Cursor cursor = dbmp.query(Schema.TABLE_NAME,
                new String[]{
                        Schema.ANSWER_CONTENT,
                        Schema.ANSWER_CORRECT,
                        Schema.ANSWER_CHECK,
                        Schema.ANSWER_ORDER},
                selection,
                new String[]{
                        String.valueOf(qId),
                        String.valueOf(bId),
                        String.valueOf(mId)},
                null,
                null,
                Schema.ANSWER_ORDER
        );

        if (cursor != null) {
            while (cursor.moveToNext()) {
                int contentIndex = cursor.getColumnIndex(Schema.ANSWER_CONTENT);
                int correctIndex = cursor.getColumnIndex(Schema.ANSWER_CORRECT);
                int checkIndex = cursor.getColumnIndex(Schema.ANSWER_CHECK);
                int orderIndex = cursor.getColumnIndex(Schema.ANSWER_ORDER);

                String answerContent = cursor.getString(contentIndex);
                // The literal 1 here is the same code as AnswerContract.Correct.CORRECT and
                // CheckStatusContract.Check.CHECKED. Any other value reads as false.
                boolean answerCorrect = cursor.getInt(correctIndex) == 1;
                boolean answerCheck = cursor.getInt(checkIndex) == 1;
                int answerOrder = cursor.getInt(orderIndex);

                MemberAnswer memberAnswer = new MemberAnswer(qId, bId, answerContent, answerCorrect, answerOrder,
                        mId, answerCheck);

                memberAnswerArrayList.add(memberAnswer);
            }
        }

        dbmp.closeCursor(cursor);

        return memberAnswerArrayList;
    }

    /**
     * Needs a logged-in member, because VVPApplication.instance.member is dereferenced for the
     * delete key. Inserted rows take member_id from each MemberAnswer, not from that logged-in id.
     */
    public void updateByQuestion(ViewerDBMP dbmp, Question question) {
        String whereClause = Schema.QUESTION_ID + " =? AND " + Schema.BOOK_ID + " =? AND " + Schema.MEMBER_ID + " =?";
        String[] whereArgs = new String[]{String.valueOf(question.id),
                String.valueOf(question.bookId),
                String.valueOf(VVPApplication.instance.member.id)
        };

        // Deleting first makes a re-save replace the rows instead of adding to them. An empty
        // memberAnswerList leaves the question with no saved answers.
        dbmp.delete(Schema.TABLE_NAME, whereClause, whereArgs);

        ContentValues cv = new ContentValues();

        for (MemberAnswer memberAnswer : question.memberQuestion.memberAnswerList) {
            cv.clear();

            cv.put(Schema.QUESTION_ID, String.valueOf(question.id));
            cv.put(Schema.BOOK_ID, String.valueOf(question.bookId));
            cv.put(Schema.ANSWER_CONTENT, memberAnswer.answerContent);
            cv.put(MemberAnswerContract.Schema.ANSWER_CORRECT, memberAnswer.answerCorrect);
            cv.put(Schema.MEMBER_ID, memberAnswer.memberId);
            cv.put(Schema.ANSWER_CHECK, memberAnswer.check);
            cv.put(Schema.ANSWER_ORDER, memberAnswer.answerOrder);

            dbmp.insert(Schema.TABLE_NAME, null, cv);
        }
    }

    public void questionUpdate(ViewerDBMP dbmp,
                               int bookId,
                               List<Question> questionList,
                               ArrayList<Answer> questionAnswerList
    ) {
        ContentValues cv1 = new ContentValues();
        cv1.put(Schema.ANSWER_CHECK, 0);
        cv1.put(Schema.ANSWER_CORRECT, 0);

        String selection1 = Schema.BOOK_ID + " =?";
        String[] selectionArgs1 = new String[]{String.valueOf(bookId)};

        // No member filter, so every member's rows for the book get both flags set back to 0.
        dbmp.update(Schema.TABLE_NAME,cv1,selection1,selectionArgs1);

        ContentValues cv2 = new ContentValues();
        // Each Answer updates the member rows whose book, question and answer text match its own.
        // For example, an Answer for book 5, question 12, text "B" with order 0 sets answer_order
        // to 0 on every such row, for every member. Rows whose text matches no Answer keep their
        // old order.
        for (Answer answerOrder : questionAnswerList) {
            cv2.clear();
            cv2.put(Schema.ANSWER_ORDER, answerOrder.answerOrder);

            String selection = Schema.BOOK_ID + " =? AND " + Schema.QUESTION_ID + " =? AND " + Schema.ANSWER_CONTENT + " =?";
            String[] selectionArgs = new String[] {
                    String.valueOf(answerOrder.bookId),String.valueOf(answerOrder.questionId),answerOrder.answerContent};

            dbmp.update(Schema.TABLE_NAME,cv2,selection,selectionArgs);
        }
    }
}
