/*
 * Registers this install with the server using two random MD5 tokens, or registers a guest user,
 * or restores the last logged-in member from the bookshelf database. It also fetches app info at
 * most once an hour, and turns a share-URL response into a full URL. Each network call runs as a
 * task on apiService. Its response is parsed in a second apiService task that opens the bookshelf
 * database and closes it in finally. Init and app-info outcomes go out as local broadcasts whose
 * action is a fixed prefix plus the caller's event or action string; share-URL results go out as
 * EventBus events.
 */
package com.bravano.vvportal.helper;

import android.content.Intent;
import android.text.TextUtils;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dao.bookshelf.UserTokenDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.entity.Member;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.ResponseWorker;
import com.bravano.vvportal.network.VVPRequestCallback;
import com.bravano.vvportal.preference.AppPreference;
import com.bravano.vvportal.share.EventGetShareUrlFail;
import com.bravano.vvportal.share.EventGetShareUrlSuccess;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.util.DigestUtil;

import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public final class TokenHelper {

    /**
     * Builds each token from the package name, a fresh UUID and the current millisecond time, then
     * MD5-hashes it. The type is passed on as its decimal string and reaches parseSetTokenResp.
     */
    public static void getTokenOrSetToken(String hardware, long type, String event) {
        String dToken = VVPApplication.instance.getPackageName() + UUID.randomUUID().toString() + System.currentTimeMillis();
        // A fixed numeric suffix is appended, and each token has its own UUID, so the device and
        // app hashes differ.
        String aToken = VVPApplication.instance.getPackageName() + UUID.randomUUID().toString() + System.currentTimeMillis() + "1557048431";
        String deviceToken = DigestUtil.md5(dToken);
        String appToken = DigestUtil.md5(aToken);
        //通过硬件和应用id获得token或写入token
        if (hardware != null && event != null) {
            // With a null hardware or event the tokens are discarded, no request is made and no
            // broadcast is sent, so a caller waiting on the event hears nothing.
            registerAppToken(hardware, deviceToken, appToken, String.valueOf(type), event);
        }
    }

    /**
     * Offline, a request error and any exception thrown while sending all end in the same NET_FAIL
     * broadcast. Server-side problems are reported separately, by parseSetToken.
     */
    private static void registerAppToken(String hardware, String dToken, String aToken, String time, String event) {
        VVPApplication.instance.apiService.execute(() -> {
            try {
                if (RequestWorker.networkIsAvailable()) {
                    RequestWorker.setToken(aToken, dToken, hardware, new VVPRequestCallback() {
                        @Override
                        public void onResponse(String response, Map<String, String> headers) {
                            // The callback does not parse here; it hands the response to another
                            // apiService task that owns a database session.
                            parseSetToken(headers, response, dToken, aToken, time, event);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            LogTool.error(throwable);
                            sendInitNetFail(event);
                        }
                    });
                } else {
                    sendInitNetFail(event);
                }
            } catch (Exception e) {
                LogTool.error(e);
                sendInitNetFail(event);
            }
        });
    }

    private static void parseSetToken(Map<String, String> headers, String response, String dToken, String aToken, String type, String event) {
        VVPApplication.instance.apiService.execute(() -> {
            BookshelfDBMP db = BookshelfDBM.getInstance().openDatabase();
            try {
                // Only a result of exactly 1 counts as success; any other value, or an exception,
                // sends SERVER_FAIL.
                if (ResponseWorker.parseSetTokenResp(db, headers, response, dToken, aToken, type) == 1) {
                    // The preference flag is set before the success broadcast, so receivers
                    // already see it.
                    AppPreference.putIsNotVersion2_2(true);
                    sendInitTokenSuccess(event);
                } else {
                    sendInitServerFail(event);
                }
            } catch (Exception e) {
                LogTool.error(e);
                sendInitServerFail(event);
            } finally {
                // Every openDatabase here is paired with closeDatabase in finally, so failed
                // parses still release the connection.
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Returns true only when a stored member was found and installed synchronously. False means no
     * member is set yet, and the outcome arrives later as a broadcast. When forceGuest is set but
     * hardware or event is null, the flag is ignored and the stored-member lookup runs instead.
     */
    public static boolean initUser(BookshelfDBMP bookshelfDbmp, String hardware, String event, boolean forceGuest) {
        if (forceGuest && hardware != null && event != null) {
            registerGuest(hardware, event);
            return false;
        }
        Member[] members = UserTokenDAO.getInstance().getLastLoginMember(bookshelfDbmp);
        // Index 0 is preferred as the active member; index 1 is the guest and is used only when
        // index 0 is null.
        if (members[0] != null || members[1] != null) {
            if (members[0] != null) {
                VVPApplication.instance.member = members[0];
            } else {
                VVPApplication.instance.member = members[1];
            }
            // guestMember always takes index 1, even when that is null and index 0 became the
            // member.
            VVPApplication.instance.guestMember = members[1];
            return true;
        } else {
            if (hardware != null && event != null) {
                registerGuest(hardware, event);
            }
            // If hardware or event is null, nothing is started and no broadcast will come.
            return false;
        }
    }

    /**
     * Same flow as registerAppToken, but it asks the server for a guest user id; local failures
     * become NET_FAIL.
     */
    private static void registerGuest(String hardware, String event) {
        VVPApplication.instance.apiService.execute(() -> {
            try {
                if (RequestWorker.networkIsAvailable()) {
                    RequestWorker.getGuestUserId(hardware, new VVPRequestCallback() {
                        @Override
                        public void onResponse(String response, Map<String, String> headers) {
                            parseRegisterGuest(response, event, headers);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            LogTool.error(throwable);
                            sendInitNetFail(event);
                        }
                    });
                } else {
                    sendInitNetFail(event);
                }
            } catch (Exception e) {
                LogTool.error(e);
                sendInitNetFail(event);
            }
        });
    }

    private static void parseRegisterGuest(String response, String event, Map<String, String> headers) {
        VVPApplication.instance.apiService.execute(() -> {
            BookshelfDBMP db = BookshelfDBM.getInstance().openDatabase();
            try {
                VVPApplication.instance.member = ResponseWorker.parseGetGuestUserIdResp(db, response, headers);
                // Member and guestMember end up as the same object. A null parse result is
                // reported as SERVER_FAIL, not as success.
                VVPApplication.instance.guestMember = VVPApplication.instance.member;

                if (VVPApplication.instance.member == null) {
                    sendInitServerFail(event);
                } else {
                    sendInitUserSuccess(event);
                }
            } catch (Exception e) {
                LogTool.error(e);
                sendInitServerFail(event);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * The action is the prefix with the event appended directly, for example event "Main" gives
     * "APP_INIT_TOKEN_SUCCESSMain". Receivers must register that exact string.
     */
    private static void sendInitTokenSuccess(String event) {
        Intent intent = new Intent("APP_INIT_TOKEN_SUCCESS" + event);
        BroadcastTool.sendLocalBroadcast(intent);
    }

    private static void sendInitUserSuccess(String event) {
        Intent intent = new Intent("APP_INIT_MEMBER_SUCCESS" + event);
        BroadcastTool.sendLocalBroadcast(intent);
    }

    private static void sendInitServerFail(String event) {
        Intent intent = new Intent("APP_INIT_SERVER_FAIL" + event);
        BroadcastTool.sendLocalBroadcast(intent);
    }

    private static void sendInitNetFail(String event) {
        Intent intent = new Intent("APP_INIT_NET_FAIL" + event);
        BroadcastTool.sendLocalBroadcast(intent);
    }

    /**
     * Checks the network first, then throttles by comparing the stored check time with the current
     * time in seconds. The stored time is not updated here.
     */
    public static void getAppInfo(String deviceToken, String action) {
        if (!RequestWorker.networkIsAvailable()) {
            sendGetAppInfoFail(action);
            return;
        }

        long lastCheckTimestamp = AppPreference.getGetAppInfoTime();
        long now = System.currentTimeMillis() / 1000;
        //one hour
        if (now - lastCheckTimestamp < 3600) {
            // For example, a last check at 1000 and now at 4000 gives 3000 < 3600. No request is
            // sent, and the caller receives the fail broadcast.
            sendGetAppInfoFail(action);
        } else {
            requestAppInfo(deviceToken, action);
        }
    }

    /**
     * Public entry that skips both the network check and the hourly throttle of getAppInfo.
     */
    public static void requestAppInfo(String device_token, String action) {
        VVPApplication.instance.apiService.execute(() -> {
            try {
                RequestWorker.getAppInfo(device_token, new VVPRequestCallback() {
                    @Override
                    public void onResponse(String response, Map<String, String> headers) {
                        parseAppInfo(response, action, headers);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Request errors are not logged here, unlike exceptions thrown while
                        // sending.
                        sendGetAppInfoFail(action);
                    }
                });
            } catch (Exception e) {
                LogTool.error(e);
                sendGetAppInfoFail(action);
            }
        });
    }

    private static void parseAppInfo(String response, String action, Map<String, String> headers) {
        VVPApplication.instance.apiService.execute(() -> {
            BookshelfDBMP db = BookshelfDBM.getInstance().openDatabase();
            try {
                if (ResponseWorker.parseGetAppInfoResp(db, response, headers).isSuccess()) {
                    sendGetAppInfoSuccess(action);
                } else {
                    sendGetAppInfoFail(action);
                }
            } catch (Exception e) {
                LogTool.error(e);
                sendGetAppInfoFail(action);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Posts EventGetShareUrlSuccess with the full URL, or EventGetShareUrlFail(-1) when the parsed
     * page is null or empty or parsing throws.
     */
    public static void parseGetShareUrl(final String response) {
        VVPApplication.instance.apiService.execute(() -> {
            BookshelfDBMP db = BookshelfDBM.getInstance().openDatabase();
            try {
                String sharePage = ResponseWorker.parseGetShareUrl(db, response);
                if (!TextUtils.isEmpty(sharePage)) {
                    // The page is joined to the app's HTML domain with a slash, for example domain
                    // "d" and page "p" give "d/p".
                    String url = VVPApplication.instance.appInfo.appHtmlDomain + "/" + sharePage;
                    EventBus.getDefault().post(new EventGetShareUrlSuccess(url));
                } else {
                    EventBus.getDefault().post(new EventGetShareUrlFail(-1));
                }
            } catch (Exception e) {
                EventBus.getDefault().post(new EventGetShareUrlFail(-1));
                LogTool.error(e);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }

    private static void sendGetAppInfoSuccess(String action) {
        // A null or empty action suppresses the broadcast entirely; the init senders above have no
        // such check.
        if (!TextUtils.isEmpty(action)) {
            Intent intent = new Intent("app_get_app_info_success" + action);
            BroadcastTool.sendLocalBroadcast(intent);
        }
    }

    private static void sendGetAppInfoFail(String action) {
        if (!TextUtils.isEmpty(action)) {
            Intent intent = new Intent("app_get_app_info_fail" + action);
            BroadcastTool.sendLocalBroadcast(intent);
        }
    }

    /**
     * Returns 5 only when the type is an absolute store app and vip is 0. For example, a store
     * type with vip 1, or any non-store type, is returned unchanged.
     */
    public static int convertAppType(int appType, int vip) {
        return AppTypeHelper.isAbsoluteStoreApp(appType) && vip == 0 ? 5 : appType;
    }

}
