/*
 * Tests RequestWorker and ResponseWorker against an in-process JDK HttpServer on the loopback
 * address, together with the checks made before a request. startServer records each form post's
 * path and fields, answers with COMPANY_JSON packed as the server side does, then points
 * Const.BASE_URL at this server, turns off requestSSL and sets a guest member. stopServer restores
 * BASE_URL and stops the server. The other two tests drive RequestWorker's network and interval
 * checks through shadow connectivity states and rows of the api_request table.
 */
package com.bravano.vvportal.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.constants.Const;
import com.bravano.vvportal.database.dao.bookshelf.UserTokenDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.entity.Member;
import com.bravano.vvportal.preference.AppPreference;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * 接口请求走完 app 自己的流程：RequestWorker 发表单到本机回环上的服务，ResponseWorker 解密、解析并存入偏好设置；
 * 以及请求前的检查：网络状态、移动网络设置、请求间隔
 */
@RunWith(RobolectricTestRunner.class)
public class RequestWorkerTest {

    /**
     * Answer with status, server time 1700000123 and four company fields; the test expects those
     * fields in this order and the time in both the preferences and serverTime.
     */
    private static final String COMPANY_JSON = "{\"status\":1,\"time\":1700000123,\"info\":{"
            + "\"company_name\":\"星河出版社\",\"company_logo_url\":\"http://img.example/logo.png\","
            + "\"helpdesk_tel\":\"010-88886666\",\"helpdesk_mail\":\"help@example.cn\"}}";

    private HttpServer server;
    private String baseUrl;
    /**
     * Written on the server's handler thread and read by the test after the latch; the handler
     * writes under a lock on this map.
     */
    private final Map<String, String> received = new HashMap<>();
    private String receivedPath;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for BASE_URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The body is read fully and decoded into form fields, whose values the reply below is
            // built from.
            Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
            synchronized (received) {
                receivedPath = exchange.getRequestURI().getPath();
                received.putAll(form);
            }
            // 服务端的做法：按表单里的 X-TK、X-NO… 算出密钥，答复 = Caitlyn(密钥, Base64(zlib(json)))
            String key = DemoTool.socialESona(form.get("X-TK"), form.get("X-NO"), DemoTool.socialEQuinn(), form.get("X-TS"),
                    form.get("X-APPID"), form.get("X-UID"), form.get("X-VER"), "2", form.get("X-MK"));
            byte[] body = DemoTool.socialECaitlyn(key, Base64.getEncoder().encodeToString(deflate(COMPANY_JSON)))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            // The content length is the byte count of the UTF-8 body, not its character count.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();

