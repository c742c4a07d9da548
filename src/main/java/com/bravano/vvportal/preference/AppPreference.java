/*
 * Persists app-wide settings, server-supplied configuration and bookkeeping timestamps in one
 * private SharedPreferences file. Each key gets a static getter with a built-in default and a
 * setter, so callers never handle raw key strings. Every setter writes through apply(), so the
 * next getter sees the new value at once while the disk write finishes in the background. A few
 * methods also copy values into VVPApplication.instance.appInfo so the in-memory app info matches
 * what is stored: the app type, the category type and the three-part token.
 * writeAppInfoPrefFromJson fills most server-configuration keys in one batch, and their getters
 * return defaults until that first write.
 */
package com.bravano.vvportal.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.datasource.bean.AppInfoBean;
import com.bravano.vvportal.logs.LogTool;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static and share prefs, so callers use the class directly without an instance.
 */
public final class AppPreference {

    /**
     * Opened when the class first loads, so VVPApplication.instance must already be set by then.
     * Otherwise the initializer throws a NullPointerException wrapped in
     * ExceptionInInitializerError, and the class cannot be used for the rest of the process. The
     * field is public, so other code can read or edit this file directly, but it must then use the
     * same key strings as the constants below.
     */
    public static SharedPreferences prefs = VVPApplication.instance.getSharedPreferences("com.bravano.vvportal", Context.MODE_PRIVATE);

    //<editor-fold desc="域名 api_domain">
    private static final String API_DOMAIN = "api_domain";
    public static String getApiDomain() {
        // Returns null, not an empty string, when no domain has been saved, so callers must check
        // for null before building a request address.
        return prefs.getString(API_DOMAIN, null);
    }
    public static void setApiDomain(String value) {
        prefs.edit().putString(API_DOMAIN, value).apply();
    }
    //</editor-fold>

    //<editor-fold desc="支付方式 pay_method_index">
    private static final String PAY_METHOD_INDEX = "pay_method_index";
    public static int getPayMethodIndex() {
        // Index 0 is returned until a payment method has been saved.
        return prefs.getInt(PAY_METHOD_INDEX, 0);
    }
    public static void setPayMethodIndex(int value) {
        prefs.edit().putInt(PAY_METHOD_INDEX, value).apply();
    }
    //</editor-fold>

    //<editor-fold desc="<< 2.19 stuff >> version_2_19_stuff">
    private final static String VERSION_2_19_STUFF = "version_2_19_stuff";

    /**
     * Holds the values stored under VERSION_2_19_STUFF: 0 (DEF, read before anything is written),
     * 1 (NEED_DONE) and 2 (DONE). DEF is package-private, so code outside this package sees a
     * fresh install only as the raw number 0.
     */
    public abstract static class Version219Stuff {
        static final int DEF = 0;
        public static final int NEED_DONE = 1;
        public static final int DONE = 2;
    }

    public static int getVersion219Stuff() {
        // Reads DEF (0) until setVersion219Stuff stores a state.
        return prefs.getInt(VERSION_2_19_STUFF, Version219Stuff.DEF);
    }

    public static void setVersion219Stuff(int val) {
        prefs.edit().putInt(VERSION_2_19_STUFF, val).apply();
    }
    //</editor-fold>

    //<editor-fold desc="app校验 is ts tstd">
    private static final String APP_IS = "app_is";
    private static final String APP_TS = "app_ts";
    private static final String APP_TSTD = "app_tstd";

    /**
     * Private: the three token parts are read only by setAppTokenFromPrefs, and each falls back to
     * "" when never stored.
     */
    private static String getAppIS() {
        return prefs.getString(APP_IS, "");
    }

    private static String getAppTS() {
        return prefs.getString(APP_TS, "");
    }

    private static String getAppTSTD() {
        return prefs.getString(APP_TSTD, "");
    }
    //</editor-fold>

    //<editor-fold desc="app是否可用">
    private static final String APP_ENABLE = "app_enable";
    public static boolean getAppEnable() {
        // Reads false until setAppEnable runs; this class has no setter back to false, so the flag
        // only moves one way.
        return prefs.getBoolean(APP_ENABLE, false);
    }

    public static void setAppEnable() {
        prefs.edit().putBoolean(APP_ENABLE, true).apply();
    }
    //</editor-fold>

