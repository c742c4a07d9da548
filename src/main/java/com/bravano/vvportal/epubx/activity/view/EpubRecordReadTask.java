/*
 * Saves the reader's place in an EPUB book off the UI thread, then tells a callback that the save
 * step has finished. The background step writes only for a logged-in member and an EPUB book type.
 * It stores one record through ViewerWorker, stamped in seconds, and one row in the local
 * bookshelf database. The callback is told on completion whether or not anything was written, and
 * a callback set after completion is told at once.
 */
package com.bravano.vvportal.epubx.activity.view;

import android.os.AsyncTask;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.DatabaseWorker;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.worker.uiworker.ViewerWorker;

public class EpubRecordReadTask extends AsyncTask<Void, Void, Void> {
    private EpubRecordTaskCallBack callBack;

    private final boolean isLogin;
    private final int bookType;
    private final int bookId;
    private final int sectionNo;
    private final float progressInSection;

    /**
     * Set in onPostExecute on the UI thread, so setCallBack can tell whether the task has already
     * finished.
     */
    private boolean isCompleted;

    public EpubRecordReadTask(EpubRecordTaskCallBack callBack, boolean isLogin, int bookType, int bookId, int sectionNo, float progressInSection) {
        this.callBack = callBack;
        this.isLogin = isLogin;
        this.bookType = bookType;
        this.bookId = bookId;
        this.sectionNo = sectionNo;
        this.progressInSection = progressInSection;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The record's timestamp divides milliseconds by 1000, so 12345678 ms is stored as 12345
        // seconds.
        if (isLogin && VVPApplication.instance.member != null && ItemTypeHelper.isEPub(bookType)) {
            //保存一份阅读记录
            ViewerWorker.getInstance().insertEpubReadRecord(bookId, VVPApplication.instance.member.id, sectionNo, progressInSection, System.currentTimeMillis() / 1000);
            //写本地书架数据
            BookshelfDBMP bookshelfDBMP = BookshelfDBM.getInstance().openDatabase();
            // The finally block closes the database even if the insert throws.
            try {
                DatabaseWorker.insertReadRecord(bookshelfDBMP, bookId, sectionNo);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        isCompleted = true;
        //通知回调 任务已完成
        notifyActivityTaskCompleted();
    }

    public void setCallBack(EpubRecordTaskCallBack callBack) {
        this.callBack = callBack;
        // A callback attached after the task has ended is notified at once, and setting one again
        // notifies again.
        if (isCompleted) notifyActivityTaskCompleted();
    }

    private void notifyActivityTaskCompleted() {
        if (null != callBack) callBack.recordBook();
    }

    public interface EpubRecordTaskCallBack {
        void recordBook();
    }
}
