/*
 * Asks OpenBookHelper, on a background thread, whether a book can be opened, using both the
 * bookshelf and the viewer database. It then reports the answer to a callback. The company id and
 * the two identifier strings are only carried through to that callback, so the receiver knows
 * which book the answer is about. The outcome is kept, so a callback set later through
 * resetCallback still gets it.
 */
package com.bravano.vvportal.task;

import android.os.AsyncTask;

import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.download.util.OpenBookHelper;

public class CheckBookOpenTask extends AsyncTask<Void, Void, Boolean> {

    private int bookId, bookType, bookCompanyId;
    private String bookCompanyIdentifier, bookIdentifier;
    private CheckBookOpenCallback callback;
    private boolean isComplete;
    private boolean result;

    /**
     * A callback set after completion gets the stored answer right away; one set before completion
     * waits for onPostExecute.
     */
    public void resetCallback(CheckBookOpenCallback callback) {
        this.callback = callback;
        if (isComplete) {
            notifyCallback();
        }
    }

    public interface CheckBookOpenCallback {
        void checkBookOpenFinish(boolean couldOpen, int bookId, int bookType, int bookCompanyId, String bookCompanyIdentifier, String bookIdentifier);
    }

    public CheckBookOpenTask(int bookId, int bookType, int bookCompanyId,
                             String bookCompanyIdentifier, String bookIdentifier, CheckBookOpenCallback callback) {
        this.bookId = bookId;
        this.bookType = bookType;
        this.bookCompanyId = bookCompanyId;
        this.bookCompanyIdentifier = bookCompanyIdentifier;
        this.bookIdentifier = bookIdentifier;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean couldOpen;
        // Both databases are opened before the try and closed in finally, so each open is paired
        // with a close even when couldOpenBook throws; that exception is not caught here and
        // leaves doInBackground.
        BookshelfDBMP biBookshelfDBMP = BookshelfDBM.getInstance().openDatabase();
        ViewerDBMP biViewerDBMP = ViewerDBM.getInstance().openDatabase();
        try {
            couldOpen = OpenBookHelper.couldOpenBook(biBookshelfDBMP, biViewerDBMP, bookId, bookType, true);
        } finally {
            BookshelfDBM.getInstance().closeDatabase();
            ViewerDBM.getInstance().closeDatabase();
        }
        return couldOpen;
    }

    @Override
    protected void onPostExecute(Boolean couldOpen) {
        // The flag and the result are stored before notifying, so any later resetCallback replays
        // this same answer.
        isComplete = true;
        result = couldOpen;

        notifyCallback();
    }

    private void notifyCallback() {
        if (callback != null) {
            callback.checkBookOpenFinish(result, bookId, bookType, bookCompanyId, bookCompanyIdentifier, bookIdentifier);
        }
    }
}
