/*
 * Reads boolean resources that switch push, QQ login, and WeChat login, share and pay on or off,
 * and downloads share thumbnails with Glide. Every flag reads false while VVPApplication.instance
 * is null.
 */
package com.bravano.vvportal.worker.uiworker;

import android.graphics.Bitmap;
import android.os.Looper;
import android.text.TextUtils;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.logs.LogTool;
import com.bumptech.glide.Glide;

import java.util.concurrent.TimeUnit;

/**
 * 第三方服务（信鸽推送、QQ 登录、微信登录/分享/支付）是否在本应用中启用，以及分享用的缩略图
 */
public class ThirdPartyWorker {

    // 微信分享缩略图边长（微信要求缩略图小于 32K）
    private static final int THUMB_SIZE = 150;

    private static final int THUMB_TIMEOUT_SECONDS = 5;

    private ThirdPartyWorker() {
    }

    public static boolean getPushExist() {
        return getBool(R.bool.third_push_enable);
    }

    public static boolean getQQExist() {
        return getBool(R.bool.third_qq_login_enable);
    }

    public static boolean getWXLoginExist() {
        return getBool(R.bool.third_wx_login_enable);
    }

    public static boolean getWXShareExist() {
        return getBool(R.bool.third_wx_share_enable);
    }

    public static boolean getWXPurchaseExist() {
        return getBool(R.bool.third_wx_pay_enable);
    }

    private static boolean getBool(int resId) {
        return VVPApplication.instance != null && VVPApplication.instance.getResources().getBoolean(resId);
    }

    /**
     * 下载分享缩略图，需在子线程调用，主线程或失败时返回 null
     */
    public static Bitmap getThumbBitmap(String url) {
        // On the main thread this returns null at once, because Glide's blocking get is not
        // allowed there.
        if (TextUtils.isEmpty(url) || Looper.myLooper() == Looper.getMainLooper()) {
            return null;
        }
        try {
            // The image is requested at 150x150 and waited for at most 5 s; a timeout or a load
            // error returns null.
            return Glide.with(VVPApplication.instance)
                    .asBitmap()
                    .load(url)
                    .submit(THUMB_SIZE, THUMB_SIZE)
                    .get(THUMB_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (Exception e) {
            LogTool.error(e);
            return null;
        }
    }
}