    //<editor-fold desc="目录信息">
    private static final String BOOK_MENU_INFO = "book_menu_info";
    /**
     * Same one-way pattern: false by default, and setBMI can only set it to true.
     */
    public static boolean getBMI() {
        return prefs.getBoolean(BOOK_MENU_INFO, false);
    }

    public static void setBMI() {
        prefs.edit().putBoolean(BOOK_MENU_INFO, true).apply();
    }
    //</editor-fold>

    //<editor-fold desc="网络状态">
    private static final String MOBILE_NETWORK_STATE = "mobile_network_state";
    public static int getMobileNetworkState() {
        // Returns 2 when nothing has been saved.
        return prefs.getInt(MOBILE_NETWORK_STATE, 2);
    }

    public static void setMobileNetworkState(int value) {
        prefs.edit().putInt(MOBILE_NETWORK_STATE, value).apply();
    }
    //</editor-fold>

    //<editor-fold desc="阅读">
    private static final String BOOK_BACKGROUND_STR = "book_background_str";
    private static final String BOOK_BACKGROUND_P_BOOK_ID = "book_background_p_book_id";
    private static final String BOOK_BACKGROUND_LESSON_ID = "book_background_lesson_id";

    /**
     * Rebuilds the five values saved by setBookBackgroundStr in the order size, local, sd,
     * p_book_id, lesson_id. For example, the stored string "12_0_1" with ids 5 and 7 gives [12, 0,
     * 1, 5, 7].
     */
    public static List<Integer> getBookBackground() {
        List<Integer> list = new ArrayList<>();
        String bgStr = prefs.getString(BOOK_BACKGROUND_STR, "");
        int pBookId = prefs.getInt(BOOK_BACKGROUND_P_BOOK_ID, -1);
        int lessonId = prefs.getInt(BOOK_BACKGROUND_LESSON_ID, -1);
        if(bgStr != null) {
            String[] arr = bgStr.split("_");
            try {
                // The list is filled only when the string splits into exactly three parts. The
                // default "" splits into a single empty part, so before any save the result is an
                // empty list and the ids are not added.
                if(arr.length == 3) {
                    for(String str : arr) {
                        list.add(Integer.parseInt(str));
                    }
                    list.add(pBookId);
                    list.add(lessonId);
                }
            } catch(NumberFormatException e) {
                // A non-numeric part stops the loop here, but numbers parsed before it stay in the
                // list. For example, "12_x_1" returns [12], and neither id is appended.
                LogTool.error(e);
            }
        }
        return list;
    }

    /**
     * Joins the three values with "_" so getBookBackground can split them again: size 12, local 0,
     * sd 1 becomes "12_0_1". A negative value adds "-" but no extra "_", so it still splits into
     * three parts and parses.
     */
    public static void setBookBackgroundStr(int size, int local, int sd, int p_book_id, int lesson_id) {
        String bgStr = String.valueOf(size) +
                "_" + local +
                "_" + sd;
        prefs.edit().putString(BOOK_BACKGROUND_STR, bgStr).apply();
        // The two ids are stored as separate ints beside the string, and getBookBackground reads
        // each as -1 when it is absent.
        prefs.edit().putInt(BOOK_BACKGROUND_P_BOOK_ID, p_book_id).apply();
        prefs.edit().putInt(BOOK_BACKGROUND_LESSON_ID, lesson_id).apply();
    }
    //</editor-fold>

    //<editor-fold desc="页面名称">
    private static final String PAGE_REC_NAME = "page_rec_name";
    private static final String PAGE_DIS_NAME = "page_dis_name";
    private static final String PAGE_BS_NAME = "page_bs_name";
    private static final String PAGE_PER_NAME = "page_per_name";

    /**
     * Defaults come from string resources resolved on every call. Until putPageRecName stores a
     * name, the result follows the app's current resource configuration.
     */
    public static String getPageRecName() {
        return prefs.getString(PAGE_REC_NAME, VVPApplication.instance.getString(R.string.sts_19012));
    }

    public static String getPageDisName() {
        return prefs.getString(PAGE_DIS_NAME, VVPApplication.instance.getString(R.string.sts_19023));
    }

    public static String getPageBsName() {
        return prefs.getString(PAGE_BS_NAME, VVPApplication.instance.getString(R.string.sts_19007));
    }

