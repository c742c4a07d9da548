/*
 * Builds process-wide state when the app starts and then serves as a shared holder that other
 * classes reach through the static instance field. onCreate runs a fixed sequence. It publishes
 * instance, installs the SmartRefreshLayout header and footer factories, and creates the thread
 * pools, Volley queue and image caches. It fills appInfo and appTheme with defaults and compares
 * the stored API domain and version strings with the current ones. It then restores the token, app
 * info and member from storage, queues database clean-up on executorService and loads the
 * SQLCipher libraries. Activities and helpers read and change the public fields directly, so this
 * state is shared across screens and threads without locking.
 */
package com.bravano.vvportal;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.android.awsomedemo.DemoTool;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.bravano.vvportal.activity.BookSetActivity;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.baby.bean.BabyInfo;
import com.bravano.vvportal.constants.Const;
import com.bravano.vvportal.database.dao.bookshelf.UserTokenDAO;
import com.bravano.vvportal.database.dao.viewer.ViewerDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.dimension.DimensionTool;
import com.bravano.vvportal.entity.AppInfo;
import com.bravano.vvportal.entity.AppTheme;
import com.bravano.vvportal.entity.Member;
import com.bravano.vvportal.entity.PeriodGoods;
import com.bravano.vvportal.entity.WebUrlEntity;
import com.bravano.vvportal.fragment.dialog.AppAdClickEvent;
import com.bravano.vvportal.helper.AppTypeHelper;
import com.bravano.vvportal.helper.FileHelper;
import com.bravano.vvportal.helper.QRCodeHelper;
import com.bravano.vvportal.helper.TokenHelper;
import com.bravano.vvportal.helper.VersionControlHelper;
import com.bravano.vvportal.image.ImageDiskCache;
import com.bravano.vvportal.image.ImageMemoryCache;
import com.bravano.vvportal.image.ImageVolleyCache;
import com.bravano.vvportal.logs.CrashHandler;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.network.VVPRequestString;
import com.bravano.vvportal.preference.AppPreference;
import com.bravano.vvportal.promo.datasource.DistributorData;
import com.bravano.vvportal.promo.datasource.PromoData;
import com.bravano.vvportal.statistic.datasource.StaAPI;
import com.bravano.vvportal.util.FileTool;
import com.bravano.vvportal.worker.uiworker.ThirdPartyWorker;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.leolin.shortcutbadger.ShortcutBadger;

import net.sqlcipher.database.SQLiteDatabase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

public final class VVPApplication extends MultiDexApplication {

    public boolean forceGetService = false;

    /**
     * 网络状态
     */
    public static int wifiState = -1;

    /**
     * Assigned in onCreate before any other setup step. Static helpers such as setInViewerVar and
     * setBadgeCount dereference it, so they must not run before onCreate.
     */
    public static VVPApplication instance;

    /**
     * Both pools are unbounded cached pools created in initGlobalVariable. This one runs the
     * startup deleteOldData and resetViewerDB jobs, and apiService is kept separate for API
     * requests.
     */
    public ExecutorService executorService;//普通任务使用

    public ExecutorService apiService;//api请求使用

    public StaAPI staApi;//统计api

    /**
     * Shared Volley queue: addRequest sets a retry policy before adding to it, and cancelReqQueue
     * cancels requests by tag.
     */
    public RequestQueue mRequestQueue;

    public ImageLoader mImageLoader;

    public ImageMemoryCache mMemoryCache;

    public ImageDiskCache mDiskCache;

    //Server Time
    public long serverTime;

    public WebUrlEntity browserActivityTemp;

    public Bitmap qqLoginBitmap;

    public AppAdClickEvent adClickEvent;

    /**
     * Loaded from preferences at the very start of onCreate.
     */
    public int seq;

    /**
     * Selects what getWXAppId and getWXAppSecret return: 1 is share, 2 is login and 3 is checkout;
     * any other value makes both return null.
     */
    public int wxEntryType;

    public int reOpenEpubBookId = -1;

    //for epub fake quit book
    public boolean epubFakeQuitBook = false;

    public boolean appStart = false;

