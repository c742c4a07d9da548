// 代替 QQ 互联 SDK 的 com.tencent.tauth.Tencent：这里没有 QQ，登录不启动 QQ，直接经 IUiListener.onCancel 报告登录已取消。
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class Tencent {

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * 和真实登录一样稍后（主线程）回调，这里回调的是取消
     */
    public void login(Activity activity, String scope, final IUiListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onCancel);
        }
    }

    /**
     * login 不启动 QQ，不会有 QQ 的返回结果要转交
     */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
    }
}
