/*
 * Parses search keyword and search result responses on the apiService executor and broadcasts the
 * outcome locally. The flag chooses between keyword and search actions. The code string is
 * appended to the action name, so only receivers registered for that exact suffix get the result.
 */
package com.bravano.vvportal.worker.uiworker;

import android.content.Intent;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.network.ResponseWorker;
import com.bravano.vvportal.util.BroadcastTool;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchWorker {

    /**
     * The parsed keyword list becomes the broadcast payload. An exception becomes a failure
     * broadcast with error code 0.
     */
    public static void parseKeywords(final int flag, final String data, final String code) {
        VVPApplication.instance.apiService.execute(new Runnable() {
            @Override
            public void run() {
                BookshelfDBMP bookshelfHelper = BookshelfDBM.getInstance().openDatabase();
                try {
                    ArrayList<String> keywordList = ResponseWorker.parseGetKeyword(bookshelfHelper, data);
                    onSuccess(flag, keywordList, code);
                } catch (Exception e) {
                    LogTool.error(e);
                    onFail(0, flag, code);
                } finally {
                    BookshelfDBM.getInstance().closeDatabase();
                }
            }
        });
    }

    /**
     * Both the bookshelf and viewer databases are needed to build the Book list; finally closes
     * them in the reverse order of opening.
     */
    public static void parseSearch(final int flag, final String data, final String code) {
        VVPApplication.instance.apiService.execute(() -> {
            BookshelfDBMP bookshelfHelper = BookshelfDBM.getInstance().openDatabase();
            ViewerDBMP viewerDBMP = ViewerDBM.getInstance().openDatabase();
            try {
                ArrayList<Book> bookList = ResponseWorker.parseSearch(bookshelfHelper, viewerDBMP, data);
                onSuccess(flag, bookList, code);
            } catch (Exception e) {
                LogTool.error(e);
                onFail(0, flag, code);
            } finally {
                ViewerDBM.getInstance().closeDatabase();
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Only flag 90 maps to keyword actions; every other flag is treated as a search. For example,
     * flag 90 with code "2" gives search_keyword_fail2, and a null code is appended as the text
     * null.
     */
    private static void onFail(int error, int flag, String code) {
        Intent intent = new Intent();

        if (flag == 90) {
            intent.setAction("search_keyword_fail" + code);
        } else {
            intent.setAction("search_search_fail" + code);
        }
        intent.putExtra("KEY_WORKER_ERROR_CODE", error);
        intent.putExtra("KEY_WORKER_FLAG", flag);
        BroadcastTool.sendLocalBroadcast(intent);
    }

    /**
     * Both callers pass an ArrayList, so the Serializable cast succeeds and the list is attached
     * as KEY_WORKER_DATA.
     */
    private static void onSuccess(int flag, Object data, String code) {
        Intent intent = new Intent();

        if (flag == 90) {
            intent.setAction("search_keyword_success" + code);
        } else {
            intent.setAction("search_search_success" + code);
        }
        intent.putExtra("KEY_WORKER_FLAG", flag);
        intent.putExtra("KEY_WORKER_DATA", (Serializable) data);
        BroadcastTool.sendLocalBroadcast(intent);
    }
}