    public static String getPagePerName() {
        return prefs.getString(PAGE_PER_NAME, VVPApplication.instance.getString(R.string.sts_15023));
    }

    /**
     * Overrides the default for later reads. Putting null removes the key, because
     * SharedPreferences treats a null string as a removal, so the resource default applies again.
     */
    public static void putPageRecName(String name) {
        prefs.edit().putString(PAGE_REC_NAME, name).apply();
    }

    public static void putPageDisName(String name) {
        prefs.edit().putString(PAGE_DIS_NAME, name).apply();
    }

    public static void putPageBsName(String name) {
        prefs.edit().putString(PAGE_BS_NAME, name).apply();
    }

    public static void putPagePerName(String name) {
        prefs.edit().putString(PAGE_PER_NAME, name).apply();
    }
    //</editor-fold>

    //<editor-fold desc="app状态码">
    private static final String SEQ = "seq";
    /**
     * Reads 0 until setSEQ stores a value.
     */
    public static int getSEQ() {
        return prefs.getInt(SEQ, 0);
    }

    public static void setSEQ(int value) {
        prefs.edit().putInt(SEQ, value).apply();
    }
    //</editor-fold>

    //<editor-fold desc="屏幕默认方向">
    private static final String DEVICE_DEFAULT_ORIENTATION = "device_default_orientation";

    public static void setDeviceDefaultOrientation(int val) {
        prefs.edit().putInt(DEVICE_DEFAULT_ORIENTATION, val).apply();
    }

    public static int getDeviceDefaultOrientation() {
        // Configuration.ORIENTATION_UNDEFINED means no default orientation has been recorded yet.
        return prefs.getInt(DEVICE_DEFAULT_ORIENTATION, Configuration.ORIENTATION_UNDEFINED);
    }
    //</editor-fold>

    //<editor-fold desc="强制/建议更新时防止反复弹窗">
    private static final String SHOWN_UPDATE_DIALOG_VERSION = "shown_update_dialog_version";

    private static final String SHOWN_UPDATE_DIALOG_LOCAL_VERSION = "shown_update_dialog_local_version";

    public static void setShownUpdateDialogVersion(String val) {
        prefs.edit().putString(SHOWN_UPDATE_DIALOG_VERSION, val).apply();
    }

    public static String getShownUpdateDialogVersion() {
        // Returns "" until a version is recorded, so it differs from any non-empty version it is
        // compared with.
        return prefs.getString(SHOWN_UPDATE_DIALOG_VERSION, "");
    }

    public static void setShownUpdateDialogLocalVersion(String val) {
        prefs.edit().putString(SHOWN_UPDATE_DIALOG_LOCAL_VERSION, val).apply();
    }

    public static String getShownUpdateDialogLocalVersion() {
        // Kept separately from the server-side version above, and also "" when never recorded.
        return prefs.getString(SHOWN_UPDATE_DIALOG_LOCAL_VERSION, "");
    }
    //</editor-fold>

    //<editor-fold desc="强制显示开关">
    private static final String OPEN_TYPE_SHOW_FORCE = "open_type_show_force";

    public static void setOpenTypeShowForce(boolean isShowForce) {
        prefs.edit().putBoolean(OPEN_TYPE_SHOW_FORCE, isShowForce).apply();
    }

    public static boolean getOpenTypeShowForce() {
        // Reads false until setOpenTypeShowForce stores true.
        return prefs.getBoolean(OPEN_TYPE_SHOW_FORCE, false);
    }
    //</editor-fold>

    //<editor-fold desc="getAppInfo 时间戳">
    private static final String GET_APP_INFO_TIME = "get_app_info_time";

    public static void setGetAppInfoTime(long ts) {
        prefs.edit().putLong(GET_APP_INFO_TIME, ts).apply();
    }

    public static long getGetAppInfoTime() {
        // Returns 0 when never recorded, so subtracting it from the current time gives the whole
        // span since the epoch.
        return prefs.getLong(GET_APP_INFO_TIME, 0);
    }
    //</editor-fold>

    //<editor-fold desc="套餐列表页面">
    private static final String PACKAGE_PAGE = "package_page";

    public static void setPackagePage(int page) {
        prefs.edit().putInt(PACKAGE_PAGE, page).apply();
    }

