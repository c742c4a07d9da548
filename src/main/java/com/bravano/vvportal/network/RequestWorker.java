/*
 * Static entry points for the app's server API. Each endpoint method builds its parameters with
 * RequestParamWorker and sends them to Const.getApiUrl() plus a fixed path in one of three ways:
 * post, a tagged Volley request answered through a VVPRequestCallback; postRx, a Single from
 * NetworkTool carrying the raw body and the sent parameters; or postSync, which subscribes to
 * postRx at once and feeds the callback. Failures go through onError. A TLS failure clears the
 * shared VVPApplication.instance.requestSSL flag in isSSLErr, which allows one retry. The
 * remaining methods are connectivity checks and a one-hour throttle based on times kept by
 * UserTokenDAO.
 */
package com.bravano.vvportal.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;

import com.android.volley.Request;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.baby.bean.BabyInfo;
import com.bravano.vvportal.baby.bean.GrowthRecord;
import com.bravano.vvportal.constants.Const;
import com.bravano.vvportal.database.dao.bookshelf.UserTokenDAO;
import com.bravano.vvportal.database.model.PointRecord;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.entity.Member;
import com.bravano.vvportal.entity.PayEntity;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.network.framework.NetworkTool;
import com.bravano.vvportal.preference.AppPreference;
import com.bravano.vvportal.util.BroadcastTool;

import io.reactivex.Single;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.json.JSONException;

/**
 * 接口请求：RequestParamWorker 组参数，POST 到 Const.getApiUrl() + 接口路径，原样（未解密）回传响应体和请求参数
 */
public final class RequestWorker {

    public static final int PARAM_TYPE_LOGIN = 1;

    /**
     * 接口请求间隔，与 ApiRequestContract 的默认间隔一致
     */
    private static final long API_REQUEST_INTERVAL = 3600000L;

    private RequestWorker() {}

    /**
     * 只关心成功与否的回调：status == 1 时执行 callback()
     */
    public abstract static class RequestSimpleCallback implements VVPRequestCallback {
        /**
         * Used only to label the log line when the status is not 1.
         */
        private final int action;

        public RequestSimpleCallback(int action) {
            this.action = action;
        }

        public abstract void callback();

        @Override
        public void onResponse(String s, Map<String, String> params) {
            try {
                int status = ResponseWorker.getStatusAndCheckKick(null, ResponseWorker.decodeRespAndSetTime(s), false);
                if (status == 1) {
                    callback();
                } else {
                    LogTool.i("request " + action + " status " + status);
                }
            } catch (JSONException e) {
                LogTool.error(e);
            }
        }

        @Override
        public void onError(Throwable throwable) {
            LogTool.error(throwable);
        }
    }

    //<editor-fold desc="发送">

    /**
     * 异步表单 POST（Volley，可按 tag 取消），响应在主线程回调
     */
    private static void post(String tag, String path, Map<String, String> params, VVPRequestCallback callback) {
        // The listeners close over params, so the callback gets the same map that was sent. On
        // error, isSSLErr returns true only while requestSSL is still set, and it clears the flag,
        // so the recursive post runs at most once per switch; a second TLS failure goes to
        // onError.
        VVPRequestString request = new VVPRequestString(Request.Method.POST, Const.getApiUrl() + path,
                response -> {
                    // With a null callback a successful response is dropped.
                    if (callback != null) callback.onResponse(response, params);
                },
                error -> {
                    // https 握手失败时切换为 http 重发
                    if (isSSLErr(error)) post(tag, path, params, callback);
                    else onError(callback, error);
                }, params);
        // The tag lets pending requests be cancelled as a group; endpoints that take no tag pass
        // null.
        request.setTag(tag);
        // Handed to the application with addRequest; post returns without waiting for a response.
        VVPApplication.instance.addRequest(request);
    }

    /**
     * 在订阅线程上同步 POST（okhttp，支持上传文件）
     */
    private static Single<Pair<String, Map<String, String>>> postRx(String path, VVPRequest request) {
        // The URL is set on the caller's request object, so this call changes that object.
        request.setBaseUrl(Const.getApiUrl() + path);
        return NetworkTool.postRx(request);
    }

