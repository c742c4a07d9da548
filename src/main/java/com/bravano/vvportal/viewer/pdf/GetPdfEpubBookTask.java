/*
 * Loads a book for the viewer on a background thread. When the user is logged in and a member
 * exists, it also loads that member's bookmarks, per-page question check status and the book's
 * questions. It hands the results to a callback on the main thread. Results are kept in fields
 * after completion, so a callback attached later through setCallBack still receives them. Both
 * databases are opened before the try and closed in finally. A failure is printed and whatever was
 * loaded before it is still delivered.
 */
package com.bravano.vvportal.viewer.pdf;

import android.os.AsyncTask;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.DatabaseWorker;
import com.bravano.vvportal.database.dao.bookshelf.BookStoreAndSetDAO;
import com.bravano.vvportal.database.dao.viewer.ViewerDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.viewer.questionbank.data.local.CheckStatusDAO;
import com.bravano.vvportal.viewer.questionbank.data.local.QuestionDAO;
import com.bravano.vvportal.viewer.questionbank.data.model.Question;

import java.util.ArrayList;
import java.util.HashMap;

public class GetPdfEpubBookTask extends AsyncTask<Void, Void, Object[]> {

    private BookGetBookTaskCallback callBack;

    private int bookId;
    private int bookType;
    private boolean isLogin;
    private Book book;
    private Object bookMarks;
    /**
     * Set in onPostExecute. Once true, setCallBack replays the cached result at once instead of
     * waiting.
     */
    private boolean isCompleted;

    private HashMap<Integer, Boolean> questionCheckStatus;
    private HashMap<String, Question> questionHashMap;

    public GetPdfEpubBookTask(BookGetBookTaskCallback callBack, int bookId, int bookType, boolean isLogin) {
        this.callBack = callBack;
        this.bookId = bookId;
        this.bookType = bookType;
        this.isLogin = isLogin;
    }

    /**
     * If the task already finished, the new callback gets the cached result immediately, so a host
     * attached after completion does not miss it.
     */
    public void setCallBack(BookGetBookTaskCallback callBack) {
        this.callBack = callBack;
        if (isCompleted) {
            notifyActivityTaskCompleted();
        }
    }

    @Override
    protected Object[] doInBackground(Void... voids) {
        // Locals are used because this runs on a worker thread. The fields are assigned only in
        // onPostExecute, on the main thread.
        Book book = null;
        Object bookmarks = null;
        HashMap<Integer, Boolean> questionCheckStatus = null;
        HashMap<String, Question> questionHashMap = null;
        ViewerDBMP viewerDBMP = ViewerDBM.getInstance().openDatabase();
        BookshelfDBMP bookshelfDBMP = BookshelfDBM.getInstance().openDatabase();
        try {
            book = BookStoreAndSetDAO.getInstance().getMyBookForViewer(bookshelfDBMP, viewerDBMP, bookId);
            ViewerDAO.getInstance().setBookUpdateFlagNeedUpdate(viewerDBMP, book);
            // Without login or a member, bookmarks, check status and the question map stay null
            // and are delivered as null.
            if (isLogin && VVPApplication.instance.member != null) {
                final int memberId = VVPApplication.instance.member.id;
                DatabaseWorker.viewerCollBook(bookId);
                // The bookmark type depends on the book type: EPUB and general PDF use different
                // queries, and any other type leaves bookmarks null. This is why the value is
                // carried as Object.
                if (ItemTypeHelper.isEPub(bookType)) {
                    bookmarks = ViewerDAO.getInstance().getMemberEpubBookmarksByBookId(viewerDBMP, bookId, memberId);
                } else if (ItemTypeHelper.isGeneralPDF(bookType)) {
                    bookmarks = ViewerDAO.getInstance().getMemberBookmarksByBookId(viewerDBMP, bookId, memberId);
                }
                questionCheckStatus = CheckStatusDAO.getInstance().queryBookQuestionCheckStatus(viewerDBMP, bookId, memberId);
                questionHashMap = QuestionDAO.getInstance().queryQuestionByBookId(viewerDBMP, bookId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            BookshelfDBM.getInstance().closeDatabase();
            ViewerDBM.getInstance().closeDatabase();
        }

        return new Object[]{book, bookmarks, questionCheckStatus, questionHashMap};
    }

    @Override
    protected void onPostExecute(Object[] result) {
        isCompleted = true;
        // doInBackground always returns four slots, in the order book, bookmarks, check status,
        // questions. The casts rely on that order.
        if (result != null && 4 == result.length) {
            this.book = (Book) result[0];
            this.bookMarks = result[1];
            this.questionCheckStatus = (HashMap<Integer, Boolean>) result[2];
            this.questionHashMap = (HashMap<String, Question>) result[3];
        }
        notifyActivityTaskCompleted();
    }

    /**
     * A null callback means nothing is delivered now. Because isCompleted is already set, a later
     * setCallBack delivers the result instead.
     */
    private void notifyActivityTaskCompleted() {
        if (null != callBack) {
            callBack.bookGetNewBookInfo(book, bookMarks, bookType, isLogin, questionCheckStatus, questionHashMap);
        }
    }

    public interface BookGetBookTaskCallback {

        void bookGetNewBookInfo(Book book, Object bookMarks, int bookType, boolean isLogin, HashMap<Integer, Boolean> questionCheckStatus, HashMap<String, Question> questionHashMap);
    }
}
