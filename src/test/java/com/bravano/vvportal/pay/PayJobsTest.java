package com.bravano.vvportal.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bravano.stub.server.StubApiServer;
import com.bravano.stub.server.StubPay;
import com.bravano.vvportal.R;
import com.bravano.vvportal.Ui;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.download.Books;
import com.bravano.vvportal.login.AccountUi;
import com.bravano.vvportal.loading.ViewerLoadingActivity;
import com.bravano.vvportal.network.StubApi;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.util.FileTool;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * 购买、充值、已购内容和推广：计费一方是替身服务器，新用户没有余额，支付宝替身答未支付
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PayJobsTest {

    private StubApiServer server;

    @After
    public void tearDown() {
        Ui.close();
        StubApi.stop(server);
    }

    @Test
    public void aPaidBookIsUnpaidByAlipayAndOwnedAndDownloadableWhenGrantedCoinsPayForIt() throws Exception {
        server = Books.start();
        Activity main = Ui.launch();
        View screen = main.getWindow().getDecorView();
        AccountUi.clickText(screen, "我的");
        AccountUi.logIn(main, "13900000001", "123456");
        int user = VVPApplication.instance.member.id;

        // 没有余额：第三方付全款，本机没有微信，支付宝答未支付
        AccountUi.click(main.findViewById(R.id.btn_discover));
        AccountUi.clickText(screen, "三只小猪");
        AccountUi.clickText(screen, "立即购买");
        View pay = AccountUi.dialog(main, "FRAG_PAY");
        AccountUi.awaitText(pay, "¥6.00");
        AccountUi.clickText(pay, "微信支付");
        AccountUi.clickText(pay, "立即购买");
        awaitImgToast("您还没有安装微信");
        AccountUi.clickText(pay, "支付宝");
        AccountUi.clickText(pay, "立即购买");
        awaitImgToast("支付失败");
        AccountUi.click(pay, R.id.btn_pay_dismiss_dialog);

        // 测试给的币不够：余额付一部分，其余仍由支付宝付
        server.area(StubPay.class).grantCoins(user, 2);
        AccountUi.clickText(screen, "我的");
        AccountUi.awaitText(screen, "2.00");
        AccountUi.click(main.findViewById(R.id.btn_discover));
        AccountUi.clickText(screen, "三只小猪");
        AccountUi.clickText(screen, "立即购买");
        pay = AccountUi.dialog(main, "FRAG_PAY");
        AccountUi.awaitText(pay, "¥6.00  余额¥2.00，还需支付¥4.00");
        AccountUi.clickText(pay, "立即购买");
        awaitImgToast("支付失败");
        assertEquals(2, server.area(StubPay.class).balance(user), 0);
        AccountUi.click(pay, R.id.btn_pay_dismiss_dialog);

        // 币够：余额付全款，书归用户所有，整本下载
        server.area(StubPay.class).grantCoins(user, 4);
        AccountUi.clickText(screen, "我的");
        AccountUi.awaitText(screen, "6.00");
        AccountUi.click(main.findViewById(R.id.btn_discover));
        AccountUi.clickText(screen, "三只小猪");
        AccountUi.clickText(screen, "立即购买");
        AccountUi.clickText(AccountUi.dialog(main, "FRAG_PAY"), "立即购买");
        awaitImgToast("支付成功");
        assertEquals(0, server.area(StubPay.class).balance(user), 0);
        StubApi.Broadcasts done = new StubApi.Broadcasts("download_ok", "download_error");
        AccountUi.clickText(screen, "阅读");
        Ui.follow(Ui.follow(main, ViewerLoadingActivity.class), BookActivity.class);
        assertEquals("download_ok", done.await().getAction());
        for (int page = 1; page <= 4; page++) {
            assertTrue("page " + page, FileTool.getJpgFilePathHD(322, page).exists());
        }
    }

    @Test
    public void rechargeListsTheCoinChoicesAndIsUnpaid() throws Exception {
        server = StubApi.start();
        Activity main = Ui.launch();
        View screen = main.getWindow().getDecorView();
        AccountUi.clickText(screen, "我的");
        AccountUi.logIn(main, "13900000001", "123456");

        AccountUi.clickText(screen, "我的V币");
        AccountUi.awaitText(screen, "余额：0.00V币");
        AccountUi.awaitText(screen, "6V币");
        AccountUi.awaitText(screen, "98V币");
        AccountUi.clickText(screen, "支付宝");
        AccountUi.clickText(screen, "30V币");
        awaitImgToast("支付失败");
        AccountUi.awaitText(screen, "余额：0.00V币");
        assertEquals(0, server.area(StubPay.class).balance(VVPApplication.instance.member.id), 0);
    }

    @Test
    public void purchasesAreEmptyForANewUserAndListWhatATestGranted() throws Exception {
        server = StubApi.start();
        Activity main = Ui.launch();
        View screen = main.getWindow().getDecorView();
        AccountUi.clickText(screen, "我的");
        AccountUi.logIn(main, "13900000001", "123456");

        AccountUi.clickText(screen, "已购内容");
        AccountUi.awaitText(screen, "暂无已购内容");
        server.store().grant(VVPApplication.instance.member.id, 1, 302);
        pullToRefresh(AccountUi.await(screen, R.id.srl_purchase));
        AccountUi.awaitText(screen, "安徒生童话");
        AccountUi.clickText(screen, "购买记录");
        AccountUi.awaitText(screen, "支付金额：0.00");
        AccountUi.awaitText(screen, "有效期：永久");
    }

    private static void pullToRefresh(View list) {
        long now = android.os.SystemClock.uptimeMillis();
        int[] ys = {20, 40, 400, 800};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, action, 50, ys[i], 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, 800, 0));
    }

    // 带图标的提示（VVPNoWifiActivity.showImgToast）
    static void awaitImgToast(String text) {
        Ui.idleUntil("toast \"" + text + "\"", () -> {
            android.widget.Toast toast = ShadowToast.getLatestToast();
            return toast != null && toast.getView() != null
                    && text.contentEquals(((TextView) toast.getView().findViewById(R.id.tv_toast_img)).getText());
        });
        ShadowToast.reset();
    }
}
