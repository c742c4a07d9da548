/*
 * Parses home-page and purchase-list responses on the apiService executor. Results are written
 * through database handles that are opened on the worker thread and closed in finally. Each
 * outcome is reported as a local broadcast whose action alone names the result, with no extras.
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

public class HomePageWorker {

    // home ******************************************************************************************

    public static void parseHomePageData(String content) {
        VVPApplication.instance.apiService.execute(new Runnable() {
            @Override
            public void run() {
                BookshelfDBMP db = BookshelfDBM.getInstance().openDatabase();
                ViewerDBMP dbV = ViewerDBM.getInstance().openDatabase();
                try {
                    // parsePageData returns a pair whose first element is the result code, and
                    // only 1 counts as success. The home page passes fixed values where
                    // PageDataWorker passes saveFlag, pageId and need.
                    int re = (Integer) ResponseWorker.parsePageData(db, dbV, content, 8, 5, 1557048431, 0, "").first;

                    if (re == 1) {
                        onSuccess("get_page_data_success");
                        // After the success broadcast, the item-list update broadcast also fires,
                        // here without a page id.
                        BroadcastTool.updateItemListSuccess();
                    } else
                        onFail("get_page_data_fail");
                } catch (Exception e) {
                    LogTool.error(e);
                    onFail("get_page_data_fail");
                } finally {
                    BookshelfDBM.getInstance().closeDatabase();
                    ViewerDBM.getInstance().closeDatabase();
                }
            }
        });
    }

    public static void parseBuyList(String content, int extra) {
        VVPApplication.instance.apiService.execute(new Runnable() {
            @Override
            public void run() {
                BookshelfDBMP db = BookshelfDBM.getInstance().openDatabase();
                try {

                    // extra goes straight to the parser. Result 1 means success, and any other
                    // value or an exception means failure.
                    int re = ResponseWorker.parseBuyList(db, content, extra);
                    if (re == 1) onSuccess("get_buy_list_success");
                    else onFail("get_buy_list_fail");

                } catch (Exception e) {
                    LogTool.error(e);
                    onFail("get_buy_list_fail");
                } finally {
                    BookshelfDBM.getInstance().closeDatabase();
                }
            }
        });
    }

    // common *****************************************************************************************

    private static void onFail(String info) {
        // info becomes the Intent action, so receivers must register for exactly that string.
        // onFail and onSuccess build identical intents and differ only in name.
        Intent i = new Intent(info);
        BroadcastTool.sendLocalBroadcast(i);
    }

    private static void onSuccess(String info) {
        Intent i = new Intent(info);
        BroadcastTool.sendLocalBroadcast(i);
    }

}