    public static int getPackagePage() {
        // Page 0 is returned until a page is saved.
        return prefs.getInt(PACKAGE_PAGE, 0);
    }
    //</editor-fold>

    //<editor-fold desc="拉取时间戳">
    //服务器时间
    private final static String SERVER_TIME = "server_time";

    public static void setServerTime(long time) {
        prefs.edit().putLong(SERVER_TIME, time).apply();
    }

    public static long getServerTime() {
        // With no stored value this falls back to the device clock in seconds, not milliseconds.
        // setServerTime should therefore receive seconds, so stored and fallback values use the
        // same unit.
        return prefs.getLong(SERVER_TIME, System.currentTimeMillis() / 1000);
    }

    //消息更新
    private final static String MSG_TIME = "msg_time";

    /**
     * Keys are per user: uId 42 writes "msg_time42", so each user keeps an independent timestamp
     * in the same file.
     */
    public static void setGetUserMsgTime(int uId, long time) {
        prefs.edit().putLong(MSG_TIME + uId, time).apply();
    }

    public static long getLastGetUserMsgTime(int uId) {
        // Returns 0 for a user whose time has never been stored.
        return prefs.getLong(MSG_TIME + uId, 0);
    }

    private final static String SERVICE_TIME = "service_time";

    /**
     * Uses the same per-user scheme with the prefix "service_time", so uId 42 maps to
     * "service_time42".
     */
    public static void setGetUserServiceTime(int uId, long time) {
        prefs.edit().putLong(SERVICE_TIME + uId, time).apply();
    }

    public static long getLastGetUserServiceTime(int uId) {
        return prefs.getLong(SERVICE_TIME + uId, 0);
    }
    //</editor-fold>

    //<editor-fold desc="Menu标签页当前选中">
    private static final String VIEWER_MENU_PAGE = "viewer_menu_page";

    public static void putViewerMenuPage(int page) {
        prefs.edit().putInt(VIEWER_MENU_PAGE, page).apply();
    }

    /**
     * The caller supplies the fallback, so different screens can open on different tabs until one
     * is saved.
     */
    public static int getViewerMenuPage(int defPage) {
        return prefs.getInt(VIEWER_MENU_PAGE, defPage);
    }
    //</editor-fold>

    //<editor-fold desc="Epub Menu标签页">
    private static final String VIEWER_EPUB_MENU_PAGE = "viewer_epub_menu_page";

    public static void putViewerEpubMenuPage(int page) {
        prefs.edit().putInt(VIEWER_EPUB_MENU_PAGE, page).apply();
    }

    public static int getViewerEpubMenuPage() {
        // Unlike getViewerMenuPage, the EPUB tab always falls back to a fixed 0.
        return prefs.getInt(VIEWER_EPUB_MENU_PAGE, 0);
    }
    //</editor-fold>

    //<editor-fold desc="旧数据库是否删除">
    private static final String OLD_DB_DELETED = "old_db_deleted";
    public static boolean isOldDatabaseDelete() {
        // One-way flag: false until oldDatabaseDeleted records that removal happened.
        return prefs.getBoolean(OLD_DB_DELETED, false);
    }
    public static void oldDatabaseDeleted() {
        prefs.edit().putBoolean(OLD_DB_DELETED, true).apply();
    }
    //</editor-fold>

    //<editor-fold desc="版本号">
    private static final String OLD_VERSION = "old_version";
    private static final String CUR_VERSION = "cur_version";

    //旧数据库对应版本号
    public static String getOldVersionName() {
        // Falls back to the running app's appInfo.curVersionName, or "" when that is null. With
        // nothing stored, the old version therefore reads the same as the current one. This reads
        // VVPApplication.instance.appInfo, which must be initialized first.
        return prefs.getString(OLD_VERSION, VVPApplication.instance.appInfo.curVersionName == null ? "" : VVPApplication.instance.appInfo.curVersionName);
    }
    public static void putOldVersionName(String curVersionName) {
        prefs.edit().putString(OLD_VERSION, curVersionName).apply();
    }

    //现在数据库对应版本号
    public static String getCurVersionName() {
        // Returns null when never written, unlike getOldVersionName, which always yields a string.
        return prefs.getString(CUR_VERSION, null);
    }
    public static void putCurVersionName(String curVersionName) {
        prefs.edit().putString(CUR_VERSION, curVersionName).apply();
    }
    //</editor-fold>