    private static Single<Pair<String, Map<String, String>>> postRx(String path, Map<String, String> params) {
        // Wraps a plain parameter map in a VVPRequest with null as the first argument, the same
        // way activateSync does.
        return postRx(path, new VVPRequest(null, params));
    }

    private static void postSync(String path, VVPRequest request, VVPRequestCallback callback) {
        // Subscribes at once and drops the Disposable, so the call cannot be cancelled here. No
        // scheduler is applied, so threading follows the Single from NetworkTool. The success
        // branch calls the callback directly, so a callback is required here, unlike in post.
        postRx(path, request).subscribe(pair -> callback.onResponse(pair.first, pair.second), th -> onError(callback, th));
    }

    private static void onError(VVPRequestCallback callback, Throwable th) {
        // Without a callback the error is only logged.
        if (callback == null) {
            LogTool.error(th);
            return;
        }
        // Exceptions thrown by the callback's own error handling are caught and logged, so they do
        // not escape into the Volley or Rx error path.
        try {
            callback.onError(th);
        } catch (Exception e) {
            LogTool.error(e);
        }
    }
    //</editor-fold>

    //<editor-fold desc="token / 用户">
    public static void setToken(String token, String oldToken, String tag, VVPRequestCallback callback) throws JSONException, UnsupportedEncodingException {
        // Endpoint methods that declare these exceptions pass them on from RequestParamWorker
        // while the parameters are built; nothing has been sent when that happens.
        post(tag, "/data/setToken", RequestParamWorker.setTokenParamKing(token, oldToken), callback);
    }

    public static void getGuestUserId(String tag, VVPRequestCallback callback) throws JSONException, UnsupportedEncodingException {
        post(tag, "/data/getGuestUserId", RequestParamWorker.getGuestUserIdParamKing(), callback);
    }

    public static void getAppInfo(String tag, VVPRequestCallback callback) throws JSONException, UnsupportedEncodingException {
        post(tag, "/data/getAppInfo", RequestParamWorker.getAppInfoParamKing(), callback);
    }

    public static void getCompanyInfo(VVPRequestCallback callback) throws JSONException, UnsupportedEncodingException {
        post(null, "/data/getCompanyInfo", RequestParamWorker.getCompanyInfoParamKing(), callback);
    }

    public static void login(String tag, String account, String pwd, VVPRequestCallback callback) throws JSONException, UnsupportedEncodingException {
        post(tag, "/data/login", RequestParamWorker.loginParamKing(account, pwd), callback);
    }

    public static void logout(String tag, VVPRequestCallback callback) throws JSONException, UnsupportedEncodingException {
        post(tag, "/data/logout", RequestParamWorker.logoutParamKing(), callback);
    }

    public static void modifyPwd(String tag, String account, String old, String pwd, VVPRequestCallback callback) throws JSONException, UnsupportedEncodingException {
        // Shares /data/changePwd with resetPwd; this variant sends the old password and true as
        // the last flag.
        post(tag, "/data/changePwd", RequestParamWorker.changePwdParamKing(account, old, pwd, true), callback);
    }

    public static void releaseDevice(RequestSimpleCallback callback, String account, String pwd, int userType, String token) throws JSONException, UnsupportedEncodingException {
        // Accepts only a RequestSimpleCallback, so the outcome comes down to status 1 or a log
        // line.
        post(null, "/data/releaseDevice", RequestParamWorker.releaseDeviceParam(account, pwd, userType, token), callback);
    }

    public static void saveUserInfoSync(int which, Object obj, VVPRequestCallback callback) throws JSONException, UnsupportedEncodingException {
        // Goes through postSync, so the callback fires from the Rx subscription rather than from
        // Volley; saveUserInfoParamKing gets null as its first argument.
        postSync("/data/saveInfo", RequestParamWorker.saveUserInfoParamKing(null, which, obj), callback);
    }
    //</editor-fold>

    //<editor-fold desc="书城">
    public static void getPageData(String tag, String pageIds, VVPRequestCallback callback) throws JSONException, UnsupportedEncodingException {
        // Supplies a fixed targetAppId; callers that need another one use the four-argument
        // overload.
        getPageData(tag, pageIds, 1557048431, callback);
    }

