// 代替 QQ 互联 SDK 的 com.tencent.tauth.UiError：QQ 登录出错时交给 IUiListener.onError 的错误信息。
package com.tencent.tauth;

public class UiError {
}
