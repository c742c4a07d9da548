/*
 * Registers receivers for, and sends, broadcasts through LocalBroadcastManager tied to the
 * application instance, so the intents stay inside the app process. Most methods build an intent
 * with a fixed action string and optional extras, which receivers must read under the same key
 * names. The payment path also updates payment flags on the application object, posts EventBus
 * events and notifies the multimedia service. The series payment path loads the series' book ids
 * on the application executor before broadcasting them.
 */
package com.bravano.vvportal.util;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.alipay.PaySuccessEvent;
import com.bravano.vvportal.database.dao.bookshelf.BookStoreAndSetDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.entity.PeriodGoods;
import com.bravano.vvportal.event.ViewerPaySuccess;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.multimedia.playback.MultimediaService;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public final class BroadcastTool {

    /**
     * new Handler() binds to the Looper of the thread that first loads this class; sendQuitViewer
     * runs its delayed broadcast on that thread.
     */
    public static Handler handler = new Handler();

    /**
     * A receiver registered here must be removed with the same instance through
     * unregisterLocalReceiver.
     */
    public static void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        LocalBroadcastManager.getInstance(VVPApplication.instance).registerReceiver(receiver, intentFilter);
    }

    /**
     * Null is ignored, so callers can unregister without checking whether registration happened.
     */
    public static void unregisterLocalReceiver(BroadcastReceiver receiver) {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(VVPApplication.instance).unregisterReceiver(receiver);
        }
    }

    public static void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(VVPApplication.instance).sendBroadcast(intent);
    }

    /**
     * Being static synchronized, concurrent calls run one at a time under the class lock.
     */
    public static synchronized void sendBeenKick() {
        Intent intent = new Intent("been_kick");
        sendLocalBroadcast(intent);
    }

    /**
     * All four detail methods put their id under KEY_DETAIL_ITEM_ID, the series ones included, so
     * receivers tell books from series only by the action string.
     */
    public static void sendBookAddCollToDetail(int bookId) {
        Intent intent = new Intent("book_detail_add_coll_success");
        intent.putExtra("KEY_DETAIL_ITEM_ID", bookId);
        sendLocalBroadcast(intent);
    }

    public static void sendBookDelCollToDetail(int bookId) {
        Intent intent = new Intent("book_detail_del_coll_success");
        intent.putExtra("KEY_DETAIL_ITEM_ID", bookId);
        sendLocalBroadcast(intent);
    }

    public static void sendSeriesAddCollToDetail(int bookId) {
        Intent intent = new Intent("series_detail_add_coll_success");
        intent.putExtra("KEY_DETAIL_ITEM_ID", bookId);
        sendLocalBroadcast(intent);
    }

    public static void sendSeriesDelCollToDetail(int bookId) {
        Intent intent = new Intent("series_detail_del_coll_success");
        intent.putExtra("KEY_DETAIL_ITEM_ID", bookId);
        sendLocalBroadcast(intent);
    }

    public static void sendAddDelCollectionToBS() {
        Intent intent = new Intent("add_coll_to_bs");
        sendLocalBroadcast(intent);
    }

    /**
     * The branch is chosen by viewerPayClickFlag, which is cleared in both branches, so a flag set
     * before one purchase routes only that purchase to the viewer branch. For example, with the
     * flag false and a type that ItemTypeHelper does not call a book, the result is
     * series_pay_success plus an asynchronous series_buy_success_for_book.
     */
    public static void sendPaySuccessBroadcast(int actionId, int actionType, PeriodGoods goods) {
        String actionName;

        if (VVPApplication.instance.viewerPayClickFlag) {
            VVPApplication.instance.viewerPayClickFlag = false;
            // The paid id and goods are also stored on the application, so code that reads them
            // there after this call sees this purchase.
            VVPApplication.instance.viewerPaySuccess = true;
            VVPApplication.instance.viewerPayId = actionId;
            VVPApplication.instance.viewerPayPeriodGoods = goods;
            actionName = "viewer_book_pay_success";

            // In this branch the EventBus event is posted before the local broadcast, and the
            // multimedia service is not notified.
            EventBus.getDefault().post(new ViewerPaySuccess(actionId, actionType));
            sendPaySuccessIntent(actionId, actionType, new Intent(actionName), goods);
        } else {
            VVPApplication.instance.viewerPayClickFlag = false;
            // Clears any earlier viewer success, so stale viewer values are not treated as
            // current.
            VVPApplication.instance.viewerPaySuccess = false;

            if (ItemTypeHelper.isBook(actionType)) {
                actionName = "book_pay_success";
            } else {//该处为系列
                actionName = "series_pay_success";
                // This is only queued on the executor, so its broadcast has no fixed order
                // relative to the series_pay_success one sent just below.
                sendBookOfSeriesPaySuccess(actionId);
            }
            sendPaySuccessIntent(actionId, actionType, new Intent(actionName), goods);
            EventBus.getDefault().post(new PaySuccessEvent(actionId, actionType));

            MultimediaService.notifyBuySuccess(actionId, actionType);
        }
    }

    private static void sendPaySuccessIntent(int actionId, int actionType, Intent intent, PeriodGoods goods) {
        intent.putExtra("KEY_DETAIL_ITEM_ID", actionId);
        intent.putExtra("KEY_DETAIL_ITEM_TYPE", actionType);
        // Goods may be null; the extra is then present with a null value.
        intent.putExtra("KEY_DETAIL_PERIOD_GOODS", goods);
        sendLocalBroadcast(intent);
    }

    /**
     * The database read runs off the calling thread, and the database is closed in finally even
     * when the lookup throws, in which case nothing is broadcast.
     */
    private static void sendBookOfSeriesPaySuccess(int seriesId) {
        VVPApplication.instance.executorService.execute(() -> {
            BookshelfDBMP biBookshelfDBMP = BookshelfDBM.getInstance().openDatabase();
            try {
                // The series id is passed to the DAO as a string.
                ArrayList<String> bookOfSeriesIdList = BookStoreAndSetDAO.getInstance().getSeriesBookIdListById(biBookshelfDBMP, String.valueOf(seriesId));
                Intent intent = new Intent("series_buy_success_for_book");
                intent.putExtra("KEY_SERIES_BOOK_ID_LIST", bookOfSeriesIdList);
                sendLocalBroadcast(intent);
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }

    public static void sendBSRefresh() {
        Intent intent = new Intent("rec_refresh_data_to_bs");
        sendLocalBroadcast(intent);
    }

    public static void sendHasGotPurchase() {
        Intent intent = new Intent("has_got_purchase");
        sendLocalBroadcast(intent);
    }

    public static void closeSeriesDialog() {
        Intent intent = new Intent("close_series_dialog");
        sendLocalBroadcast(intent);
    }

    /**
     * 我的 -> 跳转到商城
     *
     * @param independent 是否跳转到独立商城
     */
    public static void personalSwitchToPurchase(boolean independent) {
        Intent i = new Intent("personal_switch_to_purchase");
        i.putExtra("KEY_INDEPENDENT", independent);
        sendLocalBroadcast(i);
    }

    public static void updateItemSuccess(int itemId, int itemType) {
        Intent intent = new Intent("update_item_success");
        intent.putExtra("ITEM_ID", itemId);
        intent.putExtra("ITEM_TYPE", itemType);
        sendLocalBroadcast(intent);
    }

    public static void updateItemListSuccess() {
        Intent intent = new Intent("update_item_list_success");
        sendLocalBroadcast(intent);
    }

    /**
     * Same action as the no-argument version; receivers tell the two apart only by whether
     * PAGE_DATA_ID is present.
     */
    public static void updateItemListSuccess(int pageId) {
        Intent i = new Intent("update_item_list_success");
        i.putExtra("PAGE_DATA_ID", pageId);
        sendLocalBroadcast(i);
    }

    /**
     * Also shares the action, flagging by the extra that receivers should update without
     * refreshing the view.
     */
    public static void updateItemListSuccessFromMessage() {
        Intent i = new Intent("update_item_list_success");
        i.putExtra("UPDATE_ITEM_LIST_SUCCESS_NOT_REFRESH_VIEW", true);
        sendLocalBroadcast(i);
    }

    /**
     * 无WiFi连接时发送广播
     *
     * @param forceShow 是否强制提示
     */
    public static void noWifiNotification(boolean forceShow) {
        Intent intent = new Intent("action_net_connection_no_wifi");
        intent.putExtra("FORCE_SHOW_NO_WIFI_ALERT", forceShow);
        sendLocalBroadcast(intent);
    }

    public static void noWifiDenyClick() {
        Intent intent = new Intent("action_no_wifi_deny_click");
        sendLocalBroadcast(intent);
    }

    public static void sendQuitViewer() {
        // The executor task only posts to the class handler, which sends quit_viewer 500 ms later
        // on the handler's thread.
        VVPApplication.instance.executorService.execute(() -> handler.postDelayed(() -> {
            Intent intent = new Intent("quit_viewer");
            sendLocalBroadcast(intent);
        },500L));
    }

    public static void sendHasGetBookDetail() {
        Intent intent = new Intent("has_get_book_detail");
        sendLocalBroadcast(intent);
    }

    public static void multimediaPlayBtnEnable() {
        Intent intent = new Intent("multimedia_play_btn_enable");
        sendLocalBroadcast(intent);
    }

    public static void setCancelDataFragTask() {
        Intent intent = new Intent("cancel_data_frag_task");
        sendLocalBroadcast(intent);
    }

}