    ///////wxapi///////
    public String wxLoginResponse;
    public Member qqLoginMember;
    ///////end///////

    // GUEST
    public Member guestMember;

    // 第一次进入app
    public boolean firstAppInstall;

    public String marketFlag;

    public AppInfo appInfo;
    public AppTheme appTheme;

    public Member member;

    public String pageBsName;

    /**
     * Parallel lists: addNotification appends to both, so index i in one matches index i in the
     * other, and clearNotification empties both together.
     */
    public ArrayList<String> notificationTitle, notificationContent;

    /**
     * 是否使用https
     */
    public boolean requestSSL;

    public PromoData promoData;
    public DistributorData distributorData;

    //防止双击和响应的配置时间
    public int clickAbleTime;
    public int clickAbleTimeEpubX;

    public boolean recOrHomePageRefreshing = false;

    //是否需要从其他软件应用返回(不弹出广告)
    public boolean toOtherAct = false;

    public boolean inViewer = false;
    /**
     * The value -1 together with inViewer false means no book is open; setInViewerVar and
     * resetViewerVar keep the pair in step.
     */
    public int inViewerBookId = -1;

    /**
     * Computed by setNeedSetTokenVar from the stored API domain during onCreate.
     */
    public boolean needSetToken;

    public boolean loadingActIsResume;

    public boolean videoOnlinePlayback = false;

    public boolean whetherRestoreWhileSwitchToWifi;

    //Baby App
    public BabyInfo babyInfo;

    //是否调用了观点请求接口
    public boolean viewerLoginClickFlag = false;
    //观点登录成功
    public boolean viewerLoginSuccess = false;
    //是否点击了观点购买
    public boolean viewerPayClickFlag = false;
    //观点购买成功
    public boolean viewerPaySuccess = false;
    //观点期刊购买成功
    public boolean viewerPayPeriodAuthorized = false;
    //观点期刊购买商品基本信息
    public PeriodGoods viewerPayPeriodGoods = null;
    //观点购买的期刊bookId
    public int viewerPayId = -1;
    //观点开始收藏的bookId
    public int viewerCollBookId = -1;
    //观点收藏成功
    public boolean viewerCollBookSuccess = false;

    /**
     * Registers a global factory, so only refresh layouts created after this call get the classic
     * footer with a 20 drawable size.
     */
    public static void setDefFooter() {
        SmartRefreshLayout.setDefaultRefreshFooterCreator(
                (context, layout) -> new ClassicsFooter(context).setDrawableSize(20));
    }

    /**
     * Light header: the background colour comes first and the title colour is the accent, the
     * reverse of setDarkHeader. Both replace the same global factory, so whichever ran last
     * applies to layouts created afterwards.
     */
    public static void setDefHeader() {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(
                (context, layout) -> {
                    layout.setPrimaryColorsId(R.color.c_f3f3f3, R.color.common_title_color);//全局设置主题颜色
                    return new ClassicsHeader(context).setTextSizeTitle(14).setTextSizeTime(12).setDrawableSize(14).setEnableLastTime(false);
                });
    }

    public static void setDarkHeader() {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(
                (context, layout) -> {
                    layout.setPrimaryColorsId(R.color.common_title_color, R.color.c_f3f3f3);//全局设置主题颜色
                    return new ClassicsHeader(context).setTextSizeTitle(14).setTextSizeTime(12).setDrawableSize(14).setEnableLastTime(false);
                });
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // setLeakCanary always returns false, so startup always continues past this check.
        if (setLeakCanary()) return;

        // Assigned first so that every later setup step, and any helper that reads
        // VVPApplication.instance, sees a non-null reference.
        instance = this;

        seq = AppPreference.getSEQ();
        // 全局设置默认header
        setDefHeader();
        // 全局设置默认footer
        setDefFooter();

        // Must come before appInitTask, because deleteOldData and resetViewerDB submit work to the
        // executorService created here.
        initGlobalVariable();
        initMarketFlag();

        // Must run before setAppInfoAndThemeAtAppStart, which reads instance.appInfo.speedOss2Url
        // and so needs appInfo to exist already.
        setAppThemePartOne();
        setAppInfoPartOne();

        // 是否需要重设appToken的标识
        setNeedSetTokenVar();

        FileHelper.initFileDirectory();

        CrashHandler.getInstanceAndInit();

        setAppInfoAndThemeAtAppStart();
        appInitTask();
        initSQLCipher();
        blackCat();
        printAppInfo();

        //Debug
        test();
    }

