/*
 * Assembles a book's questions from local SQLite tables through a caller-supplied ViewerDBMP. For
 * each stored question it pulls the answer options from AnswerDAO and the logged-in member's
 * answers from MemberAnswerDAO. It grades them with PDFPresenter.checkQuestionResult and bundles
 * everything into a Question. The other methods insert question rows and delete a book's rows from
 * the question table. Access goes through a stateless double-checked-locking singleton.
 */
package com.bravano.vvportal.viewer.questionbank.data.local;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.viewer.pdf.PDFPresenter;
import com.bravano.vvportal.viewer.questionbank.data.local.QuestionContract.Schema;
import com.bravano.vvportal.viewer.questionbank.data.model.Answer;
import com.bravano.vvportal.viewer.questionbank.data.model.MemberAnswer;
import com.bravano.vvportal.viewer.questionbank.data.model.MemberQuestion;
import com.bravano.vvportal.viewer.questionbank.data.model.Question;

import java.util.ArrayList;
import java.util.HashMap;

public class QuestionDAO {
    private static volatile QuestionDAO instance;

    public static QuestionDAO getInstance() {
        if (instance == null) {
            synchronized (QuestionDAO.class) {
                if (instance == null) {
                    instance = new QuestionDAO();
                }
            }
        }
        return instance;
    }

    private QuestionDAO() {

    }

    /**
     * The map key is the id as text, so id 12 becomes "12". A repeated id keeps only the last row
     * read. Each question costs two further queries, so N questions take 1 + 2N queries. A
     * logged-in member is required, since VVPApplication.instance.member is dereferenced.
     */
    public HashMap<String, Question> queryQuestionByBookId(ViewerDBMP dbmp, int bId) {
        HashMap<String, Question> questionMap = new HashMap<>();

        String selection = Schema.BOOK_ID + " =?";

        Cursor cursor = dbmp.query(Schema.TABLE_NAME,
                new String[]{
                        Schema.QUESTION_ID,
                        Schema.QUESTION_TYPE},
                selection,
                new String[]{String.valueOf(bId)},
                null,
                null,
                null
        );

        if (cursor != null) {
            while (cursor.moveToNext()) {
                int idIndex = cursor.getColumnIndex(Schema.QUESTION_ID);
                int typeIndex = cursor.getColumnIndex(Schema.QUESTION_TYPE);

                int qId = cursor.getInt(idIndex);
                int type = cursor.getInt(typeIndex);

                // The options are loaded before the member answers because grading needs both
                // lists. These nested queries run while the outer cursor is still open.
                ArrayList<Answer> questionAnswerArrayList = AnswerDAO.getInstance().queryQuestionAnswer(
                        dbmp, qId, bId);

                MemberQuestion memberQuestion = queryMemberQuestion(
                        dbmp, qId, bId, VVPApplication.instance.member.id, questionAnswerArrayList, type);

                Question question = new Question(qId, bId, type, questionAnswerArrayList, memberQuestion);
                questionMap.put(String.valueOf(qId), question);
            }
        }

        dbmp.closeCursor(cursor);

        return questionMap;
    }

    private MemberQuestion queryMemberQuestion(ViewerDBMP dbmp, int qId, int bId, int mId, ArrayList<Answer> questionAnswerArrayList, int type) {
        ArrayList<MemberAnswer> memberAnswerList = MemberAnswerDAO.getInstance().
                queryMemberAnswer(dbmp, qId, bId, mId);

        // Only the first two result flags are used, passed in that order to MemberQuestion. Their
        // meaning comes from PDFPresenter.checkQuestionResult.
        boolean[] checkResult = PDFPresenter.checkQuestionResult(type, questionAnswerArrayList, memberAnswerList);

        MemberQuestion memberQuestion = new MemberQuestion(qId, checkResult[0], checkResult[1], memberAnswerList);

        return memberQuestion;
    }

    /**
     * A null or empty list does nothing. No duplicate check is made, so the same question inserted
     * twice yields two rows and later overwrites within queryQuestionByBookId.
     */
    public void insertQuestionByList(ViewerDBMP dbmp, ArrayList<Question> questionList) {
        if (questionList != null && !questionList.isEmpty()) {
            int questionCount = questionList.size();
            ContentValues cv = new ContentValues();
            for (int i = 0; i < questionCount; i++) {
                cv.clear();
                Question question = questionList.get(i);
                cv.put(Schema.BOOK_ID, question.bookId);
                cv.put(Schema.QUESTION_ID, question.id);
                cv.put(Schema.QUESTION_TYPE, question.type);

                dbmp.insert(Schema.TABLE_NAME, null, cv);
            }
        }
    }

    /**
     * Only question rows are removed. The book's options go through
     * AnswerDAO.deleteAnswerByBookId, and member answers and check flags live in tables this
     * method does not touch.
     */
    public void deleteQuestionByBookId(ViewerDBMP dbmp, int bId) {
        String whereClause = Schema.BOOK_ID + " =?";

        dbmp.delete(Schema.TABLE_NAME, whereClause, new String[]{String.valueOf(bId)});
    }
}
