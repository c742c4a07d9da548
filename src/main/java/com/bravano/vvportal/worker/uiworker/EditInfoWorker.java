/*
 * Runs logout and profile-save work on the app's apiService executor and reports each outcome as a
 * local broadcast. Saving takes two hops: saveUserInfo sends the request on one background task,
 * and the response callback schedules parseSaveInfo as another. parseSaveInfo opens the bookshelf
 * database, parses the response and closes the database in finally. Save results carry flag 50,
 * which also adds the saveType as KEY_WORKER_DATA_2 so receivers can tell which field was saved.
 */
package com.bravano.vvportal.worker.uiworker;

import android.content.Intent;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.ResponseWorker;
import com.bravano.vvportal.network.VVPRequestCallback;
import com.bravano.vvportal.util.BroadcastTool;

import java.io.Serializable;
import java.util.Map;

public class EditInfoWorker {

    /**
     * The database is opened on the worker thread and closed in finally even when parsing throws.
     * A thrown exception becomes a "setting_logout_fail" broadcast with code 0.
     */
    public static void parseLogout(String content, Map<String, String> params) {
        VVPApplication.instance.apiService.execute(() -> {
            BookshelfDBMP db = BookshelfDBM.getInstance().openDatabase();
            try {
                int rc = ResponseWorker.parseLogout(db, content, params);
                onLogoutSuccess(rc);
            } catch (Exception e) {
                LogTool.error(e);
                onLogoutFail(0);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * The raw result code is broadcast in every case. Only rc == 1 also sends LoginWorker's
     * app-wide logout broadcast; for example, rc 1 yields two broadcasts and rc 0 yields one.
     */
    private static void onLogoutSuccess(int rc) {
        Intent intent = new Intent();
        intent.setAction("setting_logout_success");
        intent.putExtra("KEY_WORKER_DATA", rc);
        BroadcastTool.sendLocalBroadcast(intent);
        if (rc == 1) LoginWorker.sendLogoutBroadcast();
    }

    private static void onLogoutFail(int errCode) {
        Intent intent = new Intent();
        intent.setAction("setting_logout_fail");
        intent.putExtra("KEY_WORKER_DATA", errCode);
        BroadcastTool.sendLocalBroadcast(intent);
    }

    /**
     * Values for saveUserInfo's saveType; each one is passed back unchanged as KEY_WORKER_DATA_2
     * in the result broadcasts.
     */
    public static final int TYPE_INFO_DATE = 0;
    public static final int TYPE_INFO_PROV = 1;
    public static final int TYPE_INFO_GEND = 2;
    public static final int TYPE_INFO_NICK = 3;
    public static final int TYPE_INFO_HEAD = 4;
    public static final int TYPE_INFO_STU_NUM = 5;

    /**
     * object is the value that matches saveType and is handed to RequestWorker unchanged. Any
     * exception thrown while sending becomes a failure broadcast with code 0.
     */
    public static void saveUserInfo(int saveType, Object object) {

        VVPApplication.instance.apiService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    RequestWorker.saveUserInfoSync(saveType, object, new VVPRequestCallback() {

                        @Override
                        public void onResponse(String content, Map<String, String> params) {
                            parseSaveInfo(50, content, saveType, params);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // The loop body runs once because every branch breaks. When the SSL
                            // check accepts the throwable, the request is resent with this same
                            // callback. Otherwise, or if the resend throws, a failure with code 0
                            // and flag 50 is broadcast.
                            while (true) {
                                if (RequestWorker.onMyErrorWithSSLCheckThroughThrowable( throwable )) {
                                    try {
                                        // retry after SSL check
                                        RequestWorker.saveUserInfoSync(saveType, object, this);
                                        break;
                                    } catch (Exception e) {
                                        LogTool.error(e);
                                        onFail(0, 50, saveType);
                                        break;
                                    }
                                } else {
                                    onFail(0, 50, saveType);
                                    break;
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    LogTool.error(e);
                    onFail(0, 50, saveType);
                }
            }
        });
    }

    /**
     * url receives the value 50 from saveUserInfo and is used only as the broadcast flag.
     */
    private static void parseSaveInfo(int url, String content, int saveType, Map<String, String> params) {
        VVPApplication.instance.apiService.execute(() -> {
            BookshelfDBMP db = BookshelfDBM.getInstance().openDatabase();
            try {
                Object saveResult = ResponseWorker.parseSaveInfo(db, content, params);
                onSuccess(saveResult, url, saveType);
            } catch (Exception e) {
                LogTool.error(e);
                onFail(0, url, saveType);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Only flag 50 adds infoType; any other flag leaves KEY_WORKER_DATA_2 unset.
     */
    public static void onFail(int mError, int flag, int infoType) {
        Intent intent = new Intent();
        intent.setAction("edit_info_fail");
        intent.putExtra("KEY_WORKER_ERROR_CODE", mError);
        intent.putExtra("KEY_WORKER_FLAG", flag);
        if (flag == 50)
            intent.putExtra("KEY_WORKER_DATA_2", infoType);
        BroadcastTool.sendLocalBroadcast(intent);
    }

    public static void onSuccess(Object data, int flag, int infoType) {
        Intent intent = new Intent();
        intent.setAction("edit_info_success");
        // A parse result that is not Serializable throws ClassCastException here. Because
        // parseSaveInfo calls this method inside its try, that exception turns into a failure
        // broadcast.
        intent.putExtra("KEY_WORKER_DATA", (Serializable) data);
        intent.putExtra("KEY_WORKER_FLAG", flag);
        if (flag == 50)
            intent.putExtra("KEY_WORKER_DATA_2", infoType);
        BroadcastTool.sendLocalBroadcast(intent);
    }

}
