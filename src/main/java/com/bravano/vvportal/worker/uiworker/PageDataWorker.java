/*
 * Singleton that parses page-data responses on the apiService executor and broadcasts the outcome.
 * A non-empty tag is appended to the action names, so several callers can each listen for their
 * own request. Success also sends the item-list update for the same page id.
 */
package com.bravano.vvportal.worker.uiworker;

import android.content.Intent;
import android.text.TextUtils;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.network.ResponseWorker;
import com.bravano.vvportal.util.BroadcastTool;

public class PageDataWorker {

    private PageDataWorker(){}

    /**
     * The holder class builds INSTANCE on the first getInstance call. JVM class initialization
     * ensures only one instance is created, even with concurrent callers.
     */
    private static class InstanceHolder {
        private final static PageDataWorker INSTANCE = new PageDataWorker();
    }

    public static PageDataWorker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void parsePageData(String content, int saveFlag, int pageId, int need, String tag) {

        VVPApplication.instance.apiService.execute(new Runnable() {
            @Override
            public void run() {
                BookshelfDBMP db = BookshelfDBM.getInstance().openDatabase();
                ViewerDBMP dbV = ViewerDBM.getInstance().openDatabase();
                try {
                    // The first element of the returned pair is the result code, and only 1 counts
                    // as success. The last two parser arguments are fixed at 0 and "".
                    int re = (Integer) ResponseWorker.parsePageData(db, dbV, content, saveFlag, pageId, need, 0, "").first;

                    if (re == 1) {
                        onSuccess(tag);
                        BroadcastTool.updateItemListSuccess(pageId);
                    } else
                        onFail(0, tag);
                } catch (Exception e) {
                    LogTool.error(e);
                    onFail(0, tag);
                } finally {
                    BookshelfDBM.getInstance().closeDatabase();
                    ViewerDBM.getInstance().closeDatabase();
                }
            }
        });
    }

    private void onFail(int mError, String tag) {
        Intent intent;
        // A null or empty tag falls back to the plain action. For example, tag "A" gives
        // "page_data_failA".
        if (!TextUtils.isEmpty(tag)) {
            intent = new Intent("page_data_fail" + tag);
        } else {
            intent = new Intent("page_data_fail");
        }
        intent.putExtra("KEY_WORKER_ERROR_CODE", mError);
        BroadcastTool.sendLocalBroadcast(intent);
    }

    private void onSuccess(String tag) {
        Intent i;
        if (!TextUtils.isEmpty(tag)) {
            i = new Intent("page_data_success" + tag);
        } else {
            i = new Intent("page_data_success");
        }
        BroadcastTool.sendLocalBroadcast(i);
    }

}