    public static void getPageData(String tag, String pageIds, int targetAppId, VVPRequestCallback callback) throws JSONException, UnsupportedEncodingException {
        post(tag, "/data/getPageData", RequestParamWorker.getPageDataParam(pageIds, targetAppId), callback);
    }

    public static void getBookInfo(boolean nerf, int companyId, String companyIdentifier, String bookIdentifier, int bookId, String tag, VVPRequestCallback callback) throws JSONException, UnsupportedEncodingException {
        post(tag, "/data/getBookInfo", RequestParamWorker.getBookInfoParam(nerf, companyIdentifier, bookIdentifier, bookId, companyId), callback);
    }

    public static void getBookInfoById(int bookId, String bookIdentifier, String companyIdentifier, VVPRequestCallback callback) {
        // Unlike most endpoints this one does not throw: a failure to build the parameters goes to
        // onError and reaches the callback's onError, or the log.
        try {
            post(null, "/data/getBookViewInfo", RequestParamWorker.getBookInfoByIdParamKing(bookId, bookIdentifier, companyIdentifier), callback);
        } catch (JSONException | UnsupportedEncodingException e) {
            onError(callback, e);
        }
    }

    public static void getMoreBookInfo(HashMap<String, String> bookIdentifierMap, HashMap<String, String> companyIdentifierMap, VVPRequestCallback callback) throws JSONException, UnsupportedEncodingException {
        post(null, "/data/getMoreBookInfo", RequestParamWorker.getMoreBookInfoParam(bookIdentifierMap, companyIdentifierMap), callback);
    }

    public static void getSeriesInfo(boolean nerf, int seriesId, String seriesIdentifier, int companyId, String companyIdentifier, String tag, VVPRequestCallback callback) throws JSONException, UnsupportedEncodingException {
        post(tag, "/data/getSeriesInfo", RequestParamWorker.getSeriesInfoParam(nerf, seriesId, seriesIdentifier, companyId, companyIdentifier), callback);
    }

    public static Single<Pair<String, Map<String, String>>> getBabySeries(int seriesId, String seriesIdentifier) throws JSONException, UnsupportedEncodingException {
        // Company id and identifier come from the running app's appInfo, and the first flag is
        // false; the result is a Single rather than a callback.
        return postRx("/data/getSeriesInfo", RequestParamWorker.getSeriesInfoParam(false, seriesId, seriesIdentifier,
                VVPApplication.instance.appInfo.companyId, VVPApplication.instance.appInfo.companyIdentifier));
    }

    public static void getMoreSeriesBookInfo(HashMap<String, String> seriesIdentifierMap, HashMap<String, String> companyIdentifierMap, VVPRequestCallback callback) throws JSONException, UnsupportedEncodingException {
        post(null, "/data/getMoreSeriesInfo", RequestParamWorker.getMoreSeriesBookInfoParam(seriesIdentifierMap, companyIdentifierMap), callback);
    }

    public static void getSeriesBook(int seriesId, String seriesIdentifier, int companyId, String companyIdentifier, int page, String tag, VVPRequestCallback callback) throws JSONException, UnsupportedEncodingException {
        post(tag, "/data/getSeriesBook", RequestParamWorker.getSeriesBookParam(seriesId, seriesIdentifier, companyId, companyIdentifier, page), callback);
    }

    public static void getCategoryBook(int fatherCategoryId, int categoryId, int companyId, String companyIdentifier, int page, boolean onlyNode, String tag, VVPRequestCallback callback) throws JSONException, UnsupportedEncodingException {
        post(tag, "/data/getCategoryBook", RequestParamWorker.getCategoryBookParam(fatherCategoryId, categoryId, companyId, companyIdentifier, page, onlyNode), callback);
    }

    public static void getKeyword(String tag, int page, VVPRequestCallback callback) throws JSONException, UnsupportedEncodingException {
        post(tag, "/data/getKeyword", RequestParamWorker.getKeywordParam(page), callback);
    }

    public static void searchByKeyword(String tag, String keyword, int companyId, VVPRequestCallback callback) throws JSONException, UnsupportedEncodingException {
        post(tag, "/data/searchByKeyword", RequestParamWorker.searchByKeywordParam(keyword, companyId), callback);
    }

