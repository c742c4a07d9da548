/*
 * Reads the login page state from the app info, sends login and logout notices, and parses login
 * responses on the apiService executor. Login results are posted on EventBus as LoginResponseEvent
 * or LoginFailEvent. Logout and login notices go out as local broadcasts, and login notices also
 * post EventBus events.
 */
package com.bravano.vvportal.worker.uiworker;

import android.content.Intent;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.download.DownloadManagerHelper;
import com.bravano.vvportal.event.ViewerLoginSuccess;
import com.bravano.vvportal.login.event.LoginFailEvent;
import com.bravano.vvportal.login.event.LoginResponseEvent;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.multimedia.event.LoginNotifyEvent;
import com.bravano.vvportal.network.ResponseWorker;
import com.bravano.vvportal.util.BroadcastTool;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class LoginWorker {

    /**
     * Each state check returns false when the application instance is null. isLoginOpen tests 1,
     * isLoginSemiOpen tests 2, and isLoginClose tests 3. isLoginNONE is true for any other value,
     * such as 0.
     */
    public static boolean isLoginSemiOpen() {
        return VVPApplication.instance != null && VVPApplication.instance.appInfo.loginPageState == 2;
    }

    public static boolean isLoginClose() {
        return VVPApplication.instance != null && VVPApplication.instance.appInfo.loginPageState == 3;
    }

    public static boolean isLoginOpen() {
        return VVPApplication.instance != null && VVPApplication.instance.appInfo.loginPageState == 1;
    }

    public static boolean isLoginNONE() {
        return VVPApplication.instance != null
                && VVPApplication.instance.appInfo.loginPageState != 2
                && VVPApplication.instance.appInfo.loginPageState != 3
                && VVPApplication.instance.appInfo.loginPageState != 1;
    }

    public static void sendLogoutBroadcast() {
        // When reOpenEpubBookId is positive, downloads for every other book are stopped before the
        // logout broadcast.
        if (VVPApplication.instance != null && VVPApplication.instance.reOpenEpubBookId > 0) {
            DownloadManagerHelper.stopDownloadExceptBookId(VVPApplication.instance.reOpenEpubBookId);
        }
        Intent i = new Intent("logout_success");
        BroadcastTool.sendLocalBroadcast(i);
    }

    public static void sendLoginNotifyBroadcast() {
        if (VVPApplication.instance != null) {
            Intent i = new Intent();
            if (VVPApplication.instance.reOpenEpubBookId > 0) {
                DownloadManagerHelper.stopDownloadExceptBookId(VVPApplication.instance.reOpenEpubBookId);
            }
            // viewerLoginClickFlag picks the action. When set, the action is
            // "viewer_login_notify", viewerLoginSuccess becomes true and a ViewerLoginSuccess
            // event is posted. Otherwise the action is "global_login_notify" with
            // viewerLoginSuccess false. The click flag is cleared either way, so it affects only
            // one notice.
            if (VVPApplication.instance.viewerLoginClickFlag) {
                i.setAction("viewer_login_notify");
                VVPApplication.instance.viewerLoginSuccess = true;
                VVPApplication.instance.viewerLoginClickFlag = false;
                EventBus.getDefault().post(new ViewerLoginSuccess());
            } else {
                i.setAction("global_login_notify");
                VVPApplication.instance.viewerLoginSuccess = false;
                VVPApplication.instance.viewerLoginClickFlag = false;
            }
            BroadcastTool.sendLocalBroadcast(i);
            // LoginNotifyEvent is posted on both branches, after the broadcast.
            EventBus.getDefault().post(new LoginNotifyEvent());
        }
    }

    /**
     * account and pass are not used for parsing; they are only copied onto the response event. Any
     * exception posts a LoginFailEvent with code 0 instead.
     */
    public static void parseLogin(Map<String, String> params, String content, String account, String pass) {
        VVPApplication.instance.apiService.execute(() -> {
            BookshelfDBMP db = BookshelfDBM.getInstance().openDatabase();
            try {
                int re = ResponseWorker.parseLogin(db, content, params);
                onLoginResponse(re, account, pass);
            } catch (Exception e) {
                LogTool.error(e);
                onLoginFail();
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }

    private static void onLoginResponse(int re, String account, String pass) {
        LoginResponseEvent event = new LoginResponseEvent(re);
        event.account = account;
        event.pass = pass;
        EventBus.getDefault().post(event);
    }

    private static void onLoginFail() {
        LoginFailEvent event = new LoginFailEvent(0);
        EventBus.getDefault().post(event);
    }
}
