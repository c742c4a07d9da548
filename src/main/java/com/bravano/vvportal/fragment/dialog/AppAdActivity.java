/*
 * Shows one full-screen ad taken from the application's appInfo.appAdList, then closes itself when
 * a per-second countdown reaches zero, when the user skips, when back is pressed on a skippable
 * ad, or when the ad is clicked. Ads rotate through an index kept in FunctionPreference. The
 * remaining seconds and the chosen index go into the saved state, so re-creation continues the
 * same ad. A click does not navigate from here: it leaves an AppAdClickEvent on VVPApplication and
 * finishes. A Handler drives the countdown and is cleared whenever the activity finishes or is
 * destroyed.
 */
package com.bravano.vvportal.fragment.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseActivity;
import com.bravano.vvportal.datasource.bean.AppInfoBean;
import com.bravano.vvportal.image.ImageUtil;
import com.bravano.vvportal.preference.FunctionPreference;

import java.util.List;

/**
 * APP广告页：按上次展示的索引轮流选取 appInfo.appAdList 中的广告，显示 duration 秒后关闭
 * 点击广告时把链接存入 VVPApplication.adClickEvent 并关闭，由回到前台的页面处理
 */
public class AppAdActivity extends VVPBaseActivity {

    /**
     * Used as the display time in seconds when the ad's own duration is zero or negative.
     */
    private static final long DEF_DURATION = 3;

    private final Handler mHandler = new Handler();

    private AppInfoBean.AdvertisementBean ad;
    /**
     * Position in appAdList of the ad on screen, written into the saved state so re-creation shows
     * the same entry.
     */
    private int adIndex;
    private TextView tvSkip;
    /**
     * Countdown value shown on the skip view. Each countDown tick lowers it by one.
     */
    private long remainSeconds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved index of -1 (or no saved state) makes pickAd take the next ad in the rotation. A
        // valid saved index restores the ad that was already shown.
        ad = pickAd(savedInstanceState == null ? -1 : savedInstanceState.getInt("KEY_AD_INDEX", -1));
        // When there is no ad, the activity finishes before any layout is set. Later methods such
        // as showRemain therefore never run with a null ad.
        if (ad == null) {
            finishAd();
            return;
        }

        setContentView(R.layout.activity_app_ad);
        setViews();

        // The saved remaining time overrides the ad's duration. A rotation therefore resumes the
        // countdown instead of restarting it.
        remainSeconds = ad.duration > 0 ? ad.duration : DEF_DURATION;
        if (savedInstanceState != null) {
            remainSeconds = savedInstanceState.getLong("KEY_AD_REMAIN", remainSeconds);
        }
        showRemain();
        // With a 3-second duration, the first tick drops the count to 2 and shows it, the second
        // drops it to 1, and the third reaches 0 and finishes. That gives about three seconds on
        // screen.
        mHandler.postDelayed(countDown, 1000);
    }

    /**
     * Returns null when appInfo or its ad list is missing or empty.
     */
    private AppInfoBean.AdvertisementBean pickAd(int savedIndex) {
        if (VVPApplication.instance.appInfo == null) return null;
        List<AppInfoBean.AdvertisementBean> list = VVPApplication.instance.appInfo.appAdList;
        if (list == null || list.isEmpty()) return null;

        // Restoring a saved index does not advance the stored rotation, so a rotation does not
        // skip an ad.
        if (savedIndex >= 0 && savedIndex < list.size()) {
            adIndex = savedIndex;
        } else {
            adIndex = FunctionPreference.getAppAdIndex();
            // An out-of-range stored index, for example after the list shrank, falls back to the
            // first ad.
            if (adIndex < 0 || adIndex >= list.size()) adIndex = 0;

            // 下次展示下一条广告
            FunctionPreference.setAppAdIndex((adIndex + 1) % list.size());
            FunctionPreference.setAppAdTime(System.currentTimeMillis());
        }
        return list.get(adIndex);
    }

    private void setViews() {
        ImageView ivAd = findViewById(R.id.iv_app_ad);
        ImageView ivLogo = findViewById(R.id.iv_app_ad_logo);
        tvSkip = findViewById(R.id.tv_app_ad_skip);

        ImageUtil.loadImageWithUrl(this, ivAd, ImageUtil.getAdImageUrl(ImageUtil.getAdBgUrl(ad)));

        if (ad.showLogo() && !TextUtils.isEmpty(ad.logoUrl)) {
            ivLogo.setVisibility(View.VISIBLE);
            ImageUtil.loadImageWithUrl(this, ivLogo, ImageUtil.getAdImageUrl(ad.logoUrl));
        } else {
            ivLogo.setVisibility(View.GONE);
        }

        // Without a listener, the skip view of an unskippable ad only shows the countdown.
        if (ad.canSkip()) {
            tvSkip.setOnClickListener(v -> finishAd());
        }

        if (ad.showLink() && !TextUtils.isEmpty(ad.linkUrl)) {
            ivAd.setOnClickListener(v -> onAdClick());
        }
    }

    private void onAdClick() {
        String scheme = getString(R.string.app_scheme) + "://";
        // Links that start with the app's own scheme plus "://" are flagged as local in the event.
        boolean isLocal = ad.linkUrl.startsWith(scheme);
        VVPApplication.instance.adClickEvent = new AppAdClickEvent(isLocal, ad.linkUrl);
        finishAd();
    }

    /**
     * Reposts itself every second until the count reaches zero. finishAd and onDestroy remove any
     * pending post.
     */
    private final Runnable countDown = new Runnable() {
        @Override
        public void run() {
            remainSeconds--;
            if (remainSeconds <= 0) {
                finishAd();
            } else {
                showRemain();
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    private void showRemain() {
        if (ad.canSkip()) {
            tvSkip.setText(getString(R.string.main_ad_skip, remainSeconds));
        } else {
            tvSkip.setText(String.valueOf(remainSeconds));
        }
    }

    private void finishAd() {
        // Pending countdown posts are dropped so that countDown cannot call finish again after
        // this call.
        mHandler.removeCallbacksAndMessages(null);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("KEY_AD_REMAIN", remainSeconds);
        outState.putInt("KEY_AD_INDEX", adIndex);
    }

    @Override
    public void onBackPressed() {
        // 不可跳过的广告需播放完
        if (ad == null || ad.canSkip()) {
            finishAd();
        }
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
