// 代替 QQ 互联 SDK 的 com.tencent.tauth.IUiListener：QQ 登录结果回调。
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
