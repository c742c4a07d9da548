/*
 * Runs QQ and WeChat sign-in. wxAuth opens WeChat authorization. On a worker thread, wxAuthSuccess
 * exchanges the returned code for a token and a profile, then either posts a WXAuthEvent in check
 * mode or builds a third-party Member and logs in. parseQQVerify reads the QQ token and logs in on
 * apiService. thirdLogin sends the Member and avatar to the server, and handleThirdLoginResp turns
 * the reply into a saved login, a phone-binding event, a device-kick broadcast or a failure
 * broadcast. The entry mode and any pending member are kept on VVPApplication.instance between
 * these steps.
 */
package com.bravano.vvportal.worker.uiworker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dao.bookshelf.UserTokenDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.entity.Member;
import com.bravano.vvportal.event.WXAuthEvent;
import com.bravano.vvportal.login.event.QQLoginCompleteEvent;
import com.bravano.vvportal.login.event.ThirdLoginBindPNEvent;
import com.bravano.vvportal.login.event.ThirdLoginSuccessEvent;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.ResponseWorker;
import com.bravano.vvportal.network.framework.NetworkTool;
import com.bravano.vvportal.util.BroadcastTool;
import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 第三方（QQ、微信）登录：取第三方授权和用户资料，再向服务器登录
 * 结果通过本地广播（third_login_*）通知登录页面
 */
public class ThirdPartyLoginWorker {

    // 第三方用户类型
    private static final int USER_TYPE_QQ = 3;
    private static final int USER_TYPE_WX = 4;

    // wxEntryType：2 登录，3 校验（提现取 openId）
    private static final int WX_ENTRY_LOGIN = 2;
    private static final int WX_ENTRY_CHECKOUT = 3;

    private static final String WX_API = "https://api.weixin.qq.com/sns";

    /**
     * The wait for the avatar is limited to 10 s; after a timeout the login goes on with a null
     * avatar.
     */
    private static final int LOGO_TIMEOUT_SECONDS = 10;

    private ThirdPartyLoginWorker() {
    }

    /**
     * 登录成功（账号密码登录、第三方登录、绑定手机号）后保存当前用户
     */
    public static void handleLogin(BookshelfDBMP dbMP, Member member) {
        // The member is written to the database before it becomes the app's current member, and
        // babyInfo is reset to null on every login.
        UserTokenDAO.getInstance().updateMemberLogin(dbMP, member);
        VVPApplication.instance.member = member;
        VVPApplication.instance.babyInfo = null;
        VVPApplication.instance.pushLogin(member);
    }

    /**
     * 拉起微信授权
     *
     * @param wxEntryType 2 登录，3 校验
     */
    public static void wxAuth(IWXAPI iwxapi, int wxEntryType) {
        // The entry type and the toOtherAct flag are kept on the application object, because
        // WeChat's reply arrives later, outside this call.
        VVPApplication.instance.wxEntryType = wxEntryType;
        VVPApplication.instance.toOtherAct = true;

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The current time in state gives each request its own value.
        req.state = "vvportal_" + System.currentTimeMillis();
        // If the request cannot be sent, failure is reported on both channels: the login broadcast
        // and a failed WXAuthEvent.
        if (!iwxapi.sendReq(req)) {
            thirdLoginFailBroadcast();
            sendWXAuthFail();
        }
    }

    /**
     * 微信授权成功（子线程）：用 code 换取 access_token 和用户资料
     */
    public static void wxAuthSuccess(SendAuth.Resp resp, String appId, String appSecret, int wxEntryType) {
        try {
            String tokenUrl = WX_API + "/oauth2/access_token?appid=" + appId + "&secret=" + appSecret
                    + "&code=" + URLEncoder.encode(resp.code, "UTF-8") + "&grant_type=authorization_code";
            // blockingGet waits for the reply, so this method must run off the main thread;
            // network and JSON errors end up in the catch below.
            JSONObject tokenObj = new JSONObject(NetworkTool.getRx(tokenUrl, null).blockingGet());
            String accessToken = tokenObj.optString("access_token");
            String openId = tokenObj.optString("openid");
            // An error reply from WeChat lacks the token or the openid, so its errcode goes into
            // the exception message and the failure path runs.
            if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openId)) {
                throw new IllegalStateException("wx auth: " + tokenObj.optInt("errcode"));
            }

            String infoUrl = WX_API + "/userinfo?access_token=" + accessToken + "&openid=" + openId + "&lang=zh_CN";
            String info = NetworkTool.getRx(infoUrl, null).blockingGet();
            JSONObject infoObj = new JSONObject(info);
            String nickname = infoObj.optString("nickname");

