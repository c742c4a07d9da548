/*
 * Reacts to connectivity-change broadcasts. When a network is available and the mobile-data check
 * reports that downloads are not allowed (sending a notice), it asks the download helper to stop
 * every book download asynchronously.
 */
package com.bravano.vvportal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.bravano.vvportal.download.DownloadManagerHelper;
import com.bravano.vvportal.network.RequestWorker;

/**
 * 全局广播：网络变化
 * 切到移动网络且不允许移动网络下载时停止全部下载并提示
 */
public class GlobalReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        // 注册时收到的粘性广播不处理
        if (isInitialStickyBroadcast()) {
            return;
        }
        // Because of the short-circuit, the mobile check and its notice run only while a network
        // is available.
        if (RequestWorker.networkIsAvailable() && RequestWorker.isMobileDenyAndSendNotify(true)) {
            DownloadManagerHelper.stopAllDownloadBookAsync(true);
        }
    }
}
