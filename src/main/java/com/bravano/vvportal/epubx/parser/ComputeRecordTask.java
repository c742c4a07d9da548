/*
 * Saves one EPubX compute record for a book on a background thread. The book id, font size, line
 * height, font kind, orientation flag and computed result are captured at construction.
 * doInBackground passes them to the ViewerWorker singleton, together with the current time in
 * whole seconds.
 */
package com.bravano.vvportal.epubx.parser;

import android.os.AsyncTask;

import com.bravano.vvportal.worker.uiworker.ViewerWorker;

public class ComputeRecordTask extends AsyncTask<Void, Void, Void> {
    private final int mBookId;
    private final int mFontSize;
    private final float mFontLineHeight;
    private final int mFontKind;
    private final boolean mIsLand;
    private final String mComputeResult;
    private boolean mIsUpdate;

    public ComputeRecordTask(final int bookId, final int fontSize, final float fontLineHeight, int fontKind, final boolean isLand, String computeResult, boolean isUpdate) {
        super();
        this.mBookId = bookId;
        this.mFontSize = fontSize;
        this.mFontLineHeight = fontLineHeight;
        this.mFontKind = fontKind;
        this.mIsLand = isLand;
        this.mComputeResult = computeResult;
        this.mIsUpdate = isUpdate;
    }

    @Override
    protected Void doInBackground(final Void... params) {
        // Dividing milliseconds by 1000 gives seconds, truncated: 12345 ms becomes 12.
        ViewerWorker.getInstance().insertEPubXComputeRecord(mBookId, mFontSize, mFontLineHeight, mFontKind, mIsLand, mComputeResult, System.currentTimeMillis() / 1000);
        return null;
    }

    @Override
    protected void onPostExecute(final Void result) {
    }
}