            // Check mode only needs the openId and the nickname and does no server login.
            if (wxEntryType == WX_ENTRY_CHECKOUT) {
                EventBus.getDefault().post(new WXAuthEvent(true, openId, nickname));
            } else if (wxEntryType == WX_ENTRY_LOGIN) {
                VVPApplication.instance.wxLoginResponse = info;
                // The union id is taken from the profile first, then from the token reply, and
                // falls back to openId.
                String unionId = infoObj.optString("unionid", tokenObj.optString("unionid", openId));
                Member third = createThirdMember(USER_TYPE_WX, accessToken, unionId, nickname,
                        infoObj.optInt("sex"), getProvinceId(infoObj.optString("province")));
                thirdLogin(third, loadLogo(infoObj.optString("headimgurl")));
            }
        } catch (Exception e) {
            LogTool.error(e);
            // Check mode reports failure through an event; every other entry type, login included,
            // reports it through a broadcast.
            if (wxEntryType == WX_ENTRY_CHECKOUT) {
                sendWXAuthFail();
            } else {
                thirdLoginFailBroadcast();
            }
        }
    }

    /**
     * QQ 授权完成：取 openid、access_token 后向服务器登录
     */
    public static void parseQQVerify(Tencent tencent, QQLoginCompleteEvent event) {
        // A response that is not a JSONObject yields empty ids and therefore fails the check
        // below.
        JSONObject obj = event.response instanceof JSONObject ? (JSONObject) event.response : null;
        String openId = obj == null ? "" : obj.optString("openid");
        String accessToken = obj == null ? "" : obj.optString("access_token");
        if (tencent == null || TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken)) {
            thirdLoginFailBroadcast();
            return;
        }
        Member third = createThirdMember(USER_TYPE_QQ, accessToken, openId, obj.optString("nickname"), 0, 0);
        // QQ supplies no avatar here, so logo is null, and gender and province are 0.
        VVPApplication.instance.apiService.execute(() -> thirdLogin(third, null));
    }

    public static void thirdLoginFailBroadcast() {
        BroadcastTool.sendLocalBroadcast(new Intent("third_login_fail"));
    }

    public static void sendWXAuthFail() {
        EventBus.getDefault().post(new WXAuthEvent(false));
    }

    private static Member createThirdMember(int type, String token, String unionId, String nickname, int gender, int province) {
        long now = System.currentTimeMillis();
        Member m = new Member(0, type, gender, 0L, 0.0, "", token, nickname, "", "", "", "", province, 2, now, 0, "");
        m.unionId = unionId;
        return m;
    }

    private static int getProvinceId(String name) {
        if (TextUtils.isEmpty(name)) return 0;
        String[] provinces = VVPApplication.instance.getResources().getStringArray(R.array.province);
        for (int i = 0; i < provinces.length; i++) {
            // Prefix matching in both directions lets a short name match a longer entry, and the
            // reverse. The first match wins and is returned 1-based, so index 0 gives 1.
            if (provinces[i].startsWith(name) || name.startsWith(provinces[i])) {
                return i + 1;
            }
        }
        return 0;
    }

    private static Bitmap loadLogo(String url) {
        if (TextUtils.isEmpty(url)) return null;
        try {
            // Glide does not allow this blocking get on the main thread; such a call would end in
            // the catch and return null.
            return Glide.with(VVPApplication.instance).asBitmap().load(url).submit().get(LOGO_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (Exception e) {
            LogTool.error(e);
            return null;
        }
    }

    /**
     * 第三方用户向服务器登录（子线程）
     */
    private static void thirdLogin(Member third, Bitmap logo) {
        try {
            // Errors thrown while the request is being built or subscribed are caught below, and
            // errors emitted by the request go to the second lambda. Both report failure by
            // broadcast.
            RequestWorker.thirdUserLogin(third, logo).subscribe(
                    pair -> handleThirdLoginResp(third, logo, pair.first, pair.second),
                    th -> {
                        LogTool.error(th);
                        thirdLoginFailBroadcast();
                    });
        } catch (Exception e) {
            LogTool.error(e);
            thirdLoginFailBroadcast();
        }
    }

    private static void handleThirdLoginResp(Member third, Bitmap logo, String response, Map<String, String> params) {
        // The database is opened for each reply and closed in finally, whatever the outcome.
        BookshelfDBMP db = BookshelfDBM.getInstance().openDatabase();
        try {
            Object[] ret = ResponseWorker.parseQQLogin(params, response);
            Member member = (Member) ret[0];
            int result = (int) ret[1];
            // result 1 means success; any code other than 1 or 1216 means failure.
            if (result == 1) {
                // All three conditions must hold: isWXUserNoPN is true, mobile is empty and the
                // app info enables WeChat binding. Otherwise the login completes at once.
                if (member.isWXUserNoPN() && TextUtils.isEmpty(member.mobile) && VVPApplication.instance.appInfo.isWXBind()) {
                    // 需要先绑定手机号，绑定时再次提交第三方资料
                    VVPApplication.instance.qqLoginMember = third;
                    VVPApplication.instance.qqLoginBitmap = logo;
                    EventBus.getDefault().post(new ThirdLoginBindPNEvent(member));
                } else {
                    handleLogin(db, member);
                    // Success is reported twice: a local broadcast that carries the result code
                    // and a false kick flag, and a ThirdLoginSuccessEvent.
                    Intent intent = new Intent("third_login_success");
                    intent.putExtra("KEY_WORKER_DATA", result);
                    intent.putExtra("KEY_IS_THIRD_KICK_MEMBER", false);
                    BroadcastTool.sendLocalBroadcast(intent);
                    EventBus.getDefault().post(new ThirdLoginSuccessEvent(false));
                }
            } else if (result == 1216) {
                // 登录设备数已满，需要踢掉其他设备
                VVPApplication.instance.qqLoginMember = third;
                VVPApplication.instance.qqLoginBitmap = logo;
                Intent intent = new Intent("third_login_kick_member");
                // The cast makes putExtra store the member as Serializable. The member and avatar
                // saved above allow the login to be sent again after the kick.
                intent.putExtra("KEY_WORKER_DATA", (Serializable) member);
                BroadcastTool.sendLocalBroadcast(intent);
            } else {
                thirdLoginFailBroadcast();
            }
        } catch (Exception e) {
            LogTool.error(e);
            thirdLoginFailBroadcast();
        } finally {
            BookshelfDBM.getInstance().closeDatabase();
        }
    }
}