    public static void getBookIdBySeries(String tag, VVPRequestCallback callback, String series) throws JSONException, UnsupportedEncodingException {
        post(tag, "/data/getBookIdBySeries", RequestParamWorker.getBookIdBySeriesParam(series), callback);
    }

    public static void getUpdateList(int bookId, String bookIdentifier, int companyId, String companyIdentifier, long lastTime, VVPRequestCallback callback) {
        // Same pattern as getBookInfoById: parameter errors are reported through onError instead
        // of being thrown.
        try {
            post(null, "/data/getUpdateList", RequestParamWorker.getUpdateMediaBookParamKing(bookId, bookIdentifier, companyId, companyIdentifier, lastTime), callback);
        } catch (JSONException | UnsupportedEncodingException e) {
            onError(callback, e);
        }
    }

    public static Single<Pair<String, Map<String, String>>> getEpubFontInfo() throws JSONException, UnsupportedEncodingException {
        // Returns an unsubscribed Single; nothing is sent until a caller subscribes.
        return postRx("/data/getEpubFontInfo", RequestParamWorker.getEpubFontKing());
    }

    public static void getShareURL(boolean service, int serviceId, int serviceType, int catIndex, int subItemType, int itemId, String identifier, String itemTitle, String tag, VVPRequestCallback callback) throws JSONException, UnsupportedEncodingException {
        post(tag, "/data/getShareUrl", RequestParamWorker.getShareUrlParam(service, serviceId, serviceType, subItemType, itemId, identifier, itemTitle, catIndex), callback);
    }
    //</editor-fold>

    //<editor-fold desc="个人">
    public static void getConsumptionRecord(String tag, VVPRequestCallback callback) throws JSONException, UnsupportedEncodingException {
        post(tag, "/data/getBuyList", RequestParamWorker.getConsumptionRecordParam(), callback);
    }

    public static Single<Pair<String, Map<String, String>>> getConsumptionRecordSync() throws JSONException, UnsupportedEncodingException {
        // Same endpoint and parameters as getConsumptionRecord, returned as a Single instead of
        // going to a callback.
        return postRx("/data/getBuyList", RequestParamWorker.getConsumptionRecordParam());
    }

    public static void getSignedList(String tag, int userId, VVPRequestCallback callback) throws JSONException, UnsupportedEncodingException {
        post(tag, "/data/getService", RequestParamWorker.getSignedListParam(userId), callback);
    }

    public static void getServiceInfo(int memberId, int serviceId, int serviceType, VVPRequestCallback callback) throws JSONException, UnsupportedEncodingException {
        post(null, "/data/getServiceInfo", RequestParamWorker.getServiceInfoParam(memberId, serviceId, serviceType), callback);
    }

    public static void getMessage(String tag, int memberId, long updateTime, VVPRequestCallback callback) throws JSONException, UnsupportedEncodingException {
        post(tag, "/data/getMessage", RequestParamWorker.getMessageParam(updateTime, memberId), callback);
    }

    public static void readMessage(int messageId) throws JSONException, UnsupportedEncodingException {
        // Sent without a callback: the response is dropped and an error is only logged.
        post(null, "/data/readMessage", RequestParamWorker.readMessageParam(messageId), null);
    }

    public static void activate(String code, VVPRequestCallback callback) throws JSONException, UnsupportedEncodingException {
        post(null, "/data/activate", RequestParamWorker.activateParamKing(code), callback);
    }

    public static void activateSync(String code, VVPRequestCallback callback) throws JSONException, UnsupportedEncodingException {
        // Same endpoint as activate, but through postSync, so it is not queued on Volley and has
        // no tag to cancel it by.
        postSync("/data/activate", new VVPRequest(null, RequestParamWorker.activateParamKing(code)), callback);
    }

    public static void syncBookNote(String userId, String bookId, String range, String time, VVPRequestCallback callback) throws JSONException, UnsupportedEncodingException {
        post(null, "/data/syncBookNote", RequestParamWorker.doBookNoteParam(userId, bookId, range, time), callback);
    }

    public static Single<Pair<String, Map<String, String>>> getBabyInfo() throws JSONException, UnsupportedEncodingException {
        return postRx("/data/getBabyInfo", RequestParamWorker.getBabyInfoParam());
    }

