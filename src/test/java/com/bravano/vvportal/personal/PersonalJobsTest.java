/*
 * Drives the personal page end to end under Robolectric against a StubApi server started fresh in
 * each test. It covers message badges that follow read state and login, refused activation codes,
 * signed and message-opened services, the server's share link, the settings cache and web pages,
 * the study-points page, and the upload of statistics, points and crash logs. Each test launches
 * the main activity with Ui.launch, moves around by clicking visible text through AccountUi, and
 * waits with Ui.idleUntil or awaitText because results arrive asynchronously from the server.
 * tearDown closes the UI, stops the server, and resets the static interval count and the statistic
 * database singleton, because both outlive a single test.
 */
package com.bravano.vvportal.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.app.IntentService;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bravano.stub.server.StubApiServer;
import com.bravano.stub.server.StubServices;
import com.bravano.vvportal.R;
import com.bravano.vvportal.Ui;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.browser.BrowserActivity;
import com.bravano.vvportal.constants.Const;
import com.bravano.vvportal.database.StatisticDatabase;
import com.bravano.vvportal.helper.FileHelper;
import com.bravano.vvportal.login.AccountUi;
import com.bravano.vvportal.network.StubApi;
import com.bravano.vvportal.statistic.StatisticConst.JSONKey;
import com.bravano.vvportal.statistic.StatisticConst.StaEvent;
import com.bravano.vvportal.util.FileTool;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * “我的”页面上的消息、激活码、服务、设置与分享，以及统计、积分、崩溃日志的上传
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PersonalJobsTest {

    /**
     * Server of the current test; every test assigns it before launching, so tearDown always has
     * one to stop.
     */
    private StubApiServer server;

    @After
    public void tearDown() throws Exception {
        // Const.STATISTIC_INTERVAL_COUNT is a static shared by every test in the process; putting
        // it back to 100 keeps the value of 1 set by the statistics test from making later tests
        // upload after every record.
        Const.STATISTIC_INTERVAL_COUNT = 100;
        // Cleared again here so the next test, running on another server port, does not inherit
        // this test's database instance.
        freshStatisticDatabase();
        Ui.close();
        StubApi.stop(server);
    }

    /**
     * The guest starts with 3 unread messages, and opening one lowers the badge to 2. Separately,
     * the server records message 502 as read for the current member id. Logging in shows the
     * account's own count of 3, and logging out brings back the guest's 2.
     */
    @Test
    public void openingAMessageMarksItReadAndCountsTheBadgeDown() throws Exception {
        server = StubApi.start();
        Activity main = Ui.launch();
        View screen = main.getWindow().getDecorView();
        AccountUi.clickText(screen, "我的");
        // The badge view is found once and then polled, because its count is filled in only after
        // the unread query answers.
        TextView badge = menuValue(screen, "我的消息");
        Ui.idleUntil("3 unread messages", () -> "3".contentEquals(badge.getText()));

        AccountUi.clickText(screen, "我的消息");
        AccountUi.awaitText(screen, "欢迎使用");
        AccountUi.clickText(screen, "新书上架");
        Ui.idleUntil("2 unread messages", () -> "2".contentEquals(badge.getText()));
        // The read mark reaches the server independently of the badge update, so it is waited for
        // on its own; the expected set is exactly {502}.
        Ui.idleUntil("read on the server", () ->
                server.area(StubServices.class).readMessages(VVPApplication.instance.member.id).equals(Collections.singleton(502)));

        // 登录后是这个账号的未读数（它一条也没读过）
        AccountUi.click(screen, R.id.views_pft_return);
        AccountUi.logIn(main, "13900000001", "123456");
        // The badge is found anew after login, and again after logout, instead of reusing the
        // earlier reference, so each check reads whatever view the page shows at that moment.
        TextView accountBadge = menuValue(screen, "我的消息");
        Ui.idleUntil("the account's 3 unread messages", () -> "3".contentEquals(accountBadge.getText()));

        // 退出登录后又是游客的未读数
        AccountUi.logOut(main);
        TextView guestBadge = menuValue(screen, "我的消息");
        Ui.idleUntil("the guest's 2 unread messages", () -> "2".contentEquals(guestBadge.getText()));
    }

    /**
     * Both routes to activation end in refusal. A typed code shows the invalid-code message. A
     * code taken from a scanned link appears in an activation dialog whose attempt fails and
     * offers a retry.
     */
    @Test
    public void typedAndScannedActivationCodesAreRefused() throws Exception {
        server = StubApi.start();
        Activity main = Ui.launch();
        View screen = main.getWindow().getDecorView();
        AccountUi.clickText(screen, "我的");

        AccountUi.clickText(screen, "激活码");
        AccountUi.type(screen, R.id.et_activate, "ABCD-1234");
        AccountUi.click(screen, R.id.btn_activate_commit);
        AccountUi.awaitText(screen, "激活码无效或已被使用");
        AccountUi.click(screen, R.id.views_pft_return);

        // 扫码（本机没有相机，扫码页由用户输入二维码内容）
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AccountUi.click(screen, R.id.btn_personal_scan);
        // Robolectric only records the activity started for a result; Ui.open builds that activity
        // from the recorded intent so the test can type into it.
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity qr = Ui.open(scan);
        AccountUi.type(qr.getWindow().getDecorView(), R.id.et_qr_content,
                "bravano://itemid=301?itemtype=1?itemidentifier=b301?compyid=901?compyidentifier=c901bravano?opentype=1?code=QR-5678");
        AccountUi.click(qr.getWindow().getDecorView(), R.id.btn_qr_confirm);
        // Confirming must finish the QR activity. Its result code and intent are then handed back
        // to main by hand, because Robolectric does not deliver them by itself.
        assertTrue(qr.isFinishing());
        shadowOf(main).receiveResult(scan, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
        View dialog = AccountUi.dialog(main, "FRAG_QR_ACTIVATE");
        AccountUi.awaitText(dialog, "激活码：QR-5678");
        AccountUi.clickText(dialog, "激活");
        AccountUi.awaitText(dialog, "激活失败");
        AccountUi.awaitText(dialog, "重试");
    }

    /**
     * A signed service appears on the 已读 tab and opens BrowserActivity with serviceId=601 in its
     * SERVICE_URL extra. A service opened from a message and then left must afterwards be listed
     * under 我的服务, but only after the app has fetched its info.
     */
    @Test
    public void signedServicesAreListedAndAServiceOpenedFromAMessageIsAddedAsUnsigned() throws Exception {
        server = StubApi.start();
        Activity main = Ui.launch();
        View screen = main.getWindow().getDecorView();
        AccountUi.clickText(screen, "我的");

        // 签约的服务在“已读”页，打开服务详情
        AccountUi.clickText(screen, "我的服务");
        AccountUi.clickText(screen, "已读");
        AccountUi.awaitText(screen, "每周一次的亲子共读活动");
        AccountUi.click(screen, R.id.rl_service_accessory);
        Activity browser = Ui.follow(main, BrowserActivity.class);
        assertTrue(browser.getIntent().getStringExtra("SERVICE_URL").contains("serviceId=601"));
        browser.onBackPressed();
        AccountUi.click(screen, R.id.views_pft_return);

        // 消息里的服务：看过未签约的服务列在“未读”页
        AccountUi.clickText(screen, "我的消息");
        AccountUi.awaitText(screen, "活动通知");
        // The message row is the parent of its title text, so that row's own accessory is clicked
        // rather than the first accessory on screen.
        View message = (View) AccountUi.awaitText(screen, "阅读打卡活动开始了").getParent();
        Ui.click(message.findViewById(R.id.rl_msg_accessory));
        Ui.follow(main, BrowserActivity.class).onBackPressed();
        // The services list is checked only once forceGetService turns true after returning from
        // the browser, because before that the service info may not have been fetched.
        Ui.idleUntil("the service info", () -> VVPApplication.instance.forceGetService);
        AccountUi.click(screen, R.id.views_pft_return);
        AccountUi.clickText(screen, "我的服务");
        AccountUi.awaitText(screen, "每日阅读打卡");
    }

    /**
     * Share copies a link that comes from the server. The settings page measures and clears the
     * book cache and opens the about, agreement and privacy pages.
     */
    @Test
    public void shareLinkComesFromTheServerAndSettingsClearTheCacheAndShowTheAppPages() throws Exception {
        server = StubApi.start();
        Activity main = Ui.launch();
        View screen = main.getWindow().getDecorView();

        // 图书详情里分享：复制服务器给的链接
        AccountUi.clickText(screen, "小王子");
        AccountUi.awaitText(screen, "一个来自小行星的王子");
        AccountUi.click(screen, R.id.views_stb_share);
        AccountUi.clickText(AccountUi.dialog(main, "FRAG_VVP_SHARE"), "复制链接");
        AccountUi.awaitToast("链接已复制");
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertEquals("https://h5.example.com/share.html?itemType=1&itemId=301", link);
        AccountUi.click(screen, R.id.views_stb_return);

        // 设置：清除缓存（下载的书），关于我们、用户协议、隐私政策
        File cached = new File(FileTool.getBookDir(), "b301.bin");
        // 2 * 1024 * 1024 zero bytes make exactly 2 MiB, which settings shows as 2.00M. After
        // clearing, it must show 0.00M and the file must be gone.
        Files.write(cached.toPath(), new byte[2 * 1024 * 1024]);
        AccountUi.clickText(screen, "我的");
        AccountUi.clickText(screen, "设置");
        AccountUi.awaitText(screen, "2.00M");
        AccountUi.clickText(screen, "清除缓存");
        AccountUi.awaitText(screen, "0.00M");
        assertFalse(cached.exists());
        AccountUi.clickText(screen, "关于我们");
        AccountUi.awaitText(screen, "电话：010-12345678");
        // The test returns from the about page first, because pageUrl starts each web page from
        // the settings screen.
        AccountUi.click(screen, R.id.views_pft_return);
        assertEquals("https://h5.example.com/agreement.html", pageUrl(screen, "用户协议"));
        assertEquals("https://h5.example.com/privacy.html", pageUrl(screen, "隐私政策"));
    }

    /**
     * The WebView's last loaded URL must point at the stub server's /personal/points path with a
     * query. The test then fetches that URL itself and checks the page content for the logged-in
     * member with zero points.
     */
    @Test
    public void studyPointsOpenTheServersPageOfTheLoggedInUser() throws Exception {
        server = StubApi.start();
        Activity main = Ui.launch();
        View screen = main.getWindow().getDecorView();
        AccountUi.clickText(screen, "我的");
        AccountUi.logIn(main, "13900000001", "123456");

        AccountUi.clickText(screen, "学习积分");
        Activity web = Ui.follow(main, PureWebActivity.class);
        // The WebView is added to the container at runtime, so it is taken as the container's
        // first child.
        WebView view = (WebView) ((ViewGroup) web.findViewById(R.id.container_webview_pure)).getChildAt(0);
        Ui.idleUntil("the points page", () -> shadowOf(view).getLastLoadedUrl() != null);
        String url = shadowOf(view).getLastLoadedUrl();
        // Passing url as the message shows the actual address if the prefix check fails.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + server.getListeningPort() + "/personal/points?"));
        String page = fetch(url);
        assertTrue(page, page.contains("书友") && page.contains("学习积分：0") && !page.contains("onWebPageLogin"));
    }

    /**
     * With an interval count of 1 and a connected WiFi network, a member logs in, views a book
     * detail and shares it, and the app then records a crash. After relaunch, every IntentService
     * the app started is run, and the server must hold 5 points, SHARE and VIEW_DETAIL events, and
     * two crash logs.
     */
    @Test
    public void statisticsPointsAndACrashLogAreUploadedToTheServer() throws Exception {
        // Cleared before the server starts, so the database is reopened with this test's server
        // address.
        freshStatisticDatabase();
        server = StubApi.start();
        // An interval of 1 makes each recorded event trigger an upload instead of waiting for a
        // batch.
        Const.STATISTIC_INTERVAL_COUNT = 1;
        ConnectivityManager cm = (ConnectivityManager) VVPApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Crash logs upload only under WiFi, so a connected WiFi network is set as active before
        // the launch.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Activity main = Ui.launch();
        View screen = main.getWindow().getDecorView();
        AccountUi.clickText(screen, "我的");
        AccountUi.logIn(main, "13900000001", "123456");

        // 看图书详情、分享（分享任务得 5 积分）
        AccountUi.clickText(screen, "推荐");
        AccountUi.clickText(screen, "小王子");
        AccountUi.awaitText(screen, "一个来自小行星的王子");
        AccountUi.click(screen, R.id.views_stb_share);
        AccountUi.clickText(AccountUi.dialog(main, "FRAG_VVP_SHARE"), "复制链接");
        AccountUi.awaitToast("链接已复制");

        // 应用崩溃（CrashHandler 写下日志），用户再从启动图标打开（WiFi 下上传日志）
        FileHelper.handleException(new IllegalStateException("crash"));
        // Closing and launching again plays the user reopening the app from the launcher, which
        // starts the upload services.
        Ui.close();
        Ui.launch();

        // 系统在 IntentService 的工作线程上处理应用启动的服务
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // onHandleIntent is protected in IntentService, so it is reached by reflection; invoking
        // it on the instance runs the subclass override.
        Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        // Drains every started service in start order. Intents for classes that are not
        // IntentService subclasses are skipped.
        for (Intent intent; (intent = shadowOf(VVPApplication.instance).getNextStartedService()) != null; ) {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            if (!IntentService.class.isAssignableFrom(cls)) continue;
            IntentService service = Robolectric.buildIntentService(cls.asSubclass(IntentService.class), intent).create().get();
            Intent started = intent;
            // Each intent is handled to completion on the single worker before the next is taken.
            // A thrown exception comes back from get and fails the test, as does a run longer than
            // 20 seconds.
            worker.submit(() -> onHandleIntent.invoke(service, started)).get(20, TimeUnit.SECONDS);
        }
        worker.shutdown();
        StubServices services = server.area(StubServices.class);
        assertEquals(5, services.points(VVPApplication.instance.member.id));
        assertTrue(services.statistics().toString(), hasEvent(services, StaEvent.SHARE) && hasEvent(services, StaEvent.VIEW_DETAIL));
        assertEquals(services.crashLogs().keySet().toString(), 2, services.crashLogs().size());
    }

    // 本机的 WebView 不载入网页：读出替身给这个地址的网页
    private static String fetch(String url) throws IOException {
        // Reads the whole body and decodes it as UTF-8; try-with-resources closes the stream even
        // if reading fails.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // 统计库是静态单例，留着上一个测试（另一个服务器地址）的统计地址：像新装的应用一样重开
    private static void freshStatisticDatabase() throws ReflectiveOperationException {
        // instance is a private static field, so it is reached by reflection; set(null, null)
        // writes the static and leaves no instance behind.
        Field instance = StatisticDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Scans each upload the server received. Each upload is a JSON object whose JSONKey.AR array
     * lists events keyed by JSONKey.ET. Uploads without that array are skipped, and the first
     * matching event returns true.
     */
    private static boolean hasEvent(StubServices services, String event) {
        for (JSONObject upload : services.statistics()) {
            JSONArray events = upload.optJSONArray(JSONKey.AR);
            for (int i = 0; events != null && i < events.length(); i++) {
                if (event.equals(events.optJSONObject(i).optString(JSONKey.ET))) return true;
            }
        }
        return false;
    }

    // 打开设置里的网页（协议、隐私政策），返回它载入的地址
    private static String pageUrl(View screen, String name) {
        AccountUi.clickText(screen, name);
        // Waits for the web container to appear, then takes its first child, the WebView added at
        // runtime. It goes back to settings before returning, so the next call starts from the
        // same screen.
        ViewGroup container = (ViewGroup) AccountUi.await(screen, R.id.container_webview_agreement);
        WebView web = (WebView) container.getChildAt(0);
        Ui.idleUntil(name + " loaded", () -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        AccountUi.click(screen, R.id.views_pft_return);
        return url;
    }

    // “我的”页面菜单项 name 右边的值（未读数、余额）
    private static TextView menuValue(View screen, String name) {
        // The value sits in the same row as its label, so the row is the label's parent and the
        // value is found by id inside it. The view itself is returned, not its text, so callers
        // can poll it.
        ViewGroup item = (ViewGroup) AccountUi.awaitText(screen, name).getParent();
        return item.findViewById(R.id.tv_personal_menu_value);
    }
}
