/*
 * Adds an app-ad layer on top of VVPBaseActivity. onStop records a background timestamp that is
 * shared by all instances. On return from background, onAppStartFromSleep compares that timestamp
 * with the ad config in appInfo and, if enough time has passed, opens AppAdActivity. onResume then
 * picks up any ad click left in the application object and routes it either to the QR-code handler
 * (local links) or to a browser. Subclasses must also supply openDB and closeDB.
 */
package com.bravano.vvportal;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.bravano.vvportal.browser.BrowserActivityHelper;
import com.bravano.vvportal.datasource.bean.AppInfoBean;
import com.bravano.vvportal.entity.AppAd;
import com.bravano.vvportal.entity.AppInfo;
import com.bravano.vvportal.entity.QRResult;
import com.bravano.vvportal.fragment.dialog.AppAdActivity;
import com.bravano.vvportal.fragment.dialog.AppAdClickEvent;
import com.bravano.vvportal.fragment.dialog.TestPageFragment;
import com.bravano.vvportal.helper.QRCodeHelper;
import com.bravano.vvportal.logs.LogTool;

/**
 * 广告基类：程序从后台回到前台时按广告配置弹出APP广告，并处理广告点击
 */
public abstract class VVPADBaseActivity extends VVPBaseActivity {

    // 程序进入后台的时间（最后一个页面onStop的时间）
    private static long appBackgroundTime;

    protected abstract void openDB();

    protected abstract void closeDB();

    @Override
    protected void onResume() {
        super.onResume();
        handleAdClick();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The field is static, so the time written by whichever page stopped last is the one the
        // next returning page reads.
        appBackgroundTime = System.currentTimeMillis();
    }

    /**
     * 程序由后台回到前台，满足广告配置时弹出APP广告
     */
    @Override
    protected void onAppStartFromSleep() {
        super.onAppStartFromSleep();
        if (needShowAppAd()) {
            showAppAd();
        }
    }

    private boolean needShowAppAd() {
        AppInfo appInfo = VVPApplication.instance.appInfo;
        // With no ads loaded there is nothing to show, even when the test switch is on.
        if (appInfo == null || appInfo.appAdList == null || appInfo.appAdList.isEmpty()) return false;
        // The test switch skips the config check and the elapsed-time check.
        if (TestPageFragment.openAdForTest) return true;

        AppInfoBean.AppAdvertisementTacticsBean adConfig = appInfo.adConfig;
        // A zero timestamp means no page has stopped yet in this process, so no ad is shown here.
        // Example: with bgDuration 30, at least 30000 ms must have passed since the last onStop.
        if (adConfig == null || adConfig.bgCall != AppAd.BG_CALL || appBackgroundTime <= 0) return false;
        // bgDuration 单位为秒
        return System.currentTimeMillis() - appBackgroundTime >= adConfig.bgDuration * 1000L;
    }

    private void showAppAd() {
        try {
            startActivity(new Intent(this, AppAdActivity.class));
            // Zero enter and exit animations, so the ad page appears without a transition.
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            LogTool.error(e);
        }
    }

    /**
     * 广告页点击后保存在 VVPApplication.adClickEvent，由回到前台的页面处理
     * 本地链接按二维码内容处理，其他链接用浏览器打开
     */
    private void handleAdClick() {
        AppAdClickEvent event = VVPApplication.instance.adClickEvent;
        if (event == null) return;
        // The click is cleared before any check, so it is handled exactly once, even when the link
        // is empty or parsing fails.
        VVPApplication.instance.adClickEvent = null;

        if (TextUtils.isEmpty(event.linkUrl)) return;

        // A local link is parsed with the member id, so it needs a logged-in member. With no
        // member, or when parsing returns null, the code falls through to the browser.
        if (event.isLocal && VVPApplication.instance.member != null) {
            QRResult qrResult = QRCodeHelper.parseQRResult(event.linkUrl, VVPApplication.instance.member.id, false);
            if (qrResult != null) {
                // The result is marked as coming from an ad click before the QR action handler
                // receives it.
                qrResult.isAdClick = true;
                QRCodeHelper.qrActionWithItemExistCheck(qrResult, false);
                return;
            }
        }
        BrowserActivityHelper.openUrl(this, event.linkUrl);
    }

    /**
     * toast *********************************************************************************************************************************************
     */

    public void showToast(int resId) {
        // Posted to the UI thread so it can be called from worker callbacks. It uses the
        // application context rather than this activity.
        runOnUiThread(() -> Toast.makeText(VVPApplication.instance, resId, Toast.LENGTH_SHORT).show());
    }

    public void errToastNetwork() {
        showToast(R.string.err_toast_network);
    }
}