    public static Single<Pair<String, Map<String, String>>> autoUserTag(String attrData) throws JSONException, UnsupportedEncodingException {
        return postRx("/data/sendUserTag", RequestParamWorker.autoUserTag(attrData));
    }

    public static Single<Pair<String, Map<String, String>>> getUAPBP(List<PointRecord> list) throws JSONException, UnsupportedEncodingException {
        return postRx("/data/uploadAssignmentBp", RequestParamWorker.getUAPBPParamKing(list));
    }

    public static Single<Pair<String, Map<String, String>>> getStaUrl() throws JSONException, UnsupportedEncodingException {
        return postRx("/data/getStaUrl", RequestParamWorker.getStaUrl());
    }

    public static Single<Pair<String, Map<String, String>>> getClassData() throws JSONException, UnsupportedEncodingException {
        return postRx("/data/getClassData", RequestParamWorker.getClassData());
    }
    //</editor-fold>

    //<editor-fold desc="支付">
    public static void getPayOrderInfoForPay(String tag, int payMethod, int itemId, int itemType, int ipId, int catIndex, VVPRequestCallback callback, String lessonId, int wp, boolean teamBuy) throws JSONException, UnsupportedEncodingException {
        // itemId is sent as a string, in the same slot that the recharge call fills with coinId.
        post(tag, "/data/getPayOrderInfo", RequestParamWorker.getPayOrderInfoParamKing(payMethod, String.valueOf(itemId), itemType, ipId, catIndex, lessonId, wp, teamBuy), callback);
    }

    /**
     * Reuses /data/getPayOrderInfo with fixed extras: ipId 0, catIndex -1, an empty lessonId, wp 1
     * and teamBuy false; only payMethod and coinId vary.
     */
    public static void getPayOrderInfoForRecharge(int payMethod, String coinId, VVPRequestCallback callback) throws JSONException, UnsupportedEncodingException {
        // 充值项 itemType 为 99（PayEntity.isRecharge）
        post(null, "/data/getPayOrderInfo", RequestParamWorker.getPayOrderInfoParamKing(payMethod, coinId, 99, 0, -1, "", 1, false), callback);
    }

    public static void getRechargeCoin(VVPRequestCallback callback) throws JSONException, UnsupportedEncodingException {
        post(null, "/data/getRechargeCoin", RequestParamWorker.getRechargeCoinParam(), callback);
    }

    public static Single<Pair<String, Map<String, String>>> pay(PayEntity entity) throws JSONException, UnsupportedEncodingException {
        // Subscribers get the raw, still undecoded body together with the parameters that were
        // posted.
        return postRx("/data/pay", RequestParamWorker.getPayParam(entity));
    }

    public static Single<Pair<String, Map<String, String>>> verifyWallet(PayEntity entity) throws JSONException, UnsupportedEncodingException {
        return postRx("/data/verifyWallet", RequestParamWorker.getVerifyWalletParam(entity));
    }
    //</editor-fold>

    //<editor-fold desc="课程卡片">
    public static Single<Pair<String, Map<String, String>>> getGroupCard(String bookId, String sBookId, String sBookIdentifier, String groupId, String companyId, String companyIdentifier) throws JSONException, UnsupportedEncodingException {
        return postRx("/data/getGroupCard", RequestParamWorker.getGroupCard(bookId, sBookId, sBookIdentifier, groupId, companyId, companyIdentifier));
    }

    public static Single<Pair<String, Map<String, String>>> saveCardCollect(int bookId, int itemId, int cardsId, int groupId, String itemName) throws JSONException, UnsupportedEncodingException {
        return postRx("/data/saveCardCollect", RequestParamWorker.saveCardCollect(bookId, itemId, cardsId, groupId, itemName));
    }

    public static Single<Pair<String, Map<String, String>>> delCardCollect(int bookId, int collectId) throws JSONException, UnsupportedEncodingException {
        return postRx("/data/delCardCollect", RequestParamWorker.delCardCollect(bookId, collectId));
    }

    public static Single<Pair<String, Map<String, String>>> getCardCollect(int bookId) throws JSONException, UnsupportedEncodingException {
        return postRx("/data/getCardCollect", RequestParamWorker.getCardCollect(bookId));
    }