    //<editor-fold desc="统计相关时间">
    private static final String APP_START_TIME = "app_start_time";
    private static final String APP_STOP_TIME = "app_stop_time";
    public static long getAppLastStartTime() {
        // Start, stop and statistic-send times all default to the current time in seconds. An
        // unset value therefore reads as roughly now, and now minus it is about zero rather than a
        // large interval.
        return prefs.getLong(APP_START_TIME, System.currentTimeMillis() / 1000);
    }
    public static void putAppLastStartTime(long time) {
        prefs.edit().putLong(APP_START_TIME, time).apply();
    }
    public static long getAppLastStopTime() {
        return prefs.getLong(APP_STOP_TIME, System.currentTimeMillis() / 1000);
    }
    public static void putAppLastStopTime(long time) {
        prefs.edit().putLong(APP_STOP_TIME, time).apply();
    }

    private static final String STATISTIC_SEND_TIME = "statistic_send_time";
    public static long getStatisticSendTime() {
        return prefs.getLong(STATISTIC_SEND_TIME, System.currentTimeMillis() / 1000);
    }
    public static void putStatisticSendTime(long time) {
        prefs.edit().putLong(STATISTIC_SEND_TIME, time).apply();
    }

    private static final String STATISTIC_SEND_COUNT = "statistic_send_count";
    public static int getStatisticSendCount() {
        // Reads 0 until a send count is stored.
        return prefs.getInt(STATISTIC_SEND_COUNT, 0);
    }
    public static void putStatisticSendCount(int count) {
        prefs.edit().putInt(STATISTIC_SEND_COUNT, count).apply();
    }
    //</editor-fold>

    //<editor-fold desc="最后点击时间">
    private static final String LAST_CLICK_TIME = "last_click_time";
    public static long getLastClickTime() {
        // Returns 0 when no click has been recorded.
        return prefs.getLong(LAST_CLICK_TIME, 0);
    }
    public static void putLastClickTime(long time) {
        prefs.edit().putLong(LAST_CLICK_TIME, time).apply();
    }
    //</editor-fold>

    //<editor-fold desc="市场标记">
    private static final String MARKET_FLAG = "market_flag";
    public static String getMarketFlag() {
        // Returns null when no market flag is stored.
        return prefs.getString(MARKET_FLAG, null);
    }
    public static void putMarketFlag(String flag) {
        prefs.edit().putString(MARKET_FLAG, flag).apply();
    }
    //</editor-fold>

    //<editor-fold desc="Http(s)请求切换 https=true, http=false">
    private static final String REQUEST_SSL = "request_ssl";
    public static boolean getIsRequestSSL() {
        // Defaults to true (https). Only putRequestNotSSL writes this key, so through this class
        // the switch can move from https to http but never back.
        return prefs.getBoolean(REQUEST_SSL, true);
    }
    public static void putRequestNotSSL() {
        prefs.edit().putBoolean(REQUEST_SSL, false).apply();
    }
    //</editor-fold>

    //<editor-fold desc="上一次打开的源版本">
    private static final String LAST_SRC_VERSION = "last_src_version";
    public static void putLastSrcVersion(String version) {
        prefs.edit().putString(LAST_SRC_VERSION, version).apply();
    }
    public static String getLastSrcVersion() {
        return prefs.getString(LAST_SRC_VERSION, "");
    }
    //</editor-fold>

    //<editor-fold desc="判断升级2.2版本">
    private static final String IS_NOT_VERSION_2_2 = "is_not_version_2_2";

    public static boolean getIsNotVersion2_2() {
        // Reads false by default. Unlike the one-way flags above, the caller passes the value, so
        // it can be set either way.
        return prefs.getBoolean(IS_NOT_VERSION_2_2, false);
    }

    public static void putIsNotVersion2_2(boolean isNot) {
        prefs.edit().putBoolean(IS_NOT_VERSION_2_2, isNot).apply();
    }
    //</editor-fold>

    //<editor-fold desc="公司信息">
    private static final String COMPANY_TIME = "company_time";
    private static final String COMPANY_NAME = "company_name";
    private static final String COMPANY_LOGO = "company_logo";
    private static final String COMPANY_TEL = "company_tel";
    private static final String COMPANY_MAIL = "company_mail";

