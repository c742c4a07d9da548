/*
 * Parses a series' book list on the apiService executor using both the bookshelf and viewer
 * databases, then broadcasts the result. workerId is appended to "more_success" or "more_fail", so
 * each caller can register for the result of its own request.
 */
package com.bravano.vvportal.worker.uiworker;

import android.content.Intent;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.network.ResponseWorker;
import com.bravano.vvportal.util.BroadcastTool;

import java.io.Serializable;

public class MoreWorker {

    public static void parseSeriesBook(String workerId, String content) {
        VVPApplication.instance.apiService.execute(new Runnable() {
            @Override
            public void run() {
                BookshelfDBMP dbB = BookshelfDBM.getInstance().openDatabase();
                ViewerDBMP dbV = ViewerDBM.getInstance().openDatabase();
                try {
                    Object list = ResponseWorker.parseSeriesBook(dbB, dbV, content);
                    onSuccess(list, workerId);
                } catch (Exception e) {
                    LogTool.error(e);
                    onFail(0, workerId);
                } finally {
                    // Both databases close in finally whether or not parsing threw, in the reverse
                    // of their opening order.
                    ViewerDBM.getInstance().closeDatabase();
                    BookshelfDBM.getInstance().closeDatabase();
                }
            }
        });
    }

    private static void onFail(int errCode, String workerId) {
        Intent intent = new Intent("more_fail" + workerId);
        intent.putExtra("KEY_WORKER_ERROR_CODE", errCode);
        BroadcastTool.sendLocalBroadcast(intent);
    }

    private static void onSuccess(Object data, String workerId) {
        Intent intent = new Intent("more_success" + workerId);
        // A parse result that is not Serializable throws ClassCastException. This happens inside
        // the caller's try, so it becomes a "more_fail" broadcast instead.
        intent.putExtra("KEY_WORKER_DATA", (Serializable) data);
        BroadcastTool.sendLocalBroadcast(intent);
    }

}
