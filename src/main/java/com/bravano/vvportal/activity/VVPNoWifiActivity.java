/*
 * Serves as a base activity that warns about mobile-data use when a local
 * "action_net_connection_no_wifi" broadcast arrives. It listens only between onResume and onPause,
 * so only the foreground page reacts. A static flag shared by every instance records the user's
 * "don't remind again" choice for the rest of the process. It also provides two toast helpers for
 * subclasses.
 */
package com.bravano.vvportal.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPADBaseActivity;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.fragment.dialog.VVPAlertDialog;
import com.bravano.vvportal.interfaces.AlertBtnClickAdapter;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.worker.uiworker.DialogFragmentWorker;

/**
 * 非WiFi网络提醒：收到 action_net_connection_no_wifi 时，由前台页面弹出提示
 */
public abstract class VVPNoWifiActivity extends VVPADBaseActivity {

    private static final String TAG_ALERT_NO_WIFI = "ALERT_NO_WIFI";
    private static final String TAG_ALERT_NO_WIFI_POS = "ALERT_NO_WIFI_POS";

    // 本次运行中用户选择了不再提醒
    private static boolean noWifiRemindOff;

    private NoWifiReceiver noWifiReceiver;
    private NoWifiAlertListener noWifiAlertListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        noWifiAlertListener = new NoWifiAlertListener();
        // After recreation the fragment manager may still hold the alert under TAG_ALERT_NO_WIFI.
        // It is given this instance's new listener so its buttons still set the flag or send the
        // deny broadcast.
        VVPAlertDialog dialog = (VVPAlertDialog) getSupportFragmentManager().findFragmentByTag(TAG_ALERT_NO_WIFI);
        if (dialog != null) {
            dialog.setBtnListener(noWifiAlertListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 只有前台页面接收提醒
        noWifiReceiver = new NoWifiReceiver();
        BroadcastTool.registerLocalReceiver(noWifiReceiver, new IntentFilter("action_net_connection_no_wifi"));
    }

    @Override
    protected void onPause() {
        if (noWifiReceiver != null) {
            BroadcastTool.unregisterLocalReceiver(noWifiReceiver);
            noWifiReceiver = null;
        }
        super.onPause();
    }

    /**
     * Forced alerts always use the full dialog with buttons, even if reminders were turned off.
     * Unforced ones use the lighter POS alert, which has no listener and is skipped once
     * noWifiRemindOff is set.
     */
    private void showNoWifiAlert(boolean forceShow) {
        if (forceShow) {
            DialogFragmentWorker.showNoWifiAlert(getResources(), getSupportFragmentManager(), TAG_ALERT_NO_WIFI, noWifiAlertListener);
        } else if (!noWifiRemindOff) {
            DialogFragmentWorker.showNoWifiPosAlert(getResources(), getSupportFragmentManager(), TAG_ALERT_NO_WIFI_POS);
        }
    }

    /**
     * toast *********************************************************************************************************************************************
     */

    public void errToastSystem() {
        showToast(R.string.err_toast_system);
    }

    public void showImgToast(int resId, boolean success) {
        // Posted to the UI thread so it can be called from background callbacks. The view is
        // inflated with the application context and no parent.
        runOnUiThread(() -> {
            View v = LayoutInflater.from(VVPApplication.instance).inflate(R.layout.toast_img, null);
            ImageView iv = v.findViewById(R.id.iv_toast_img);
            TextView tv = v.findViewById(R.id.tv_toast_img);
            // The icon is chosen only by the success flag; the text comes from resId.
            iv.setImageResource(success ? R.drawable.ic_toast_success : R.drawable.ic_toast_fail);
            tv.setText(resId);

            Toast toast = new Toast(VVPApplication.instance);
            toast.setView(v);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        });
    }

    private class NoWifiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // If the broadcast carries no "FORCE_SHOW_NO_WIFI_ALERT" extra, the value is false and
            // the alert respects the remind-off flag.
            showNoWifiAlert(intent.getBooleanExtra("FORCE_SHOW_NO_WIFI_ALERT", false));
        }
    }

    private class NoWifiAlertListener extends AlertBtnClickAdapter {
        @Override
        public void onAlertPosClick(String tag, View v) {
            // 继续使用移动网络
        }

        @Override
        public void onAlertMidClick(String tag, View v) {
            // 继续使用，本次运行不再提醒
            noWifiRemindOff = true;
        }

        @Override
        public void onAlertNegClick(String tag, View v) {
            // 拒绝 取消网络请求
            BroadcastTool.noWifiDenyClick();
        }
    }
}