    public static void putCompanyTime(long ts) {
        prefs.edit().putLong(COMPANY_TIME, ts).apply();
    }

    public static long getCompanyTime() {
        // Returns 0 when the company details have never been timestamped.
        return prefs.getLong(COMPANY_TIME, 0);
    }

    /**
     * All four fields go into one editor, so they are applied together. A null argument removes
     * that key, and getCompanyInfo then returns "" for it.
     */
    public static void putCompanyInfo(String name, String logo, String tel, String mail) {
        prefs.edit()
                .putString(COMPANY_NAME, name)
                .putString(COMPANY_LOGO, logo)
                .putString(COMPANY_TEL, tel)
                .putString(COMPANY_MAIL, mail)
                .apply();
    }

    /**
     * Returns a fixed-order array: [0] name, [1] logo, [2] tel, [3] mail, each "" when absent.
     */
    public static String[] getCompanyInfo() {
        String name = prefs.getString(COMPANY_NAME, "");
        String logo = prefs.getString(COMPANY_LOGO, "");
        String tel = prefs.getString(COMPANY_TEL, "");
        String mail = prefs.getString(COMPANY_MAIL, "");

        return new String[] {name, logo, tel, mail};
    }
    //</editor-fold>

    //<editor-fold desc="全局属性">
    private static final String APP_TYPE = "app_type";
    private static final String SCAN_SHOW_STATE = "scan_show_state";
    private static final String MSG_SHOW_STATE = "msg_show_state";
    private static final String LOGIN_PAGE_STATE = "login_page_state";
    private static final String CATEGORY_TYPE = "category_type";
    private static final String FORCE_UPDATE_VERSION = "force_update_version";
    private static final String SUGGEST_UPDATE_VERSION = "suggest_update_version";

    /**
     * Private; within this class it is called only from setAppTypeByTokenInit and
     * writeAppInfoPrefFromJson.
     */
    private static void setAppType(int type) {
        prefs.edit().putInt(APP_TYPE, type).apply();
    }

    public static int getAppType() {
        // Returns 3 until a type has been stored.
        return prefs.getInt(APP_TYPE, 3);
    }

    /**
     * The scan, message, login-page and category states each return 1 until
     * writeAppInfoPrefFromJson stores server values.
     */
    public static int getScanShowState() {
        return prefs.getInt(SCAN_SHOW_STATE, 1);
    }

    public static int getMsgShowState() {
        return prefs.getInt(MSG_SHOW_STATE, 1);
    }

    public static int getLoginPageState() {
        return prefs.getInt(LOGIN_PAGE_STATE, 1);
    }

    public static int getCategoryType() {
        return prefs.getInt(CATEGORY_TYPE, 1);
    }

    public static String getForceUpdateVersion() {
        // Returns the string "-1" when no version is stored, so version comparisons must handle
        // that value as well as real versions.
        return prefs.getString(FORCE_UPDATE_VERSION, "-1");
    }

    public static String getSuggestUpdateVersion() {
        return prefs.getString(SUGGEST_UPDATE_VERSION, "-1");
    }

    /**
     * Writes the type to prefs and to the in-memory appInfo, so both agree right after token
     * initialization.
     */
    public static void setAppTypeByTokenInit(int type) {
        setAppType(type);
        VVPApplication.instance.appInfo.setAppType(type);
    }

    public static void setCategoryTypeAtRefresh(int type) {
        prefs.edit().putInt(CATEGORY_TYPE, 2).apply();
        VVPApplication.instance.appInfo.categoryType = 2;
    }

