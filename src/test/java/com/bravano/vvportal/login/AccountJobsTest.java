package com.bravano.vvportal.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;

import com.bravano.stub.server.StubAccount;
import com.bravano.stub.server.StubApiServer;
import com.bravano.vvportal.R;
import com.bravano.vvportal.Ui;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.activity.VVPTokenActivity;
import com.bravano.vvportal.network.StubApi;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * 账号：从启动进入“我的”，注册、登录、登出、改密、找回密码；第三方登录；个人资料
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AccountJobsTest {

    private static final String PHONE = "13800000002";
    // store.json 里现成的账号，密码 123456
    private static final String READY_ACCOUNT = "13900000001";

    private StubApiServer server;

    @After
    public void tearDown() {
        Ui.close();
        StubApi.stop(server);
    }

    @Test
    public void registerThenChangeThePasswordLogOutLogInAndResetIt() throws Exception {
        server = StubApi.start();
        Activity main = Ui.launch();
        View screen = main.getWindow().getDecorView();
        AccountUi.clickText(screen, "我的");
        AccountUi.clickText(screen, "点击登录");

        // 注册：手机号、服务器发出的验证码、密码；注册即登录
        View login = AccountUi.login(main);
        AccountUi.clickIcon(login, "账号登录");
        AccountUi.click(login, R.id.btn_login_register);
        enterPhoneAndCode(login);
        setPassword(login, "abc123");
        AccountUi.awaitText(login, "注册成功");
        AccountUi.clickText(login, "确定");
        AccountUi.clickText(screen, PHONE);
        assertEquals(1, VVPApplication.instance.member.type);
        assertTrue(VVPApplication.instance.member.id > 800000);

        // 在个人资料里改密码
        AccountUi.clickText(screen, "修改密码");
        View modify = AccountUi.dialog(main, "frag_mod_pwd");
        AccountUi.type(modify, R.id.et_modify_old_password, "abc123");
        AccountUi.type(modify, R.id.et_modify_password_password, "xyz789");
        AccountUi.type(modify, R.id.et_modify_password_confirm_password, "xyz789");
        AccountUi.click(modify, R.id.btn_modify_password_commit);
        AccountUi.awaitToast("密码修改成功");
        AccountUi.click(screen, R.id.views_pft_return);

        // 退出登录
        AccountUi.logOut(main);
        assertTrue(VVPApplication.instance.member.isGuest());

        // 空的输入框、旧密码都被拒绝
        AccountUi.clickText(screen, "点击登录");
        login = AccountUi.login(main);
        AccountUi.clickIcon(login, "账号登录");
        AccountUi.click(login, R.id.btn_login_login);
        AccountUi.awaitText(login, "请输入正确的账号和密码");
        AccountUi.type(login, R.id.et_login_account, PHONE);
        AccountUi.type(login, R.id.et_login_password, "abc123");
        AccountUi.click(login, R.id.btn_login_login);
        AccountUi.awaitToast("请输入正确的账号和密码");
        assertTrue(VVPApplication.instance.member.isGuest());

        // 忘记密码：验证码后重设，用新密码登录
        AccountUi.click(login, R.id.btn_login_forget_password);
        enterPhoneAndCode(login);
        setPassword(login, "new456");
        AccountUi.awaitText(login, "密码已重置，请重新登录");
        AccountUi.clickText(login, "确定");
        AccountUi.type(login, R.id.et_login_password, "new456");
        AccountUi.click(login, R.id.btn_login_login);
        AccountUi.awaitText(screen, PHONE);
        assertFalse(VVPApplication.instance.member.isGuest());
    }

    @Test
    public void weChatAndQQLoginShowTheAppsOutcomeAndLeaveTheGuest() throws Exception {
        server = StubApi.start();
        Activity main = Ui.launch();
        View screen = main.getWindow().getDecorView();
        AccountUi.clickText(screen, "我的");
        AccountUi.clickText(screen, "点击登录");

        // 没有装微信；QQ 的替身报告取消
        View login = AccountUi.login(main);
        AccountUi.clickIcon(login, "微信登录");
        AccountUi.awaitToast("您还没有安装微信");
        AccountUi.clickIcon(login, "QQ登录");
        AccountUi.awaitToast("第三方登录失败，请重试");
        assertTrue(VVPApplication.instance.member.isGuest());
        assertEquals(View.GONE, login.findViewById(R.id.group_pro).getVisibility());

        // QQ 授权成功时（QQ SDK 回调 onComplete），服务器登录为 QQ 用户
        AccountUi.clickIcon(login, "QQ登录");
        ((VVPTokenActivity) main).qqListener.onComplete(new JSONObject()
                .put("openid", "qq-openid-1").put("access_token", "qq-token").put("nickname", "QQ书友"));
        Ui.awaitText(main, "QQ书友");
        assertEquals(3, VVPApplication.instance.member.type);
    }

    @Test
    public void personalInfoIsSavedOnTheServerAndShownBackAfterLoggingInAgain() throws Exception {
        server = StubApi.start();
        Activity main = Ui.launch();
        View screen = main.getWindow().getDecorView();
        AccountUi.clickText(screen, "我的");
        AccountUi.logIn(main, READY_ACCOUNT, "123456");
        AccountUi.clickText(screen, "书友");

        AccountUi.clickText(screen, "昵称");
        View nick = AccountUi.dialog(main, "frag_mod_nick_name");
        AccountUi.type(nick, R.id.et_modify_nick_name, "新昵称");
        AccountUi.click(nick, R.id.btn_modify_nick_name_commit);
        AccountUi.awaitToast("保存成功");
        AccountUi.clickText(screen, "性别");
        View gender = AccountUi.dialog(main, "frag_gender_picker");
        AccountUi.clickText(gender, "女");
        AccountUi.clickText(gender, "完成");
        AccountUi.awaitToast("保存成功");
        AccountUi.clickText(screen, "生日");
        View date = AccountUi.dialog(main, "frag_date_picker");
        ((DatePicker) AccountUi.await(date, R.id.date_picker)).updateDate(2010, 4, 6);
        AccountUi.clickText(date, "完成");
        AccountUi.awaitToast("保存成功");
        AccountUi.clickText(screen, "地区");
        View province = AccountUi.dialog(main, "frag_province_picker");
        AccountUi.clickText(province, "天津");
        AccountUi.clickText(province, "完成");
        AccountUi.awaitToast("保存成功");

        // 头像：从相册选一张图（系统选图界面返回图片文件）
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AccountUi.clickText(screen, "头像");
        AccountUi.clickText(AccountUi.dialog(main, "frag_head"), "从相册选择");
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        File picture = new File(main.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        AccountUi.awaitToast("保存成功");
        String logo = VVPApplication.instance.member.logoUrl;
        assertTrue(logo, logo.startsWith("http://127.0.0.1:" + server.getListeningPort() + "/"));

        // 重新登录后资料来自服务器
        AccountUi.click(screen, R.id.views_pft_return);
        AccountUi.logOut(main);
        AccountUi.logIn(main, READY_ACCOUNT, "123456");
        AccountUi.clickText(screen, "新昵称");
        AccountUi.awaitText(screen, "女");
        AccountUi.awaitText(screen, "2010-05-06");
        AccountUi.awaitText(screen, "天津");
        assertEquals(logo, VVPApplication.instance.member.logoUrl);
    }

    private void enterPhoneAndCode(View login) {
        AccountUi.type(login, R.id.et_register_account, PHONE);
        AccountUi.click(login, R.id.btn_register_get_code);
        AccountUi.awaitToast("验证码已发送");
        AccountUi.type(login, R.id.et_register_code, server.area(StubAccount.class).code(PHONE));
        AccountUi.click(login, R.id.btn_register_next);
    }

    private static void setPassword(View login, String password) {
        AccountUi.type(login, R.id.et_register_password, password);
        AccountUi.type(login, R.id.et_register_password_confirm, password);
        AccountUi.click(login, R.id.btn_register_commit);
    }
}