    public static Single<Pair<String, Map<String, String>>> getLessonStar(int bookId) throws JSONException, UnsupportedEncodingException {
        return postRx("/data/getLessonStar", RequestParamWorker.getLessonStar(bookId));
    }

    public static Single<Pair<String, Map<String, String>>> joinGroup(String groupId, String userId, String studentNumber) throws JSONException, UnsupportedEncodingException {
        return postRx("/data/joinGroup", RequestParamWorker.getJoinGroupParam(groupId, userId, studentNumber));
    }

    //<editor-fold desc="分销返利">
    public static Single<Pair<String, Map<String, String>>> getCanvasser(String qrId) throws JSONException, UnsupportedEncodingException {
        return postRx("/data/getCanvasser", RequestParamWorker.getCanvasserParam(qrId));
    }

    public static Single<Pair<String, Map<String, String>>> getRebateRecord() throws JSONException, UnsupportedEncodingException {
        return postRx("/data/getRebateRecord", RequestParamWorker.getRebateRecordParam());
    }

    public static Single<Pair<String, Map<String, String>>> doToCash(String todo, String openId, String money) throws JSONException, UnsupportedEncodingException {
        return postRx("/data/doToCash", RequestParamWorker.doToCashParam(todo, openId, money));
    }
    //</editor-fold>

    public static void getCourseTemplate(int bookId, String tag, VVPRequestCallback callback) throws JSONException, UnsupportedEncodingException {
        post(tag, "/data/getCourseTemplate", RequestParamWorker.courseTemplateParam(bookId), callback);
    }

    public static void getCourseExpandTemplate(int bookId, int classroomId, String tag, VVPRequestCallback callback) throws JSONException, UnsupportedEncodingException {
        post(tag, "/data/getCourseExpandTemplate", RequestParamWorker.courseExpandTemplateParam(bookId, classroomId), callback);
    }
    //</editor-fold>

    //<editor-fold desc="注册 / 第三方登录">
    public static void getCode(String tag, String account, int action, VVPRequestCallback callback) throws JSONException, UnsupportedEncodingException {
        post(tag, "/data/getCode", RequestParamWorker.getCodeParamKing(account, action), callback);
    }

    public static void verifyCode(String tag, String account, String code, VVPRequestCallback callback) throws JSONException, UnsupportedEncodingException {
        post(tag, "/data/verifyCode", RequestParamWorker.verifyCodeParamKing(account, code), callback);
    }

    public static void register(String tag, String account, String pwd, VVPRequestCallback callback) throws JSONException, UnsupportedEncodingException {
        post(tag, "/data/register", RequestParamWorker.registerParamKing(account, pwd), callback);
    }

    /**
     * 找回密码：未登录用户按账号重设密码
     */
    public static void resetPwd(String tag, String account, String pwd, VVPRequestCallback callback) throws JSONException, UnsupportedEncodingException {
        // Sends an empty old password and false as the last flag, to the same endpoint that
        // modifyPwd uses.
        post(tag, "/data/changePwd", RequestParamWorker.changePwdParamKing(account, "", pwd, false), callback);
    }

    /**
     * 第三方登录中的新用户绑定手机号（pn、code 为空时跳过绑定），带第三方头像
     */
    public static Single<Pair<String, Map<String, String>>> bindPN(String pn, String code) throws JSONException, UnsupportedEncodingException {
        VVPRequest request = RequestParamWorker.bindPNParamKing(pn, code);
        // A null request from RequestParamWorker becomes Single.error, so subscribers see it on
        // their error path rather than as an exception at call time.
        if (request == null) return Single.error(new IllegalStateException("no third party member"));
        return postRx("/data/bindPN", request);
    }

    /**
     * 已登录的微信用户绑定手机号
     */
    public static void wxBindPhone(String tag, String account, String code, VVPRequestCallback callback) throws JSONException, UnsupportedEncodingException {
        post(tag, "/data/wxBindPhone", RequestParamWorker.wxBindPhone(account, code), callback);
    }