        // Saved so stopServer can restore it, since BASE_URL is static and would otherwise stay
        // pointed at a stopped server.
        baseUrl = Const.BASE_URL;
        // Host, port and trailing slash only; with requestSSL off, the request reaches this plain
        // HTTP server.
        Const.BASE_URL = "127.0.0.1:" + server.getAddress().getPort() + "/";
        VVPApplication.instance.requestSSL = false;
        VVPApplication.instance.member = new Member(5021, 2, 1, 0L, 0.0, "guest5021", "", "", "", "", "", "",
                0, 1, 0L, 0, "");
    }

    @After
    public void stopServer() {
        Const.BASE_URL = baseUrl;
        server.stop(0);
    }

    @Test
    public void companyInfoAnsweredInTheEncryptedFormatLandsInThePreferences() throws Exception {
        // The latch is counted down once on either callback path; the one-element arrays carry
        // results from the callbacks back to the test thread.
        final CountDownLatch parsed = new CountDownLatch(1);
        final String[][] result = new String[1][];
        final Throwable[] failure = new Throwable[1];
        // 与 QRActivateFragment.requestCompanyInfo 相同：回调里在 apiService 上解析并存入偏好设置
        RequestWorker.getCompanyInfo(new VVPRequestCallback() {
            @Override
            public void onResponse(String response, Map<String, String> headers) {
                // Parsing runs on apiService, and the latch is counted down in finally, so a parse
                // that throws still ends the wait and its error is recorded.
                VVPApplication.instance.apiService.execute(() -> {
                    BookshelfDBMP dbmp = BookshelfDBM.getInstance().openDatabase();
                    try {
                        String[] info = ResponseWorker.parseGetCompanyInfo(dbmp, response, headers);
                        // Only a non-null result is stored in the preferences; result[0] keeps it
                        // either way for the assertion.
                        if (info != null) {
                            AppPreference.putCompanyInfo(info[0], info[1], info[2], info[3]);
                        }
                        result[0] = info;
                    } catch (Exception e) {
                        failure[0] = e;
                    } finally {
                        BookshelfDBM.getInstance().closeDatabase();
                        parsed.countDown();
                    }
                });
            }

            @Override
            public void onError(Throwable throwable) {
                failure[0] = throwable;
                parsed.countDown();
            }
        });
        awaitOnMainLooper(parsed);
        // An error from either path is rethrown on the test thread after the wait.
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }

        assertEquals("/data/getCompanyInfo", receivedPath);
        // The form for this call must carry X-F with the value 72931.
        assertEquals("72931", received.get("X-F"));
        String[] expected = {"星河出版社", "http://img.example/logo.png", "010-88886666", "help@example.cn"};
        assertArrayEquals(expected, result[0]);
        assertArrayEquals(expected, AppPreference.getCompanyInfo());
        // The answer's time field is stored both as the company time and as the application's
        // serverTime.
        assertEquals(1700000123L, AppPreference.getCompanyTime());
        assertEquals(1700000123L, VVPApplication.instance.serverTime);
    }

    @Test
    public void mobileNetworkIsDeniedUntilTheSettingAllowsIt() {
        ConnectivityManager cm = (ConnectivityManager) VVPApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network is available but denied; setMobileNetworkState(1) lifts the
        // deny, and 2 is set again before the Wi-Fi checks.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(RequestWorker.networkIsAvailable());
        assertTrue(RequestWorker.isMobileDeny());
        AppPreference.setMobileNetworkState(1);
        assertFalse(RequestWorker.isMobileDeny());
        AppPreference.setMobileNetworkState(2);

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // On Wi-Fi no deny applies.
        assertTrue(RequestWorker.networkIsWifi());
        assertFalse(RequestWorker.isMobileDeny());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTING));
        // A network that is still CONNECTING counts as unavailable and is not denied; with no
        // active network, availability is false as well.
        assertFalse(RequestWorker.networkIsAvailable());
        assertFalse(RequestWorker.isMobileDeny());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(RequestWorker.networkIsAvailable());
    }

    @Test
    public void requestIsSkippedWithinTheIntervalAfterTheParserRecordedItsTime() {
        BookshelfDBMP dbmp = BookshelfDBM.getInstance().openDatabase();
        try {
            // Api 6 has no recorded time yet, so a request is needed.
            assertTrue(RequestWorker.needSendRequest(dbmp, 6));
            // 解析成功时 ResponseWorker 记下接口时间（getKeyword 为 6，书城频道页按页和应用记）
            UserTokenDAO.getInstance().updateApiTime(dbmp, 6);
            // Records the channel-page time for page 12 and this app id, which the four-argument
            // check below reads.
            UserTokenDAO.getInstance().updateSeriesChannelApiTime(dbmp, 12, 1557048431);
            assertFalse(RequestWorker.needSendRequest(dbmp, 6));
            // 两小时前请求过的接口需要再请求
            ContentValues old = new ContentValues();
            old.put("local_time", System.currentTimeMillis() - 2 * 3600000L);
            // Moves the local_time of the api_request row with api_id 5 two hours back, after
            // which a request for 5 is needed again.
            dbmp.update("api_request", old, "api_id =?", new String[]{"5"});
            assertTrue(RequestWorker.needSendRequest(dbmp, 5));
            // With api id -2 the page and app ids select the row: page 12 was just recorded, page
            // 13 never was.
            assertFalse(RequestWorker.needSendRequest(dbmp, -2, 12, 1557048431));
            assertTrue(RequestWorker.needSendRequest(dbmp, -2, 13, 1557048431));
        } finally {
            BookshelfDBM.getInstance().closeDatabase();
        }
    }

    // Volley 在主线程回调：等待时不断运行主线程上的消息
    private static void awaitOnMainLooper(CountDownLatch latch) throws InterruptedException {
        // The test thread is the Robolectric main thread, so the callback only runs when this loop
        // idles the looper; it gives up after 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (!latch.await(10, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("no answer within 10 s", System.currentTimeMillis() < end);
        }
    }

    /**
     * Splits an URL-encoded form body; pairs without '=' or with an empty name are dropped, and a
     * repeated name keeps its last value, so a=1&b&=2 yields only a=1.
     */
    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /**
     * Reads to the end of the stream in 4 KB chunks and decodes everything at once as UTF-8, so a
     * multibyte character split across chunks stays whole.
     */
    private static String readAll(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = is.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static byte[] deflate(String json) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A default Deflater writes zlib format, matching the zlib(json) step of the answer;
        // closing the stream in try finishes the compressed data before toByteArray.
        try (DeflaterOutputStream dos = new DeflaterOutputStream(out, new Deflater())) {
            dos.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }
}
