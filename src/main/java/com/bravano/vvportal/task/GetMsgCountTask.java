/*
 * Counts unread messages for one site in the bookshelf database on a background thread and passes
 * the count to a callback. The count is kept, so a callback attached later through resetCallback
 * still receives it.
 */
package com.bravano.vvportal.task;

import android.os.AsyncTask;

import com.bravano.vvportal.database.dao.bookshelf.BookStoreAndSetDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.logs.LogTool;

public class GetMsgCountTask extends AsyncTask<Integer, Void, Integer> {
    private GetMsgCountTaskCallback callback;
    private boolean isCompleted;
    private int result;

    /**
     * Replays the stored count at once if the task has already finished.
     */
    public void resetCallback(GetMsgCountTaskCallback callback) {
        this.callback = callback;
        if (isCompleted) {
            taskCompleted(result);
        }
    }

    public interface GetMsgCountTaskCallback {
        void getMsgCountComplete(int count);
    }

    public GetMsgCountTask(GetMsgCountTaskCallback callback) {
        this.callback = callback;
    }

    private void taskCompleted(int count) {
        if (callback != null) {
            callback.getMsgCountComplete(count);
        }
    }

    @Override
    protected Integer doInBackground(Integer... integers) {
        // Stays 0 when the query throws, the same value as a site with no unread messages.
        int count = 0;

        // The site id must be the first execute argument; calling execute() with no arguments
        // throws ArrayIndexOutOfBoundsException here.
        int siteId = integers[0];
        BookshelfDBMP biBookshelfDBMP = BookshelfDBM.getInstance().openDatabase();
        try {
            count = BookStoreAndSetDAO.getInstance().getNotReadMsgCount(biBookshelfDBMP, siteId);
        } catch (Exception e) {
            LogTool.error(e);
        } finally {
            BookshelfDBM.getInstance().closeDatabase();
        }
        return count;
    }

    @Override
    protected void onPostExecute(Integer count) {
        isCompleted = true;
        result = count;

        taskCompleted(count);
    }
}