    /**
     * Copies a server AppInfoBean into prefs. setAppType applies first in its own edit; every
     * other field goes into a single editor applied together, and the category type is written as
     * 2 whatever the bean holds. Key constants declared below are static finals, so using them
     * here is legal. A null string field in the bean removes its key, so its getter falls back to
     * its default. Only prefs change here; appInfo is not updated.
     */
    public static void writeAppInfoPrefFromJson(AppInfoBean bean) {
        setAppType(bean.appType);

        prefs.edit()
                .putInt(WX_AUTO_REGISTER, bean.wxAutoRegister)
                .putInt(SCAN_SHOW_STATE, bean.scanStatus)
                .putInt(MSG_SHOW_STATE, bean.msgStatus)
                .putInt(LOGIN_PAGE_STATE, bean.loginPageStatus)
                .putInt(CATEGORY_TYPE, 2)
                .putString(FORCE_UPDATE_VERSION, bean.forceUpdateVersion)
                .putString(SUGGEST_UPDATE_VERSION, bean.suggestUpdateVersion)
                .putInt(UPDATE_FLAG, bean.updateFlag)
                .putString(UPDATE_URL, bean.updateUrl)
                .putInt(SEARCH_STATUS, bean.searchStatus)
                .putString(SEARCH_TEXT, bean.searchText)
                .putInt(WEB_OPEN_STATUS, bean.webOpenStatus)
                .putString(APP_HTML_DOMAIN, bean.appHtmlDomain)
                .putInt(REL_OTHER_APP_ID, bean.relOtherAppId)
                .putInt(REL_OTHER_PAGE_ID, bean.relOtherPageId)
                .putInt(APP_CHANNEL_STATUS, bean.appChannelStatus)
                .putInt(REL_OTHER_COMPANY_ID, bean.relOtherCompanyId)
                .putString(COIN_NAME, bean.coinName)
                .putInt(IS_RECHARGE, bean.isRecharge)
                .putInt(LEARN_REPORT_STATUS, bean.learnReportStatus)
                .putString(LEARN_REPORT_URL, bean.learnReportUrl)
                .putInt(ASSIGNMENT_STATUS, bean.assignmentStatus)
                .putString(ASSIGNMENT_URL, bean.assignmentUrl)
                .putInt(BABY_STATUS, bean.isBabyApp)
                .putInt(SEND_USER_TAG, bean.sendUserTag)
                .putInt(GRADE_STATUS, bean.gradeStatus)
                .putInt(STU_NUM_STATUS, bean.studentNumStatus)
                .putString(AGREEMENT_URL, bean.agreementUrl)
                .putString(PRIVACY_URL, bean.privacyUrl)
                .putString(TRADING_URL, bean.tradingUrl)
                .putString(FEEDBACK_URL, bean.feedbackUrl)
                .putInt(STAT_POST_COUNT, bean.statPostCount)
                .apply();
    }

    private static final String STAT_POST_COUNT = "STAT_POST_COUNT";

    public static int getStatPostCount() {
        // Returns 5 until the server configuration has been stored.
        return prefs.getInt(STAT_POST_COUNT, 5);
    }

    private static final String FEEDBACK_URL = "FEEDBACK_URL";

    public static String getFeedbackUrl() {
        // This and the other URL getters in this section return "" when no URL is stored.
        return prefs.getString(FEEDBACK_URL, "");
    }

    private static final String AGREEMENT_URL = "AGREEMENT_URL";

    public static String getAgreementUrl() {
        return prefs.getString(AGREEMENT_URL, "");
    }

    private static final String PRIVACY_URL = "PRIVACY_URL";

    public static String getPrivacyUrl() {
        return prefs.getString(PRIVACY_URL, "");
    }

    private static final String TRADING_URL = "TRADING_URL";

    public static String getTradingtUrl() {
        return prefs.getString(TRADING_URL, "");
    }

    private static final String GRADE_STATUS = "GRADE_STATUS";

    public static int getGradeStatus() {
        // Grade status and student-number status both read 0 when absent.
        return prefs.getInt(GRADE_STATUS, 0);
    }

    private static final String STU_NUM_STATUS = "STU_NUM_STATUS";

    public static int getStuNumStatus() {
        return prefs.getInt(STU_NUM_STATUS, 0);
    }

    private static final String SEND_USER_TAG = "SEND_USER_TAG";

    public static int getSendUserTag() {
        // Returns 0 until writeAppInfoPrefFromJson stores bean.sendUserTag.
        return prefs.getInt(SEND_USER_TAG, 0);
    }

    private static final String BABY_STATUS = "BABY_STATUS";

    public static int getBabyStatus() {
        // Filled from bean.isBabyApp and returns 2 before that.
        return prefs.getInt(BABY_STATUS, 2);
    }

    private static final String ASSIGNMENT_STATUS = "ASSIGNMENT_STATUS";

    public static int getAssignmentStatus() {
        // Returns -1 until a status is stored; the learn-report status below uses the same -1
        // default.
        return prefs.getInt(ASSIGNMENT_STATUS, -1);
    }