    /**
     * 接口域名变更后需要重设appToken的标识
     */
    private void setNeedSetTokenVar() {
        // 判断之前是否设置过接口域名，如果未设置过那么获取appToken
        // 如果设置过域名，但是与当前域名不同，那么获取appToken
        // 如果设置过域名，且与当前域名相同，那么不需要重新设置
        String apiDomain = AppPreference.getApiDomain();
        // Example: on first run the stored domain is empty, and after the endpoint changes it
        // differs from Const.BASE_URL; both cases give true. An identical domain gives false. The
        // current domain is saved afterwards, so the next launch compares against it.
        if (TextUtils.isEmpty(apiDomain) || !apiDomain.equals(Const.BASE_URL)) {
            // 如果未设置过接口域名，那么需要获取appToken
            needSetToken = true;
        } else {
            // 如果设置过域名，且与当前域名相同，那么不需要重新设置
            needSetToken = false;
        }
        AppPreference.setApiDomain(Const.BASE_URL);
    }

    /**
     * Re-reads both QR-code objects whenever either one is still null, replacing both fields; once
     * both are set, later calls do nothing. At startup it runs on an executorService thread from
     * resetViewerDB.
     */
    public void initPromoData() {
        // 读取扫码信息
        if (VVPApplication.instance.promoData == null || VVPApplication.instance.distributorData == null) {
            promoData = QRCodeHelper.readPromoData();
            distributorData = QRCodeHelper.readDistributorData();
        }
    }

    /**
     * 黑喵计划
     */
    public void blackCat() {
        DemoTool.socialEJanna(this);
        DemoTool.socialEKatarina(Runtime.getRuntime());
        DemoTool.socialEAkali(this);
        DemoTool.socialEAnnie(this);
    }

    private void printAppInfo() {
        //dps
        LogTool.i("density->" + DimensionTool.getDisplayMetrics().density);

        //px
        LogTool.i("widthPX->" + DimensionTool.getDisplayMetrics().widthPixels);
        LogTool.i("heightPX->" + DimensionTool.getDisplayMetrics().heightPixels);
    }

    private boolean setLeakCanary() {
        return false;
    }

    private void initSQLCipher() {
        SQLiteDatabase.loadLibs(this);
    }