    public static Single<Pair<String, Map<String, String>>> thirdUserLogin(Member m, Bitmap logo) throws JSONException, UnsupportedEncodingException {
        // The Member's fields are passed one by one with the avatar bitmap; the two null slots and
        // II_THIRD_LOGIN are fixed for this login.
        return postRx("/data/thirdUserLogin", RequestParamWorker.thirdUserLoginParamKing(m.loginToken, m.unionId, m.type,
                m.province, m.gender, m.nickname, logo, null, null, RequestParamWorker.II_THIRD_LOGIN));
    }
    //</editor-fold>

    //<editor-fold desc="宝贝信息">
    public static Single<Pair<String, Map<String, String>>> saveBabyInfo(BabyInfo babyInfo) throws JSONException, UnsupportedEncodingException {
        return postRx("/data/saveBabyInfo", RequestParamWorker.saveBabyInfoParam(babyInfo));
    }

    public static Single<Pair<String, Map<String, String>>> saveGrowthRecord(GrowthRecord gr, boolean isEdit) throws JSONException, UnsupportedEncodingException {
        // isEdit is passed to the parameter builder; new and edited records use the same path.
        return postRx("/data/saveGrowthRecord", RequestParamWorker.saveGrowthRecordParam(gr, isEdit));
    }

    public static Single<Pair<String, Map<String, String>>> delGrowthRecord(GrowthRecord gr) throws JSONException, UnsupportedEncodingException {
        return postRx("/data/delGrowthRecord", RequestParamWorker.delGrowthRecordParam(gr));
    }
    //</editor-fold>

    //<editor-fold desc="微图书馆">
    public static void getMicroLibPage(String tag, int appId, int bookId, VVPRequestCallback callback) throws JSONException, UnsupportedEncodingException {
        // The micro-library parameter builders take strings, so numeric ids are converted with
        // String.valueOf in these endpoint methods.
        post(tag, "/data/getMicroLibPage", RequestParamWorker.getPageMicroLibParam(String.valueOf(appId), String.valueOf(bookId)), callback);
    }

    public static void getMicroLibPageData(String tag, int pageId, int bookId, VVPRequestCallback callback) throws JSONException, UnsupportedEncodingException {
        post(tag, "/data/getMicroLibPageData", RequestParamWorker.getPageDataMicroLibParam(String.valueOf(pageId), String.valueOf(bookId)), callback);
    }

    public static void getMicroLibHotWord(String tag, int bookId, VVPRequestCallback callback) throws JSONException, UnsupportedEncodingException {
        post(tag, "/data/getMicroLibHotWord", RequestParamWorker.getHotWordDataMicroLibParam(String.valueOf(bookId)), callback);
    }

    /**
     * 检索：searchType 为空时为普通检索，否则按检索类型高级检索
     */
    public static void getMicroLibSearchData(String tag, int bookId, String subId, String searchText, int pageNum, int pageRecord, int compId, String searchType, VVPRequestCallback callback) throws JSONException, UnsupportedEncodingException {
        // Both null and empty choose the basic endpoint; any other value goes to the advanced
        // endpoint together with searchType.
        if (searchType == null || searchType.isEmpty()) {
            post(tag, "/data/getMicroLibSearchData", RequestParamWorker.getSearchDataMicroLibParam(String.valueOf(bookId), subId, searchText,
                    String.valueOf(pageNum), String.valueOf(pageRecord), String.valueOf(compId)), callback);
        } else {
            post(tag, "/data/getMicroLibAdvSearchData", RequestParamWorker.getAdvSearchDataMicroLibParam(String.valueOf(bookId), subId, searchText,
                    String.valueOf(pageNum), String.valueOf(pageRecord), String.valueOf(compId), searchType), callback);
        }
    }

    public static void getMicroLibItem(String tag, int bookId, String itemIdentifier, int itemId, VVPRequestCallback callback) throws JSONException, UnsupportedEncodingException {
        post(tag, "/data/getMicroLibItem", RequestParamWorker.getItemMicroLibParam(String.valueOf(bookId), itemIdentifier, itemId), callback);
    }

    public static void getMicroLibGroupItem(String tag, int bookId, int page, int length, int groupId, String groupIdentifier, String keyword, VVPRequestCallback callback) throws JSONException, UnsupportedEncodingException {
        post(tag, "/data/getMicroLibGroupItem", RequestParamWorker.getGroupItemMicroLibParam(String.valueOf(bookId), String.valueOf(page),
                String.valueOf(length), String.valueOf(groupId), groupIdentifier, keyword), callback);
    }

