package com.bravano.vvportal.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravano.stub.server.StubApiServer;
import com.bravano.stub.server.StubServices;
import com.bravano.vvportal.R;
import com.bravano.vvportal.Ui;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.login.AccountUi;
import com.bravano.vvportal.network.StubApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Collections;

/**
 * “我的”页面上的消息、激活码、服务、设置与分享，以及统计、积分、崩溃日志的上传
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PersonalJobsTest {

    private StubApiServer server;

    @After
    public void tearDown() {
        Ui.close();
        StubApi.stop(server);
    }

    @Test
    public void openingAMessageMarksItReadAndCountsTheBadgeDown() throws Exception {
        server = StubApi.start();
        Activity main = Ui.launch();
        View screen = main.getWindow().getDecorView();
        AccountUi.clickText(screen, "我的");
        TextView badge = menuValue(screen, "我的消息");
        Ui.idleUntil("2 unread messages", () -> "2".contentEquals(badge.getText()));

        AccountUi.clickText(screen, "我的消息");
        AccountUi.awaitText(screen, "欢迎使用");
        AccountUi.clickText(screen, "新书上架");
        Ui.idleUntil("1 unread message", () -> "1".contentEquals(badge.getText()));
        Ui.idleUntil("read on the server", () ->
                server.area(StubServices.class).readMessages(VVPApplication.instance.member.id).equals(Collections.singleton(502)));
    }

    // “我的”页面菜单项 name 右边的值（未读数、余额）
    private static TextView menuValue(View screen, String name) {
        ViewGroup item = (ViewGroup) AccountUi.awaitText(screen, name).getParent();
        return item.findViewById(R.id.tv_personal_menu_value);
    }
}
