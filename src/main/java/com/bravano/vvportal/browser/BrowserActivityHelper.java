/*
 * Routes a URL to the right screen. Phone, mail and SMS links go to whichever app handles them.
 * When a member is logged in, other links get service and user parameters: http(s) links open in
 * the in-app BrowserActivity unless webOpenStatus is 2, and the rest go to an external viewer. The
 * openUrl overloads first try to record a user tag for the service, and send the stored tags as
 * one JSON array once there are at least ten. Service info is fetched and parsed on the apiService
 * executor, stored through the bookshelf database, then posted on the default EventBus as a
 * page-open event or a praise event. A serviceId or serviceType of -1 means no service, which
 * skips tagging and info lookups.
 */
package com.bravano.vvportal.browser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPADBaseActivity;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bean.SendUserTag;
import com.bravano.vvportal.database.dao.bookshelf.SendUserTagDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.WebUrlEntity;
import com.bravano.vvportal.event.GetWebUrlEntityEvent;
import com.bravano.vvportal.event.NewsPraiseEvent;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.multimedia.course.Lesson;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.ResponseWorker;
import com.bravano.vvportal.network.VVPRequestCallback;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class BrowserActivityHelper {

    /**
     * Opens a bare URL with both ids at -1, so no tag is recorded and no service info is looked
     * up.
     */
    public static void openUrl(VVPADBaseActivity act, String url) {
        openUrl(act, url, -1, -1, null);
    }

    /**
     * The entity itself is passed on and, on the in-app path, stored in browserActivityTemp.
     */
    public static void openUrl(VVPADBaseActivity act, WebUrlEntity web) {
        openUrl(act, web.accessUrl, web.serviceId, web.serviceType, web);
    }

    public static void openUrl(VVPADBaseActivity act, String url, int serviceId, int serviceType) {
        openUrl(act, url, serviceId, serviceType, null);
    }

    /**
     * Opens nothing itself. After the network and URL checks it only requests service info with
     * pendingOpenUrl true, and the result arrives later as a GetWebUrlEntityEvent that carries the
     * book and lesson.
     */
    public static void openUrlWithRequest(VVPADBaseActivity act, String accessUrl, int serviceId, int serviceType, Book book, Lesson lesson) {

        if (!RequestWorker.networkIsAvailable() || TextUtils.isEmpty(accessUrl)) {
            act.errToastNetwork();
            return;
        }

        // With either id at -1 there is nothing to look up, so the call ends with no feedback to
        // the user.
        if (serviceId != -1 && serviceType != -1) {
            getServiceInfo(serviceId, serviceType, true, book, lesson);
        }
    }

    private static void openUrl(VVPADBaseActivity act, String url, int serviceId, int serviceType, WebUrlEntity web) {

        // The tag is recorded before the network and URL checks, so a visit is counted even when
        // the page then fails to open.
        sendUserTag(serviceId, serviceType);

        if (!RequestWorker.networkIsAvailable() || TextUtils.isEmpty(url)) {
            act.errToastNetwork();
            return;
        }

        // openBrowser returns false when no app resolves the intent or no member is logged in, and
        // that case shows the sts_14021 toast.
        if (!openBrowser(act, url, serviceId, serviceType, web)) {
            act.showToast(R.string.sts_14021);
        }
    }

    private static void sendUserTag(int serviceId, int serviceType) {

        if (!VVPApplication.instance.appInfo.needSendUserTag()) {
            return;
        }

        if (serviceId == -1 || serviceType == -1) {
            return;
        }

        // The database and network work runs on the apiService executor, not on the caller's
        // thread.
        VVPApplication.instance.apiService.execute(() -> {

            // The database is opened for each task and closed in finally, so every openDatabase is
            // paired with closeDatabase even if a DAO or JSON call throws.
            BookshelfDBMP databaseMaster = BookshelfDBM.getInstance().openDatabase();

            try {
                SendUserTag sut = new SendUserTag(VVPApplication.instance.member.id, serviceId, serviceType);

                SendUserTagDAO.getInstance().add(databaseMaster, sut);

                List<SendUserTag> list = SendUserTagDAO.getInstance().query(databaseMaster);

                // 累计满10条后批量发送
                if (list.size() >= 10) {

                    // Each tag becomes {userId, itemType, itemId}; serviceType maps to itemType
                    // and serviceId maps to itemId.
                    JSONArray array = new JSONArray();

                    for (SendUserTag s : list) {
                        JSONObject object = new JSONObject();
                        object.put("userId", s.userId);
                        object.put("itemType", s.serviceType);
                        object.put("itemId", s.serviceId);
                        array.put(object);
                    }

                    // Without network the batch is not sent now. Nothing here removes the stored
                    // tags, so a later call that has network builds the batch again.
                    if (RequestWorker.networkIsAvailable()) {
                        RequestWorker.autoUserTag(array.toString())
                                .subscribe((pair, err) -> {
                                    // Request errors are ignored; only a non-null response is
                                    // parsed.
                                    if (pair != null) ResponseWorker.parseAutoUserTag(pair);
                                });
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        });

    }

    // 跳入外部浏览器
    public static void openOutBrowser(Context context, String url) {
        // An empty URL is ignored silently; otherwise the URL goes to any app that handles
        // ACTION_VIEW.
        if (TextUtils.isEmpty(url)) return;
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startOtherActIntent(context, i);
    }

    /**
     * Picks the target by URL prefix, and the first match wins. Links that match none of the
     * prefixes need a logged-in member and get query parameters appended before they are opened.
     */
    private static boolean openBrowser(Context context, String url, int serviceId, int serviceType, WebUrlEntity web) {

        if (TextUtils.isEmpty(url)) return false;
        Intent i = new Intent();
        if (url.startsWith("tel:")) {
            i.setAction(Intent.ACTION_DIAL);
            i.setData(Uri.parse(url));
            return startOtherActIntent(context, i);
        } else if (url.startsWith("mailto:")) {
            i.setAction(Intent.ACTION_SENDTO);
            i.setData(Uri.parse(url));
            return startOtherActIntent(context, i);
        } else if (url.startsWith("sms:")) {
            // Everything after the first colon is kept, e.g. "sms:123" becomes "smsto:123" for a
            // SENDTO intent.
            url = "smsto:" + url.substring(url.indexOf(":") + 1, url.length());
            i.setAction(Intent.ACTION_SENDTO);
            i.setData(Uri.parse(url));
            return startOtherActIntent(context, i);
        } else if (VVPApplication.instance.member != null) {

            int userId = VVPApplication.instance.member.id;
            url = setUrlParam(url, serviceId, userId);

            // A webOpenStatus of 2 sends every link, http(s) included, to the external viewer. Any
            // other status uses the in-app activity for http and https, and the external viewer
            // for other schemes.
            if (VVPApplication.instance.appInfo.webOpenStatus != 2 && (url.startsWith("http://") || url.startsWith("https://"))) {
                openBrowserActivity(context, url, serviceId, serviceType, web);
                return true;
            } else {
                // Only the external path fetches service info here, without pendingOpenUrl, so the
                // result is posted as a NewsPraiseEvent.
                getServiceInfoForOuterBrowser(serviceId, serviceType);

                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                return startOtherActIntent(context, i);
            }

        } else {
            // Links that are not tel, mailto or sms fail when no member is logged in.
            return false;
        }
    }

    private static void getServiceInfoForOuterBrowser(int serviceId, int serviceType) {
        if (!RequestWorker.networkIsAvailable()) {
            return;
        }
        if (serviceId != -1 && serviceType != -1) {
            getServiceInfo(serviceId, serviceType);
        }
    }

    /**
     * The URL and ids go into the extras, but the entity goes through the shared application field
     * browserActivityTemp, which the next call overwrites. KEY_BV carries the current time in
     * whole seconds.
     */
    public static void openBrowserActivity(Context context, String url, int serviceId, int serviceType, WebUrlEntity web) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("SERVICE_URL", url);
        intent.putExtra("SERVICE_ID", serviceId);
        intent.putExtra("SERVICE_TYPE", serviceType);
        VVPApplication.instance.browserActivityTemp = web;
        intent.putExtra("KEY_BV", String.valueOf(System.currentTimeMillis() / 1000));
        context.startActivity(intent);
    }

    /**
     * Same as openBrowserActivity, except that it also sets KEY_BABY_STATUS to true.
     */
    public static void openBrowserActivityForBaby(Context context, String url, int serviceId, int serviceType, WebUrlEntity web) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("SERVICE_URL", url);
        intent.putExtra("SERVICE_ID", serviceId);
        intent.putExtra("SERVICE_TYPE", serviceType);
        VVPApplication.instance.browserActivityTemp = web;
        intent.putExtra("KEY_BABY_STATUS", true);
        intent.putExtra("KEY_BV", String.valueOf(System.currentTimeMillis() / 1000));
        context.startActivity(intent);
    }

    public static String setUrlParam(String url, int serviceId, int userId) {
        String userIdParam = "userId=" + userId + "&scheme=" + VVPApplication.instance.getString(R.string.app_scheme);
        if (serviceId == -1) {
            if (url.contains("?")) url += "&" + userIdParam;
            else url += "?" + userIdParam;
        } else {
            userIdParam = "serviceId=" + serviceId + "&" + userIdParam;
            if (url.contains("?")) url += "&" + userIdParam;
            else url += "?" + userIdParam;
        }

        return url;
    }

    /**
     * Starts the intent only if some activity resolves it, then sets toOtherAct to true; if
     * nothing resolves it, it returns false and starts nothing.
     */
    public static boolean startOtherActIntent(Context context, Intent intent) {
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
            VVPApplication.instance.toOtherAct = true;
            return true;
        } else return false;
    }

    /**
     * 获取服务信息
     *
     * @param serviceId   服务id
     * @param serviceType 服务类型
     */
    static void getServiceInfo(int serviceId, int serviceType) {
        // Plain lookup without pendingOpenUrl, so the parsed result is posted as a NewsPraiseEvent
        // with the series id.
        getServiceInfo(serviceId, serviceType, false);
    }

    /**
     * 获取服务信息
     *
     * @param serviceId       服务id
     * @param serviceType     服务类型
     * @param pendingOpenUrl  为true时获取后发送打开网页的事件
     */
    private static void getServiceInfo(int serviceId, int serviceType, boolean pendingOpenUrl) {
        getServiceInfo(serviceId, serviceType, pendingOpenUrl, null, null);
    }

    /**
     * Does nothing when no member is logged in. memberId is captured before the task runs, but the
     * request reads member.id again inside it. onError is empty, so a failed request posts no
     * event.
     */
    private static void getServiceInfo(int serviceId, int serviceType, boolean pendingOpenUrl, Book url_book, Lesson url_les) {
        if (VVPApplication.instance.member != null) {
            int memberId = VVPApplication.instance.member.id;

            VVPApplication.instance.apiService.execute(() -> {
                try {
                    RequestWorker.getServiceInfo(VVPApplication.instance.member.id, serviceId, serviceType, new VVPRequestCallback() {
                        @Override
                        public void onResponse(String ret, Map<String, String> headers) {
                            parseServiceInfo(ret, memberId, pendingOpenUrl, url_book, url_les);
                        }

                        @Override
                        public void onError(Throwable throwable) {

                        }
                    });
                } catch (Exception e) {
                    LogTool.error(e);
                }
            });
        }
    }

    /**
     * The response is parsed and stored on a further executor task, and a null parse result posts
     * nothing. With pendingOpenUrl the book and lesson are attached to the entity and to a
     * GetWebUrlEntityEvent; otherwise only a NewsPraiseEvent with the series id is posted.
     */
    private static void parseServiceInfo(String s, int memberId, boolean pendingOpenUrl, Book url_book, Lesson url_les) {

        VVPApplication.instance.apiService.execute(() -> {
            BookshelfDBMP databaseMaster = BookshelfDBM.getInstance().openDatabase();

            try {
                WebUrlEntity web = ResponseWorker.parseGetServiceInfo(databaseMaster, s, memberId);
                if (web != null) {
                    if (pendingOpenUrl) {
                        web.book = url_book;
                        web.lesson = url_les;
                        EventBus.getDefault().post(new GetWebUrlEntityEvent(web, url_book, url_les));
                    } else {
                        EventBus.getDefault().post(new NewsPraiseEvent(web.seriesId));
                    }
                }
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }

        });
    }

}
