/*
 * Plays the Android system's part for multimedia course tests under Robolectric. setUp must run
 * before each test: it reports an active Wi-Fi connection, records each MediaPlayer the shadow
 * creates into players so player() can return the newest one, gives every data source the same
 * length, and builds MultimediaService so that binding to it hands back its binder. openCourse
 * drives the store UI to a lesson and keeps the main activity in store, surfaceCreated fakes the
 * video surface, and await pumps the main looper until a condition holds. tearDown destroys the
 * download singletons, the service and the media session, and clears store so the next test starts
 * fresh.
 */
package com.bravano.vvportal.multimedia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.bravano.vvportal.R;
import com.bravano.vvportal.Ui;
import com.bravano.vvportal.download.DownloadManager;
import com.bravano.vvportal.download.thread.DownloadThreadManager;
import com.bravano.vvportal.loading.ViewerLoadingActivity;
import com.bravano.vvportal.multimedia.playback.MultimediaService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/**
 * 测试用：宿主（Android 系统）为多媒体课程做的事——WiFi 网络、按需创建并绑定 MultimediaService、
 * 告诉 MediaPlayer 替身各数据源的时长、视频画面的 Surface 建好；以及从书城打开课程
 */
final class MediaHost {
    // 替身播放器认为每个数据源都是一分钟长
    static final int MEDIA_DURATION = 60000;
    /**
     * Every MediaPlayer created since the last setUp, in creation order; it is static, so setUp
     * clears it before the create listener starts filling it again.
     */
    static final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Controller of the service built in setUp and set to null in tearDown, so service() only
     * works between the two.
     */
    private static ServiceController<MultimediaService> service;
    // openCourse 打开的书城主页
    static Activity store;

    private MediaHost() {}

    static void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network as the active one, the network type that
        // RequestWorker.isMobileDeny does not refuse.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        players.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Every data source reports 60000 ms with no preparation delay, so idling the main looper
        // for MEDIA_DURATION plays a source to its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(MEDIA_DURATION, 0));
        // Robolectric 不替应用创建服务：像系统一样建好它，绑定时交出它的 Binder
        service = Robolectric.buildService(MultimediaService.class).create();
        // The binder comes from onBind(null) on the service created just above, so a bind to
        // MultimediaService gets this instance, the same one service() returns.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MultimediaService.class),
                service.get().onBind(null));
    }

    static void tearDown() {
        // 下载的单例留在沙箱里给下一个测试：像应用退出时一样清空队列、停下下载线程
        DownloadManager.getInstance().destroy();
        DownloadThreadManager.getInstance().destroy();
        // The null check lets tearDown run even when setUp failed before the service was built.
        if (service != null) service.destroy();
        service = null;
        store = null;
        // Called on the class rather than on the controller, so it runs even when no service was
        // built.
        MultimediaService.destroyMediaSession();
    }

    static MultimediaService service() {
        return service.get();
    }

    static ShadowMediaPlayer player() {
        // Shadow of the most recently created player; with no player created yet, players.get(-1)
        // throws IndexOutOfBoundsException.
        return shadowOf(players.get(players.size() - 1));
    }

    // 替身播放器记下的数据源地址
    static String source() {
        try {
            // Reads the private dataSource field of Robolectric's DataSource by reflection to get
            // the string the player was given; a missing field becomes an AssertionError that
            // fails the test.
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            return (String) f.get(player().getDataSource());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * 从启动图标进书城，在“发现”页点多媒体图书，在详情的目录里点一节课，经加载页打开课程播放页
     */
    static MultimediaActivity openCourse(String lesson) {
        // Keeps the launched main activity in store so tests can check the store's playback bar
        // after leaving the course page.
        Activity main = store = Ui.launch();
        Ui.clickText(main, "发现");
        Ui.clickText(main, "古诗声律课");
        Ui.clickText(main, "目录");
        Ui.clickText(main, lesson);
        // Follows the activity each screen starts: the loading page first, then the course page.
        Activity loading = Ui.follow(main, ViewerLoadingActivity.class);
        MultimediaActivity activity = Ui.follow(loading, MultimediaActivity.class);
        // The lesson title appears only once the course has loaded, so callers get a page that
        // already shows its data.
        await("the course page to show " + lesson, () -> Ui.findText(activity.getWindow().getDecorView(), lesson) != null);
        return activity;
    }

    /**
     * 系统建好视频画面的 Surface
     */
    static void surfaceCreated(Activity activity) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.sv_multimedia_video)).getFakeSurfaceHolder();
        // The callback list is copied before the loop so a callback that adds or removes callbacks
        // does not disturb the iteration; idling afterwards runs what the callbacks posted.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceCreated(holder);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * 运行主线程上到期的消息（不拨时钟）直到 done，最多 20 秒
     */
    static void await(String what, BooleanSupplier done) {
        // Wall-clock deadline, because idle() runs only messages already due and never moves the
        // shadow clock; the 10 ms sleeps give background threads time to post their results.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            // fail throws, so the loop ends here once the deadline passes.
            if (System.currentTimeMillis() > end) fail("waited 20 s for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before failing so the interruption stays visible to
                // the caller.
                Thread.currentThread().interrupt();
                fail("interrupted waiting for " + what);
            }
        }
    }
}
