/*
 * Gives empty bodies for all three alert dialog button callbacks, so a listener can override only
 * the buttons it handles.
 */
package com.bravano.vvportal.interfaces;

import android.view.View;

import com.bravano.vvportal.fragment.dialog.VVPAlertDialog;

/**
 * 提示框按钮点击接口回调
 *
 * */

public class AlertBtnClickAdapter implements VVPAlertDialog.OnAlertBtnClickListener {
    @Override
    public void onAlertNegClick(String tag, View v) {

    }

    @Override
    public void onAlertMidClick(String tag, View v) {

    }

    @Override
    public void onAlertPosClick(String tag, View v) {

    }
}