    private void setAppInfoAndThemeAtAppStart() {
        // Skipped entirely unless the stored app-enabled flag is set. The bookshelf database is
        // opened once and closed in finally even if a step throws. Exceptions are printed and
        // swallowed so that startup continues.
        if (AppPreference.getAppEnable()) {
            BookshelfDBMP dbHelper = BookshelfDBM.getInstance().openDatabase();

            try {
                // 取得并设置安卓的token
                AppPreference.setAppTokenFromPrefs();
                // 取得并设置接口返回的全局信息
                UserTokenDAO.getInstance().setAppInfoAndAppThemeFromPrefs(dbHelper);
                // 如果SP中没有缓存member，那么Guest登录，消除空指针异常
                if (instance.member == null) {
                    // No member was restored, so a guest user is created; later code such as
                    // shouldInitBabyInfo dereferences instance.member.
                    TokenHelper.initUser(dbHelper, null, null, false);
                }

                // 如果传输没有oss2后缀的线路没有取得那么重新获取线路信息
                if (TextUtils.isEmpty(instance.appInfo.speedOss2Url)) {
                    // The same current-millisecond string is passed as both token arguments when
                    // app info is requested again.
                    String interfaceToken = String.valueOf(System.currentTimeMillis());
                    TokenHelper.requestAppInfo(interfaceToken, interfaceToken);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        }
    }

    private void initGlobalVariable() {
        // 启动状态
        appStart = true;
        // 是否使用https
        requestSSL = AppPreference.getIsRequestSSL();
        // 标签名称
        pageBsName = AppPreference.getPageBsName();
        // 可点击时间（防止双击）
        clickAbleTime = getResources().getInteger(R.integer.clickable_time);
        clickAbleTimeEpubX = getResources().getInteger(R.integer.clickable_time_epubx);
        // 服务器时间
        serverTime = AppPreference.getServerTime();

        // A cached pool creates threads on demand and reuses idle ones, with no upper limit on the
        // thread count.
        executorService = Executors.newCachedThreadPool();

        // 拆成2份线程池，1份做api请求，1份做普通任务队列
        apiService = Executors.newCachedThreadPool();

        mMemoryCache = new ImageMemoryCache();
        mDiskCache = new ImageDiskCache();
        mRequestQueue = Volley.newRequestQueue(this);
        // The ImageLoader is backed by its own ImageVolleyCache, separate from mMemoryCache and
        // mDiskCache.
        mImageLoader = new ImageLoader(mRequestQueue, new ImageVolleyCache());

        VolleyLog.DEBUG = false;

        // 通知
        notificationTitle = new ArrayList<>();
        notificationContent = new ArrayList<>();

        // 接收事件总线（同一进程中再次创建Application时默认总线已存在）
        try {
            // installDefaultEventBus throws EventBusException when a default bus already exists,
            // as happens if the Application is created again in the same process. That case is
            // only logged, and the existing bus stays in use.
            EventBus.builder()
                    .addIndex(new VVPEventBusIndex())
                    .installDefaultEventBus();
        } catch (EventBusException e) {
            LogTool.i(e.getMessage());
        }
    }

    private void initMarketFlag() {
        // Resolution order: the stored preference, then the flag read from the APK, then the
        // literal "1". The result is stored, so later launches stop at the first step.
        marketFlag = AppPreference.getMarketFlag();
        if (TextUtils.isEmpty(marketFlag)) {
            marketFlag = FileTool.readMarketFlagFromApk(Integer.MAX_VALUE);
            if (TextUtils.isEmpty(marketFlag)) marketFlag = "1";
            AppPreference.putMarketFlag(marketFlag);
        }
    }

    private void setAppInfoPartOne() {
        appInfo = new AppInfo();
        //包名
        appInfo.packageName = getPackageName();
        appInfo.osId = 902;
        // The device model string and the Android release string joined by an underscore.
        appInfo.osVersion = Build.MODEL + "_" + Build.VERSION.RELEASE;
        //appToken参数暂设为-1，从接口登录取得后再设置
        appInfo.appToken = "-1";
        appInfo.deviceToken = "-1";

        initCurOldVersionName();
        initLastSrcVersion();
    }

    private void setAppThemePartOne() {
        appTheme = new AppTheme();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScreenDensity = 1;
        // appTheme.themeColor is taken from the top-left pixel of the app_theme_pixel mipmap
        // rather than from a colour constant.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.app_theme_pixel, options);

        appTheme.themeColor = bitmap.getPixel(0, 0);
    }

    /**
     * 初始化当前版本号，以及旧版本号（如果没有，那么就记录当前版本号为旧版本号
     */
    private void initCurOldVersionName() {
        //当前版本号
        String curVersionName;
        // Three cases. With no stored current version (first install), the running version is
        // recorded as both old and current. A stored version that differs (an update) becomes old
        // and the running one becomes current. Equal versions keep the stored old version.
        // Example: stored 1.0 and running 1.1 give oldVersionName 1.0 and curVersionName 1.1. If
        // the package lookup fails, the running version falls back to "0".
        try {
            curVersionName = getPackageManager().getPackageInfo(appInfo.packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogTool.error(e);
            curVersionName = "0";
        }

        String oldCurVersionName = AppPreference.getCurVersionName();
        if (TextUtils.isEmpty(oldCurVersionName)) {
            //第一次安装app
            AppPreference.putOldVersionName(curVersionName);
            AppPreference.putCurVersionName(curVersionName);

            appInfo.oldVersionName = curVersionName;
        } else if (!oldCurVersionName.equals(curVersionName)) {
            //当前版本与上次版本不同，app更新过
            AppPreference.putOldVersionName(oldCurVersionName);
            AppPreference.putCurVersionName(curVersionName);

            appInfo.oldVersionName = oldCurVersionName;
        } else {
            //获得oldVersionName
            appInfo.oldVersionName = AppPreference.getOldVersionName();
        }

        appInfo.curVersionName = curVersionName;
    }

    private void initLastSrcVersion() {
        // Same first-install, changed and unchanged pattern, for the string returned by
        // DemoTool.socialETeemo. On a change, VersionControlHelper processes the previous value
        // before the new one is stored, and appInfo.lastSrcVersion keeps the previous value for
        // the rest of this run.
        appInfo.lastSrcVersion = AppPreference.getLastSrcVersion();
        String curSrc = DemoTool.socialETeemo();
        if (TextUtils.isEmpty(appInfo.lastSrcVersion)) {
            //第一次安装app
            appInfo.lastSrcVersion = curSrc;
            AppPreference.putLastSrcVersion(curSrc);
        } else if (!appInfo.lastSrcVersion.equals(curSrc)) {
            //当前版本号与上次更新时候不同，升级当前app资源版本
            VersionControlHelper.getInstance().oldVersionStuff(appInfo.lastSrcVersion);
            //记录当前版本号
            AppPreference.putLastSrcVersion(curSrc);
        }
    }

    private void appInitTask() {
        // 判断是否可以直接在当前版本升级 仅做标记
        checkVersion2_2();
        // 删除2.2之前的数据库 仅做一次
        deleteOldData();

        // 把下载中的书全变为暂停状态
        // 把下载中的课件全变为等待状态
        resetViewerDB();
    }

    private void checkVersion2_2() {
        // Once the flag is true the scan is skipped. Otherwise the flag is set only when
        // vvportal_2_2.db is absent from the database list. This runs synchronously before
        // deleteOldData queues that file's deletion, so the scan still sees the file on the launch
        // that removes it.
        if (!AppPreference.getIsNotVersion2_2()) {
            String[] database = databaseList();
            boolean isVersion2_2 = false;
            if (database != null) {
                for (String str : database) {
                    if (str.equals("vvportal_2_2.db")) {
                        isVersion2_2 = true;
                        break;
                    }
                }
            }
            if (!isVersion2_2) AppPreference.putIsNotVersion2_2(true);
        }
    }

    /**
     * 删除2.2之前的数据库
     */
    private void deleteOldData() {
        // Runs on executorService, and the isOldDatabaseDelete flag limits the deletion to one
        // time. Directories are recreated with initFileDirectory right after clearAllOldData
        // empties the old data, because onCreate had already created them.
        executorService.execute(() -> {
            try {
                if (!AppPreference.isOldDatabaseDelete()) {
                    deleteDatabase("startiadownload.db");
                    // 删除2.2的数据
                    deleteDatabase("vvportal_2_2.db");
                    AppPreference.oldDatabaseDeleted();
                    FileHelper.clearAllOldData();
                    FileHelper.initFileDirectory();
                }
            } catch (Exception e) {
                LogTool.error(e);
            }
        });
    }

    /**
     * 把下载中的图书全变为暂停状态
     * 把下载中的课件全变为等待状态
     */
    private void resetViewerDB() {
        // Also runs on executorService, so it can overlap with deleteOldData. Downloads left in
        // progress by an earlier process are reset: books to stopped and lesson files to waiting.
        // The viewer database is closed in finally.
        executorService.execute(() -> {
            //读取扫码信息
            initPromoData();

            ViewerDBMP dbHelper = ViewerDBM.getInstance().openDatabase();
            try {
                ViewerDAO.getInstance().changeAllDownloadingBookToStop(dbHelper);
                ViewerDAO.getInstance().changeLessonFileStatusLoadingToWait(dbHelper);
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                ViewerDBM.getInstance().closeDatabase();
            }
        });
    }

    public void addRequest(VVPRequestString request) {
        // Each request gets a 30 000 ms timeout, one retry and a backoff multiplier of 1. Example:
        // the first attempt waits 30 000 ms, and Volley grows the timeout to 30 000 + 30 000 × 1 =
        // 60 000 ms for the single retry.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30 * 1000,
                1,
                1f));

        mRequestQueue.add(request);
    }

    /**
     * 启用信鸽推送服务
     *
     * @param member 当前用户
     */
    public void pushLogin(Member member) {
        // Registers with XGPushManager, using the member id as the account, only when the push
        // component exists and member is non-null; both callbacks ignore the result.
        if (ThirdPartyWorker.getPushExist()) {
            if (member != null) {
                XGPushManager.registerPush(this, String.valueOf(member.id), new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object o, int i) {
                    }

                    @Override
                    public void onFail(Object o, int i, String s) {

                    }
                });
            }
        }
    }

    public void pushLogout() {
    }

    public void cancelReqQueue(String tag) {
        // Volley's cancelAll rejects a null tag, so a null tag is skipped.
        if (tag != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * 记录是否在阅读器中及对应的bookId
     */
    public static void setInViewerVar(int inViewerBookId, boolean inViewer) {
        // Static, so it writes through instance and needs onCreate to have run.
        instance.inViewer = inViewer;
        instance.inViewerBookId = inViewerBookId;
    }

    /**
     * 重置进入阅读器的变量
     */
    public void resetViewerVar() {
        // Besides clearing the viewer pair, it also turns off videoOnlinePlayback.
        setInViewerVar(-1, false);
        instance.videoOnlinePlayback = false;
    }

    public void setIntentClass(Intent intent) {
        // The store-app check comes first, then the micro-library check, which also sets IS_PURE;
        // every other app type opens BookSetActivity.
        if (AppTypeHelper.isStoreApp()) {
            intent.setClass(this, BookStoreActivity.class);
        } else if (AppTypeHelper.isMicroLibApp()) {
            intent.setClass(this, MicroLibActivity.class);
            //是否为纯微库
            intent.putExtra("IS_PURE", true);
        } else {
            intent.setClass(this, BookSetActivity.class);
        }
    }

    public void addNotification(String title, String content) {
        notificationTitle.add(title);
        notificationContent.add(content);
    }

    public void clearNotification() {
        notificationTitle.clear();

        notificationContent.clear();

        // Both lists are emptied first, so the count passed is always 0, which removes the
        // launcher badge.
        VVPApplication.setBadgeCount(notificationTitle.size(), null);
    }

    public static void setBadgeCount(int count, Notification notification) {
        // Uses ShortcutBadger with the application held in instance.
        ShortcutBadger.applyCount(instance, count);
    }

    public static boolean notFullIntentLauncher() {
        // True only when the manufacturer string equals huawei or sony, ignoring case.
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "sony".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * 获取微信appId
     *
     * @return 分享、校验时为"-1"，登录时为登录用appId，其他为null
     */
    public String getWXAppId() {
        if (isShare()) {

            return "-1";

        } else if (isLogin()) {
            return "WX_APP_ID_PLACEHOLDER";

        } else if (isCheckout()) {

            return "-1";

        }

        return null;
    }

    /**
     * 获取微信appID对应的secret
     *
     * @return 登录时为登录用secret，校验时为"-1"，其他为null
     */
    public String getWXAppSecret() {
        // Unlike getWXAppId, share (wxEntryType 1) falls through to null here.
        if (isLogin()) {

            return "WX_APP_SECRET_PLACEHOLDER";

        } else if (isCheckout()) {

            return "-1";

        }

        return null;
    }

    private boolean isShare() {
        return wxEntryType == 1;
    }

    private boolean isLogin() {
        return wxEntryType == 2;
    }

    private boolean isCheckout() {
        return wxEntryType == 3;
    }

    public boolean shouldInitBabyInfo() {
        // True only for a non-guest member in a baby app whose baby info is not loaded yet. It
        // dereferences instance.member and instance.appInfo, so both must already be set.
        return !instance.member.isGuest() && instance.appInfo.isBabyApp() && instance.babyInfo == null;
    }

    private void test() {
    }

}
