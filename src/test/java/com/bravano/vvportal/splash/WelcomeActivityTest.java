/*
 * Checks the launch flow against a StubApi server. Once Ui.launch returns, the app info reports
 * type 3, the member is a guest, and the main activity is BookStoreActivity. Its recommend list
 * then shows the server's book.
 */
package com.bravano.vvportal.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bravano.stub.server.StubApiServer;
import com.bravano.vvportal.R;
import com.bravano.vvportal.Ui;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.network.StubApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * 启动页：token、游客、应用信息取得后按应用类型（书城）进入主页，主页显示推荐页
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WelcomeActivityTest {

    private StubApiServer server;

    /**
     * Closes the UI before stopping this test's server.
     */
    @After
    public void tearDown() {
        Ui.close();
        StubApi.stop(server);
    }

    @Test
    public void launcherStartsTheStoreOnceTheServerAnsweredTheStart() throws Exception {
        server = StubApi.start();
        Activity main = Ui.launch();

        assertEquals(3, VVPApplication.instance.appInfo.appType);
        assertTrue(VVPApplication.instance.member.isGuest());
        assertEquals(BookStoreActivity.class, main.getClass());

        // 书城首页（推荐）显示服务器给的第一个栏目的书
        Ui.awaitText(main, "小王子");
        assertNotNull(Ui.findText(main.findViewById(R.id.rv_recommend), "小王子"));
    }
}
