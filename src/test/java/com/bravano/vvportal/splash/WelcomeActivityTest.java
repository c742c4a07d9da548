package com.bravano.vvportal.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravano.stub.server.StubApiServer;
import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.network.StubApi;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * 启动页：token、游客、应用信息取得后按应用类型（书城）进入主页，主页显示推荐页
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WelcomeActivityTest {

    private StubApiServer server;
    private ActivityController<WelcomeActivity> controller;
    private ActivityController<BookStoreActivity> store;

    @After
    public void tearDown() {
        // 销毁时移除启动失败时排好的退出
        if (store != null) store.pause().stop().destroy();
        if (controller != null) controller.pause().stop().destroy();
        StubApi.stop(server);
    }

    @Test
    public void launcherStartsTheStoreOnceTheServerAnsweredTheStart() throws Exception {
        server = StubApi.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        controller = Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        WelcomeActivity activity = controller.get();

        // 只运行主线程上已到期的消息，不拨时钟：失败时排好的 System.exit 不会执行
        String error = activity.getString(R.string.sts_14005);
        Intent next = null;
        long end = System.currentTimeMillis() + 20000;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && toast.startsWith(error)) fail("start failed: " + toast);
            next = shadowOf(activity).getNextStartedActivity();
            if (next == null) Thread.sleep(10);
        }
        assertNotNull("no activity started in 20 s", next);

        assertEquals(3, VVPApplication.instance.appInfo.appType);
        assertTrue(VVPApplication.instance.member.isGuest());
        assertEquals(BookStoreActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // 书城首页（推荐）显示服务器给的第一个栏目的书
        store = Robolectric.buildActivity(BookStoreActivity.class, next).setup();
        View rv = store.get().findViewById(R.id.rv_recommend);
        end = System.currentTimeMillis() + 20000;
        while (!showsText(rv, "小王子") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue("recommend page shows no book", showsText(rv, "小王子"));
    }

    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.isShown();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
