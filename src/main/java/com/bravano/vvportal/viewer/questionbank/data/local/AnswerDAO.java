/*
 * Reads, inserts and deletes rows of the answer table through a ViewerDBMP that the caller passes
 * on every call. The DAO keeps no state beyond its lazily created singleton. queryQuestionAnswer
 * maps rows back to Answer objects, sorted by their order column. insertAnswerByList writes a
 * book's options one row at a time. deleteAnswerByBookId clears every option of a book.
 */
package com.bravano.vvportal.viewer.questionbank.data.local;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.viewer.questionbank.data.local.AnswerContract.Correct;
import com.bravano.vvportal.viewer.questionbank.data.local.AnswerContract.Schema;
import com.bravano.vvportal.viewer.questionbank.data.model.Answer;

import java.util.ArrayList;

public class AnswerDAO {
    /**
     * volatile makes the double-checked locking in getInstance work: another thread cannot see a
     * reference to a partly constructed DAO.
     */
    private static volatile AnswerDAO instance;

    public static AnswerDAO getInstance() {
        if (instance == null) {
            synchronized (AnswerDAO.class) {
                if (instance == null) {
                    instance = new AnswerDAO();
                }
            }
        }
        return instance;
    }

    private AnswerDAO() {

    }

    /**
     * Returns a new list, empty when nothing matches or the cursor is null. The last query
     * argument sorts rows ascending by answer_order. Question and book ids come from the
     * arguments, not the row.
     */
    public ArrayList<Answer> queryQuestionAnswer(ViewerDBMP dbmp, int qId, int bId) {
        ArrayList<Answer> answerArrayList = new ArrayList<>();

        String selection = Schema.QUESTION_ID + " =? AND " + Schema.BOOK_ID + " =?";

        Cursor cursor = dbmp.query(Schema.TABLE_NAME,
                new String[]{
                        Schema.ANSWER_CONTENT,
                        Schema.ANSWER_CORRECT,
                        Schema.ANSWER_ORDER},
                selection,
                new String[]{
                        String.valueOf(qId),
                        String.valueOf(bId)},
                null,
                null,
                Schema.ANSWER_ORDER
        );

        if (cursor != null) {
            while (cursor.moveToNext()) {
                int contentIndex = cursor.getColumnIndex(Schema.ANSWER_CONTENT);
                int correctIndex = cursor.getColumnIndex(Schema.ANSWER_CORRECT);
                int orderIndex = cursor.getColumnIndex(Schema.ANSWER_ORDER);

                String answerContent = cursor.getString(contentIndex);
                // Any stored value other than 1, for example 2, becomes false.
                boolean answerCorrect = cursor.getInt(correctIndex) == Correct.CORRECT;
                int answerOrder = cursor.getInt(orderIndex);

                Answer answer = new Answer(qId, bId, answerContent, answerCorrect, answerOrder);

                answerArrayList.add(answer);
            }
        }

        dbmp.closeCursor(cursor);

        return answerArrayList;
    }

    /**
     * A null or empty list does nothing. One ContentValues is reused, and clearing it each pass
     * keeps values from the previous answer out of the next row. Nothing checks for existing rows,
     * so inserting the same list twice doubles the options.
     */
    public void insertAnswerByList(ViewerDBMP dbmp, ArrayList<Answer> answerList) {
        if (answerList != null && !answerList.isEmpty()) {
            int answerCount = answerList.size();
            ContentValues cv = new ContentValues();
            for (int i = 0; i < answerCount; i++) {
                cv.clear();

                Answer answer = answerList.get(i);

                cv.put(Schema.BOOK_ID, answer.bookId);
                cv.put(Schema.QUESTION_ID, answer.questionId);
                cv.put(Schema.ANSWER_CONTENT, answer.answerContent);
                // The boolean is bound by SQLite as 1 or 0, which matches the Correct codes read
                // back in queryQuestionAnswer.
                cv.put(Schema.ANSWER_CORRECT, answer.answerCorrect);
                cv.put(Schema.ANSWER_ORDER, answer.answerOrder);

                dbmp.insert(Schema.TABLE_NAME, null, cv);
            }
        }
    }

    /**
     * Removes every option of the book, whatever its question.
     */
    public void deleteAnswerByBookId(ViewerDBMP dbmp, int bId) {
        String whereClause = Schema.BOOK_ID + " =?";

        dbmp.delete(Schema.TABLE_NAME, whereClause, new String[]{String.valueOf(bId)});
    }
}
