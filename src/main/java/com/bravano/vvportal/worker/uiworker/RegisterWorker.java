/*
 * Parses responses of the registration and password flows on the apiService executor and posts
 * each result code as an EventBus event. Every method opens the bookshelf database for
 * ResponseWorker and posts the code it returns. It posts 0 instead when parsing throws, and it
 * closes the database in finally.
 */
package com.bravano.vvportal.worker.uiworker;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.login.event.ChangePWDResponseEvent;
import com.bravano.vvportal.login.event.RegisterBindPNResponseEvent;
import com.bravano.vvportal.login.event.RegisterCodeResponseEvent;
import com.bravano.vvportal.login.event.RegisterVerifyResponseEvent;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.network.ResponseWorker;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class RegisterWorker {

    /**
     * The event carries whatever code parseGetCode returns. An exception is logged and becomes
     * code 0, so listeners cannot tell a thrown parse from a response the parser itself maps to 0.
     */
    public static void parseGetCode(String data, Map<String, String> header) {
        VVPApplication.instance.apiService.execute(() -> {
            BookshelfDBMP bookshelfHelper = BookshelfDBM.getInstance().openDatabase();

            try {
                int code = ResponseWorker.parseGetCode(bookshelfHelper, data, header);
                EventBus.getDefault().post(new RegisterCodeResponseEvent(code));
            } catch (Exception e) {
                LogTool.error(e);
                EventBus.getDefault().post(new RegisterCodeResponseEvent(0));
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Same shape as parseGetCode, but it posts a RegisterVerifyResponseEvent.
     */
    public static void parseVerify(String data, Map<String, String> header) {
        VVPApplication.instance.apiService.execute(() -> {
            BookshelfDBMP bookshelfHelper = BookshelfDBM.getInstance().openDatabase();

            try {
                int code = ResponseWorker.parseVerify(bookshelfHelper, data, header);
                EventBus.getDefault().post(new RegisterVerifyResponseEvent(code));
            } catch (Exception e) {
                LogTool.error(e);
                EventBus.getDefault().post(new RegisterVerifyResponseEvent(0));
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * isSkip plays no part in parsing. It is copied into the event in both the success and the
     * failure case, so listeners receive it back unchanged.
     */
    public static void parseBindPN(final boolean isSkip, final String data, final Map<String, String> header) {
        VVPApplication.instance.apiService.execute(() -> {
            BookshelfDBMP bookshelfHelper = BookshelfDBM.getInstance().openDatabase();
            try {
                int result = ResponseWorker.parseBindPN(bookshelfHelper, data, header);
                EventBus.getDefault().post(new RegisterBindPNResponseEvent(result, isSkip));
            } catch (Exception e) {
                LogTool.error(e);
                EventBus.getDefault().post(new RegisterBindPNResponseEvent(0, isSkip));
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Here the failure event is posted before the exception is logged; as in the other methods, it
     * carries code 0.
     */
    public static void parseChange(String data, Map<String, String> header) {
        VVPApplication.instance.apiService.execute(() -> {
            BookshelfDBMP bookshelfHelper = BookshelfDBM.getInstance().openDatabase();
            try {
                int code = ResponseWorker.parseChange(bookshelfHelper, data, header);
                EventBus.getDefault().post(new ChangePWDResponseEvent(code));
            } catch (Exception e) {
                EventBus.getDefault().post(new ChangePWDResponseEvent(0));
                LogTool.error(e);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }
}
