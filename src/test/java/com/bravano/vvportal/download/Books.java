/*
 * Shared helpers for the download, shelf and reader tests. start brings up the stub server,
 * reports a connected WiFi network and makes the PDF media service bindable. stop ends the
 * download thread and resets the download singletons. The other helpers drive the store UI with
 * user-like timing, and Events records local download broadcasts as "action:id" strings in arrival
 * order. Tests call start before launching the UI and stop in tearDown.
 */
package com.bravano.vvportal.download;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.bravano.stub.server.StubApiServer;
import com.bravano.vvportal.R;
import com.bravano.vvportal.Ui;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.download.queue.DownloadBookQueueManager;
import com.bravano.vvportal.download.queue.DownloadFileQueueManager;
import com.bravano.vvportal.download.thread.DownloadThreadManager;
import com.bravano.vvportal.loading.ViewerLoadingActivity;
import com.bravano.vvportal.network.StubApi;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.viewer.pdf.mediacontroll.controller.PDFMediaService;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * 测试用：下载、书架、阅读器的测试共用的启动条件
 */
public final class Books {

    /**
     * Holds static helpers only.
     */
    private Books() {}

    /**
     * 启动替身服务器；设备连着 WiFi（移动网络下应用不下载书）；宿主按绑定意图交出 PDF 阅读器的媒体服务
     */
    public static StubApiServer start() throws IOException {
        return start(StubApiServer.DEFAULT_STORE);
    }

    public static StubApiServer start(File store) throws IOException {
        StubApiServer server = StubApi.start(store);
        VVPApplication app = VVPApplication.instance;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are detailed state CONNECTED, type WiFi, subtype 0, available true and
        // state CONNECTED.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Intent bind = new Intent(app, PDFMediaService.class);
        // The service is created by Robolectric and its binder is registered for this intent, so a
        // bindService with a matching intent is given that binder.
        PDFMediaService service = Robolectric.buildService(PDFMediaService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, PDFMediaService.class), service.onBind(bind));
        return server;
    }

    /**
     * 停下仍在下载的线程，停替身；下载的单例（队列、线程）留在沙箱里给下一个测试，清掉
     */
    public static void stop(StubApiServer server) {
        try {
            // The private thread is read before destroy() runs, so that it can still be joined
            // afterwards.
            Field thread = DownloadThreadManager.class.getDeclaredField("taskThread");
            thread.setAccessible(true);
            Thread running = (Thread) thread.get(DownloadThreadManager.getInstance());
            DownloadThreadManager.getInstance().destroy();
            // Waits at most ten seconds, after which a thread that is still alive is left running.
            if (running != null) running.join(10000);
            // The server is stopped only after the join, once the download thread has ended or the
            // wait has run out.
            StubApi.stop(server);
            for (Class<?> c : new Class<?>[]{DownloadManager.class, DownloadThreadManager.class,
                    DownloadBookQueueManager.class, DownloadFileQueueManager.class}) {
                // Each class's static instance field is set to null, so a later test in the
                // sandbox does not see this test's object.
                Field f = c.getDeclaredField("instance");
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field makes tearDown fail with an IllegalStateException.
            throw new IllegalStateException(e);
        } catch (InterruptedException e) {
            // The interrupt flag is restored, and the server stop and singleton reset are skipped.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * 书城底栏的“发现”页上点一本书，在它的详情页点“阅读”（收费书点“试读”）：加载页下载，可以阅读时打开阅读器
     */
    public static ViewerLoadingActivity clickBookInStore(Activity main, String name) {
        Ui.click(main.findViewById(R.id.btn_discover));
        Ui.click(Ui.scrollToText(main.findViewById(R.id.rv_discover), name));
        // A one-element holder lets the polling lambda pass the button out.
        TextView[] action = new TextView[1];
        // Polls until the right action button exists, is shown and has text.
        Ui.idleUntil("the book's detail", () -> (action[0] = main.findViewById(R.id.btn_goods_detail_book_action_right)) != null
                && action[0].isShown() && action[0].getText().length() > 0);
        TextView read = action[0];
        // The book counts as free when the right button's text equals the sts_11027 string.
        // Otherwise the left button is clicked.
        boolean free = main.getString(R.string.sts_11027).contentEquals(read.getText());
        Ui.click(free ? read : main.findViewById(R.id.btn_goods_detail_book_action_left));
        // Returns the loading activity that the click started from main.
        return Ui.follow(main, ViewerLoadingActivity.class);
    }

    /**
     * 像用户一样点击，但与上一次点击隔开：应用忽略 500 毫秒内的连续点击（UITool.quickClick）
     */
    public static void tap(View view) {
        pause(600);
        Ui.click(view);
    }

    /**
     * 像用户一样停一会儿（运行这段时间里到来的消息）
     */
    public static void pause(long ms) {
        // Uses wall-clock time while idleUntil keeps running the looper, so messages posted during
        // the wait are handled.
        long until = System.currentTimeMillis() + ms;
        Ui.idleUntil("a pause", () -> System.currentTimeMillis() >= until);
    }

    /**
     * 记下应用发出的下载广播（"动作:书 id"），按到达顺序
     */
    public static final class Events extends BroadcastReceiver {
        /**
         * Appended to on each receive. Tests may clear it to begin a new sequence.
         */
        public final List<String> seen = new ArrayList<>();

        public Events(String... actions) {
            IntentFilter filter = new IntentFilter();
            for (String action : actions) filter.addAction(action);
            // Registered in the constructor and never unregistered here, so it keeps receiving for
            // the rest of the test.
            BroadcastTool.registerLocalReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without an id is recorded with -1, for example "download_ok:-1".
            seen.add(intent.getAction() + ":" + intent.getIntExtra("KEY_DOWNLOAD_ID", -1));
        }

        public void await(String event) {
            // Returns as soon as the event appears anywhere in seen, not only as the latest entry.
            Ui.idleUntil(event, () -> seen.contains(event));
        }
    }
}