    private static final String ASSIGNMENT_URL = "ASSIGNMENT_URL";

    public static String getAssignmentUrl() {
        return prefs.getString(ASSIGNMENT_URL, "");
    }

    private static final String LEARN_REPORT_STATUS = "LEARN_REPORT_STATUS";

    public static int getLearnStatus() {
        return prefs.getInt(LEARN_REPORT_STATUS, -1);
    }

    private static final String LEARN_REPORT_URL = "LEARN_REPORT_URL";

    public static String getLearnUrl() {
        return prefs.getString(LEARN_REPORT_URL, "");
    }

    private static final String COIN_NAME = "coin_name";

    public static String getCoinName() {
        // Returns "" until bean.coinName is stored.
        return prefs.getString(COIN_NAME, "");
    }

    private static final String IS_RECHARGE = "is_recharge";

    public static int getRecharge() {
        // Returns 0 until bean.isRecharge is stored.
        return prefs.getInt(IS_RECHARGE, 0);
    }

    private static final String WX_AUTO_REGISTER = "wx_auto_register";

    public static int getWXAutoRegister() {
        // Returns -1 until bean.wxAutoRegister is stored.
        return prefs.getInt(WX_AUTO_REGISTER, -1);
    }

    private static final String REL_OTHER_APP_ID = "rel_other_app_id";

    public static int getRelOtherAppId() {
        // This and the other related app, page and company ids return -1 when absent.
        return prefs.getInt(REL_OTHER_APP_ID, -1);
    }

    private static final String REL_OTHER_PAGE_ID = "rel_other_page_id";

    public static int getRelOtherPageId() {
        return prefs.getInt(REL_OTHER_PAGE_ID, -1);
    }

    private static final String APP_CHANNEL_STATUS = "app_channel_status";

    public static int getAppChannelStatus() {
        // Returns 0 until bean.appChannelStatus is stored.
        return prefs.getInt(APP_CHANNEL_STATUS, 0);
    }

    private static final String REL_OTHER_COMPANY_ID = "rel_other_company_id";

    public static int getRelOtherCompanyId() {
        return prefs.getInt(REL_OTHER_COMPANY_ID, -1);
    }

    private static final String APP_HTML_DOMAIN = "app_html_domain";

    public static String getAppDomain() {
        // Returns null, not "", when no HTML domain is stored, unlike the URL getters in this
        // section.
        return prefs.getString(APP_HTML_DOMAIN, null);
    }

    private static final String WEB_OPEN_STATUS = "web_open_status";

    public static int getWebOpenStatus() {
        // Web-open and search status both default to 1.
        return prefs.getInt(WEB_OPEN_STATUS, 1);
    }

    private static final String SEARCH_STATUS = "search_status";

    public static int getSearchStatus() {
        return prefs.getInt(SEARCH_STATUS, 1);
    }

    private static final String SEARCH_TEXT = "search_text";

    public static String getSearchText() {
        return prefs.getString(SEARCH_TEXT, "");
    }

    private static final String UPDATE_FLAG = "update_flag";

    public static int getUpdateFlag() {
        // Reads 0 until bean.updateFlag is stored; the matching URL is "" when absent.
        return prefs.getInt(UPDATE_FLAG, 0);
    }

    private static final String UPDATE_URL = "update_url";

    public static String getUpdateUrl() {
        return prefs.getString(UPDATE_URL, "");
    }
    //</editor-fold>

    //<editor-fold desc="更新Token">
    public static void setAppTokenFromJson(String is, String ts, String tstd) {
        // Writes the three token parts in one apply, then pushes them into appInfo, so the
        // in-memory token is current before the disk write finishes.
        prefs.edit()
                .putString(APP_IS, is)
                .putString(APP_TS, ts)
                .putString(APP_TSTD, tstd)
                .apply();

        VVPApplication.instance.appInfo.setAppToken(is, ts, tstd);
    }

    /**
     * Restores appInfo's token from storage, for example after the process restarts. Each part is
     * "" if setAppTokenFromJson never ran.
     */
    public static void setAppTokenFromPrefs() {
        String is = getAppIS();
        String ts = getAppTS();
        String tstd = getAppTSTD();
        VVPApplication.instance.appInfo.setAppToken(is, ts, tstd);
    }
    //</editor-fold>
}
