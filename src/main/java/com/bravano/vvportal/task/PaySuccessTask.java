/*
 * Finishes a payment on a background thread, then reports the payment entity and the duplicate
 * flag to a callback. Only entities for which isWX() is true are passed to
 * PayUtil.handlePaySuccessAndDuplicate with the bookshelf database; others, and null, go straight
 * to completion. The constructor takes no callback: it is attached through setCallback, which
 * replays the notice if the task has already finished.
 */
package com.bravano.vvportal.task;

import android.os.AsyncTask;

import com.bravano.vvportal.alipay.PayUtil;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.entity.PayEntity;

public class PaySuccessTask extends AsyncTask<Void, Void, Void> {

    private final PayEntity payEntity;
    private Callback callback;
    private boolean isComplete;
    /**
     * Not used by the background work; only passed through to the callback.
     */
    private final boolean isDuplicate;

    public PaySuccessTask(boolean isDuplicate, PayEntity payEntity) {
        this.isDuplicate = isDuplicate;
        this.payEntity = payEntity;
    }

    @Override
    protected Void doInBackground(Void... unused) {
        if (payEntity != null && payEntity.isWX()) {
            BookshelfDBMP bookshelfDbmp = BookshelfDBM.getInstance().openDatabase();
            try {
                PayUtil.handlePaySuccessAndDuplicate(bookshelfDbmp, payEntity);
            } catch (Exception e) {
                // The exception is printed and swallowed, so the callback still fires as if
                // handling had succeeded.
                e.printStackTrace();
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        isComplete = true;

        taskComplete();
    }

    public void setCallback(Callback c) {
        callback = c;
        if (isComplete) {
            taskComplete();
        }
    }

    private void taskComplete() {
        if (callback != null) {
            callback.paySuccessTaskFinish(isDuplicate, payEntity);
        }
    }

    public interface Callback {
        void paySuccessTaskFinish(boolean isDuplicate, PayEntity pe);
    }
}