    public static void getMicroLibCate(String tag, int bookId, int channelId, VVPRequestCallback callback) throws JSONException, UnsupportedEncodingException {
        post(tag, "/data/getMicroLibCate", RequestParamWorker.getMicroLibCateParam(String.valueOf(bookId), String.valueOf(channelId)), callback);
    }

    public static void getMicroLibScSearch(String tag, int bookId, int appId, int categoryId, int pageNum, int pageRecord, VVPRequestCallback callback) throws JSONException, UnsupportedEncodingException {
        post(tag, "/data/getMicroLibScSearch", RequestParamWorker.getMicroLibScSearchParam(String.valueOf(bookId), String.valueOf(appId),
                String.valueOf(categoryId), String.valueOf(pageNum), String.valueOf(pageRecord)), callback);
    }
    //</editor-fold>

    //<editor-fold desc="网络状态">
    private static NetworkInfo activeNetwork() {
        // Returns null when the service is unavailable, there is no active network, or the active
        // network is not connected, so callers need only a null check.
        ConnectivityManager cm = (ConnectivityManager) VVPApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    public static boolean networkIsAvailable() {
        return activeNetwork() != null;
    }

    public static boolean networkIsWifi() {
        NetworkInfo info = activeNetwork();
        // Any connected network type other than WiFi counts as non-WiFi here.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 正在使用移动网络，且设置中未允许移动网络（1 允许）
     */
    public static boolean isMobileDeny() {
        // Example: a connected cellular network with the preference at 0 gives true; WiFi, a
        // preference of 1, or no connection at all gives false.
        return networkIsAvailable() && !networkIsWifi() && AppPreference.getMobileNetworkState() != 1;
    }

    public static boolean isMobileDenyAndSendNotify() {
        return isMobileDenyAndSendNotify(false);
    }

    public static boolean isMobileDenyAndSendNotify(boolean forceShow) {
        boolean deny = isMobileDeny();
        if (deny) {
            // The notification is sent only when use is denied; forceShow is passed on unchanged,
            // and the no-argument overload passes false.
            BroadcastTool.noWifiNotification(forceShow);
        }
        return deny;
    }

    /**
     * 距上次成功请求超过间隔才需要再请求
     */
    public static boolean needSendRequest(BookshelfDBMP dbmp, int apiId) {
        // Example: a last success at T and now at T + 3,600,001 ms give true; exactly T +
        // 3,600,000 gives false.
        return System.currentTimeMillis() - UserTokenDAO.getInstance().getApiTime(dbmp, apiId) > API_REQUEST_INTERVAL;
    }

    public static boolean needSendRequest(BookshelfDBMP dbmp, int apiId, int pageId, int targetAppId) {
        // apiId is not used here; the stored time is looked up by pageId and targetAppId.
        return System.currentTimeMillis() - UserTokenDAO.getInstance().getSeriesChannelApiTime(dbmp, pageId, targetAppId) > API_REQUEST_INTERVAL;
    }

    /**
     * https 握手失败（原因链中有 SSLException）时改用 http，返回 true 表示已切换、可重试
     */
    public static boolean isSSLErr(Throwable th) {
        // Walks the cause chain, so an SSLException wrapped in another exception is still found;
        // the first one found decides.
        for (Throwable t = th; t != null; t = t.getCause()) {
            if (t instanceof SSLException) {
                // Already switched, so no further retry, which keeps post's recursive retry from
                // repeating.
                if (!VVPApplication.instance.requestSSL) return false;
                // The switch is made in memory and saved with AppPreference, so it lasts beyond
                // this call.
                VVPApplication.instance.requestSSL = false;
                AppPreference.putRequestNotSSL();
                return true;
            }
        }
        return false;
    }

    public static boolean onMyErrorWithSSLCheckThroughThrowable(Throwable th) {
        // Logs every error before the check; a true result tells the caller a retry is worth
        // making.
        LogTool.error(th);
        return isSSLErr(th);
    }
    //</editor-fold>
}
