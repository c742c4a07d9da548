/*
 * start and stop bracket a test. start resets static singletons, marks external storage mounted,
 * creates the application, starts a StubApiServer and rewrites Const.BASE_URL and requestSSL to
 * reach it. stop halts the server, resets the same statics and clears AppPreference.
 * setTokenAndGuest runs the app's start-up token step and then its member step, each waited on
 * through a Broadcasts receiver that is registered before the request. Broadcasts records intents,
 * and its await pumps the main looper until the first intent arrives or 20 seconds pass.
 */
package com.bravano.vvportal.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import com.bravano.stub.server.StubApiServer;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.constants.Const;
import com.bravano.vvportal.preference.AppPreference;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.helper.TokenHelper;
import com.bravano.vvportal.util.BroadcastTool;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import fi.iki.elonen.NanoHTTPD;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * 测试用：在空闲的回环端口上启动接口服务器替身并让应用指向它；等待应用发出的本地广播
 */
public final class StubApi {
    /**
     * Passed to TokenHelper as the event argument; every action setTokenAndGuest waits for ends
     * with this suffix.
     */
    public static final String EVENT = "test";

    private StubApi() {}

    public static StubApiServer start() throws IOException {
        // Uses the server's default store.
        return start(StubApiServer.DEFAULT_STORE);
    }

    /**
     * 测试类标注 @LazyApplication(ON)：先清掉上一个测试留下的静态单例，再创建应用
     */
    public static StubApiServer start(File store) throws IOException {
        // Runs before the application is created, so the new application does not reuse the
        // EventBus or database managers of an earlier test.
        resetStatics();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is marked mounted on the line before, so the application sees it mounted when
        // this call creates it.
        RuntimeEnvironment.getApplication();
        // Port 0 lets the system choose a free port, which getListeningPort then reports.
        StubApiServer server = new StubApiServer(0, store);
        // The second argument is NanoHTTPD's daemon flag, so the server thread does not keep the
        // JVM running.
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        // Set only after start, since the port is not known before then.
        Const.BASE_URL = "127.0.0.1:" + server.getListeningPort() + "/";
        VVPApplication.instance.requestSSL = false;
        return server;
    }

    public static void stop(StubApiServer server) {
        // A null server is skipped, so a test whose start threw can still tear down.
        if (server != null) server.stop();
        resetStatics();
        // AppPreference.prefs 是静态的，留在沙箱里给下一个测试：清掉本次启动存下的 token 等
        AppPreference.prefs.edit().clear().commit();
    }

    // 同一 Robolectric 沙箱里的测试共用静态量：EventBus 默认实例只能装一次，数据库单例持有上一个应用
    private static void resetStatics() {
        try {
            for (Class<?> c : new Class<?>[]{EventBus.class, BookshelfDBM.class, ViewerDBM.class}) {
                // EventBus holds its default in defaultInstance, and both database managers hold
                // theirs in instance; each is set to null through reflection.
                Field f = c.getDeclaredField(c == EventBus.class ? "defaultInstance" : "instance");
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field is a setup error; it is rethrown unchecked so
            // callers need not declare it.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 应用启动时的 token 与游客两步
     */
    public static void setTokenAndGuest() {
        // Registered before the request, so an early broadcast is not lost; the two failure
        // actions are included so await returns on failure too and the assert shows which action
        // came.
        Broadcasts token = new Broadcasts("APP_INIT_TOKEN_SUCCESS" + EVENT, "APP_INIT_SERVER_FAIL" + EVENT, "APP_INIT_NET_FAIL" + EVENT);
        TokenHelper.getTokenOrSetToken("start", System.currentTimeMillis(), EVENT);
        assertEquals("APP_INIT_TOKEN_SUCCESS" + EVENT, token.await().getAction());

        Broadcasts member = new Broadcasts("APP_INIT_MEMBER_SUCCESS" + EVENT, "APP_INIT_SERVER_FAIL" + EVENT, "APP_INIT_NET_FAIL" + EVENT);
        // closeDatabase runs even if initUser throws; the wait for the member broadcast comes
        // after it.
        try {
            TokenHelper.initUser(BookshelfDBM.getInstance().openDatabase(), "start", EVENT, true);
        } finally {
            BookshelfDBM.getInstance().closeDatabase();
        }
        assertEquals("APP_INIT_MEMBER_SUCCESS" + EVENT, member.await().getAction());
    }

    /**
     * 先注册再发请求；await 运行主线程消息直到收到其中一个广播
     */
    public static final class Broadcasts extends BroadcastReceiver {
        /**
         * Filled by onReceive while await idles the main looper; only the first entry is ever
         * returned.
         */
        private final List<Intent> received = new ArrayList<>();

        public Broadcasts(String... actions) {
            IntentFilter filter = new IntentFilter();
            for (String action : actions) filter.addAction(action);
            BroadcastTool.registerLocalReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent);
        }

        public Intent await() {
            // Wall-clock deadline of 20000 ms. Each pass runs pending main-looper messages, then
            // sleeps 10 ms so the app's background threads can post their results.
            long end = System.currentTimeMillis() + 20000;
            try {
                while (received.isEmpty() && System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(10);
                }
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set; the loop is left and the empty check below fails
                // the test.
                Thread.currentThread().interrupt();
            } finally {
                // Unregistered on every exit, so each receiver serves a single await.
                BroadcastTool.unregisterLocalReceiver(this);
            }
            // fail throws, so get(0) below never runs on an empty list.
            if (received.isEmpty()) fail("no broadcast in 20 s");
            return received.get(0);
        }
    }
}
