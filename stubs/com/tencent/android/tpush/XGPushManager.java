// 代替信鸽推送 SDK 的 com.tencent.android.tpush.XGPushManager：这里没有推送服务，不注册任何东西，经回调 onFail 说明推送不可用。
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {

    // 推送服务不可用
    private static final int ERROR_UNAVAILABLE = -1;

    private XGPushManager() {
    }

    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        if (callback != null) {
            // This fails at once with -1 instead of registering, whereas the SDK registers with
            // the push service.
            callback.onFail(null, ERROR_UNAVAILABLE, "push service is not available here");
        }
    }
}
