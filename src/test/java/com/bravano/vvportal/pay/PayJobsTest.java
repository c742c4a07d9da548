/*
 * End-to-end tests of buying a book, topping up coins, the purchases list and the canvasser rebate
 * flow. Each test drives the app's screens through Ui and AccountUi against a StubApiServer. A
 * test starts its server (Books.start when book content must download, StubApi.start otherwise),
 * launches the main activity and logs in. During the test it grants coins through the StubPay area
 * or purchases through the server store, and reads balances back from the same area. tearDown
 * closes the UI and stops the stored server. scan, promoUrl and awaitImgToast are shared steps:
 * typing QR content, decoding the canvasser QR image, and waiting for an icon toast.
 */
package com.bravano.vvportal.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravano.stub.server.StubApiServer;
import com.bravano.stub.server.StubPay;
import com.bravano.vvportal.R;
import com.bravano.vvportal.Ui;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.download.Books;
import com.bravano.vvportal.event.WXAuthEvent;
import com.bravano.vvportal.login.AccountUi;
import com.bravano.vvportal.loading.ViewerLoadingActivity;
import com.bravano.vvportal.network.StubApi;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.util.FileTool;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.greenrobot.eventbus.EventBus;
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

    /**
     * Set at the start of each test so tearDown can stop it; stays null if starting threw.
     */
    private StubApiServer server;

    @After
    public void tearDown() {
        // The activities are closed before the server is stopped.
        Ui.close();
        Books.stop(server);
    }

    @Test
    public void aPaidBookIsUnpaidByAlipayAndOwnedAndDownloadableWhenGrantedCoinsPayForIt() throws Exception {
        server = Books.start();
        Activity main = Ui.launch();
        View screen = main.getWindow().getDecorView();
        AccountUi.clickText(screen, "我的");
        AccountUi.logIn(main, "13900000001", "123456");
        // Logged-in member id, used below to grant coins and read the balance held by the server.
        int user = VVPApplication.instance.member.id;

        // 没有余额：第三方付全款，本机没有微信，支付宝答未支付
        Ui.click(main.findViewById(R.id.btn_discover));
        Ui.click(Ui.scrollToText(main.findViewById(R.id.rv_discover), "三只小猪"));
        // 没有分类的书没有相关图书
        TextView intro = (TextView) AccountUi.await(screen, R.id.tv_goods_detail_book_info_intro);
        // The intro is filled in after the screen appears; waiting for it means the missing
        // related-books block is checked on a loaded page.
        Ui.idleUntil("the book's detail", () -> "盖一座结实的房子".contentEquals(intro.getText()));
        assertNull(Ui.findText(screen, "相关图书"));
        AccountUi.clickText(screen, "立即购买");
        // Found by fragment tag; the price is awaited before any button in it is clicked.
        View pay = AccountUi.dialog(main, "FRAG_PAY");
        AccountUi.awaitText(pay, "¥6.00");
        AccountUi.clickText(pay, "微信支付");
        AccountUi.clickText(pay, "立即购买");
        awaitImgToast("您还没有安装微信");
        AccountUi.clickText(pay, "支付宝");
        AccountUi.clickText(pay, "立即购买");
        // awaitImgToast clears the toast record after each match, so the WeChat toast above cannot
        // satisfy this wait.
        awaitImgToast("支付失败");
        AccountUi.click(pay, R.id.btn_pay_dismiss_dialog);

        // 测试给的币不够：余额付一部分，其余仍由支付宝付
        server.area(StubPay.class).grantCoins(user, 2);
        AccountUi.clickText(screen, "我的");
        // The "我的" page must show the new balance before the dialog is opened again.
        AccountUi.awaitText(screen, "2.00");
        Ui.click(main.findViewById(R.id.btn_discover));
        Ui.click(Ui.scrollToText(main.findViewById(R.id.rv_discover), "三只小猪"));
        AccountUi.clickText(screen, "立即购买");
        pay = AccountUi.dialog(main, "FRAG_PAY");
        AccountUi.awaitText(pay, "¥6.00  余额¥2.00，还需支付¥4.00");
        AccountUi.clickText(pay, "立即购买");
        awaitImgToast("支付失败");
        // The third argument is the double delta; the failed Alipay part leaves the 2 granted
        // coins on the server.
        assertEquals(2, server.area(StubPay.class).balance(user), 0);
        AccountUi.click(pay, R.id.btn_pay_dismiss_dialog);

        // 币够：余额付全款，书归用户所有，整本下载
        server.area(StubPay.class).grantCoins(user, 4);
        AccountUi.clickText(screen, "我的");
        AccountUi.awaitText(screen, "6.00");
        Ui.click(main.findViewById(R.id.btn_discover));
        Ui.click(Ui.scrollToText(main.findViewById(R.id.rv_discover), "三只小猪"));
        AccountUi.clickText(screen, "立即购买");
        AccountUi.clickText(AccountUi.dialog(main, "FRAG_PAY"), "立即购买");
        awaitImgToast("支付成功");
        // The server balance goes from 6 to 0.
        assertEquals(0, server.area(StubPay.class).balance(user), 0);
        // Registered before "阅读" is tapped, so the download result is not missed.
        StubApi.Broadcasts done = new StubApi.Broadcasts("download_ok", "download_error");
        AccountUi.clickText(screen, "阅读");
        // From main to the loading activity, then on to the reader.
        Ui.follow(Ui.follow(main, ViewerLoadingActivity.class), BookActivity.class);
        assertEquals("download_ok", done.await().getAction());
        // Pages 1 to 4 of id 322 must each have an HD jpg on disk after the download.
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
        // A new user starts at 0.00; 6V币 and 98V币 are awaited as listed choices.
        AccountUi.awaitText(screen, "余额：0.00V币");
        AccountUi.awaitText(screen, "6V币");
        AccountUi.awaitText(screen, "98V币");
        AccountUi.clickText(screen, "支付宝");
        // With Alipay chosen, tapping a coin amount is followed by the failure toast, and neither
        // the shown balance nor the server balance changes.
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
        // Granted straight into the server store with no payment; the list shows it only after the
        // pull-to-refresh below.
        server.store().grant(VVPApplication.instance.member.id, 1, 302);
        Ui.pullToRefresh(AccountUi.await(screen, R.id.srl_purchase));
        AccountUi.awaitText(screen, "安徒生童话");
        AccountUi.clickText(screen, "购买记录");
        // Granted, not paid, so the record shows 0.00 and a permanent term.
        AccountUi.awaitText(screen, "支付金额：0.00");
        AccountUi.awaitText(screen, "有效期：永久");
        // 回到已购内容，点书的封面打开这本书（加载页）
        AccountUi.click(screen, R.id.views_pft_return);
        Ui.click(AccountUi.await(screen, R.id.purchase_cover));
        Ui.follow(main, ViewerLoadingActivity.class);
    }

    @Test
    public void aCanvasserCodeShowsTheCanvasserPageAndTheEmptyPromoPageAndAnUnknownCodeIsRefused() throws Exception {
        server = StubApi.start();
        Activity main = Ui.launch();
        View screen = main.getWindow().getDecorView();
        AccountUi.clickText(screen, "我的");
        AccountUi.logIn(main, "13900000001", "123456");

        // Code CV000 gets the failure text; CV901 below is accepted.
        scan(main, "bravano://qr_code=CV000?status=1");
        AccountUi.awaitText(screen, "获取推广码失败");
        AccountUi.click(screen, R.id.views_pft_return);
        scan(main, "bravano://qr_code=CV901?status=1");
        awaitImgToast("推广员认证成功");
        AccountUi.awaitText(screen, "布拉瓦诺读书会");
        // The QR content carries the current member id as c_u_id, with '?' on both sides.
        assertTrue(promoUrl(main).contains("?c_u_id=" + VVPApplication.instance.member.id + "?"));
        AccountUi.click(screen, R.id.views_pft_return);

        // 再登录时服务器答他是推广员，“我的”页面有推广返利
        AccountUi.logOut(main);
        AccountUi.logIn(main, "13900000001", "123456");
        AccountUi.clickText(screen, "推广返利");
        // No rebate records yet, so a withdrawal is refused with "暂无可提现金额".
        AccountUi.awaitText(screen, "暂无记录");
        AccountUi.clickText(screen, "提现到微信");
        AccountUi.awaitToast("暂无可提现金额");
    }

    @Test
    public void aSaleThroughACanvassersCodeIsRebatedAndCashedOutOnce() throws Exception {
        server = Books.start();
        Activity main = Ui.launch();
        View screen = main.getWindow().getDecorView();
        AccountUi.clickText(screen, "我的");
        AccountUi.logIn(main, "13900000001", "123456");
        scan(main, "bravano://qr_code=CV901?status=1");
        // Read while logged in as the canvasser, then reused after logout as the guest's scan
        // content.
        String url = promoUrl(main);
        AccountUi.click(screen, R.id.views_pft_return);

        // 游客扫了推广员的码，用测试给的币买书
        AccountUi.logOut(main);
        scan(main, url);
        // The guest's member id gets the full 6 coins, so no third-party payment is needed.
        server.area(StubPay.class).grantCoins(VVPApplication.instance.member.id, 6);
        Ui.click(main.findViewById(R.id.btn_discover));
        Ui.click(Ui.scrollToText(main.findViewById(R.id.rv_discover), "三只小猪"));
        AccountUi.clickText(screen, "立即购买");
        AccountUi.clickText(AccountUi.dialog(main, "FRAG_PAY"), "游客购买");
        awaitImgToast("支付成功");

        AccountUi.clickText(screen, "我的");
        AccountUi.logIn(main, "13900000001", "123456");
        AccountUi.clickText(screen, "推广返利");
        // A ¥6.00 sale yields 0.60, a tenth of the price; it appears as the record "+0.60" and as
        // the balance 0.60.
        AccountUi.awaitText(screen, "+0.60");
        AccountUi.awaitText(screen, "0.60");
        AccountUi.clickText(screen, "提现到微信");
        AccountUi.awaitToast("您还没有安装微信");
        // 微信授权的结果（本机没有微信，由测试像微信 SDK 那样发出）：提走余下的返利，再提被拒绝
        EventBus.getDefault().post(new WXAuthEvent(true, "wx-open-id", "书友"));
        AccountUi.awaitToast("提现申请成功");
        // After the withdrawal the balance reads 0.00; the second identical event is refused, so
        // the rebate is paid once.
        AccountUi.awaitText(screen, "0.00");
        EventBus.getDefault().post(new WXAuthEvent(true, "wx-open-id", "书友"));
        AccountUi.awaitToast("提现失败，请稍后重试");
    }

    // 推广员页面上二维码的内容
    private static String promoUrl(Activity main) throws Exception {
        // One-element holder so the lambda can pass the found view out.
        ImageView[] iv = new ImageView[1];
        // Waits for both the view and its drawable; the cast below assumes the drawable is a
        // BitmapDrawable.
        Ui.idleUntil("the code's picture", () -> (iv[0] = main.findViewById(R.id.iv_canvasser_qr)) != null && iv[0].getDrawable() != null);
        Bitmap qr = ((BitmapDrawable) iv[0].getDrawable()).getBitmap();
        // ARGB pixels in row order, the layout RGBLuminanceSource expects; if decoding fails,
        // ZXing throws a checked exception.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
    }

    // 在“我的”页面扫码（本机没有相机，扫码页由用户输入二维码内容）
    private static void scan(Activity main, String content) {
        // With camera permission granted, the scan button goes straight to the scan screen instead
        // of asking for it.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AccountUi.click(main.getWindow().getDecorView(), R.id.btn_personal_scan);
        // Robolectric records startActivityForResult without running it, so the intent is opened
        // by hand with Ui.open.
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity qr = Ui.open(scan);
        AccountUi.type(qr.getWindow().getDecorView(), R.id.et_qr_content, content);
        AccountUi.click(qr.getWindow().getDecorView(), R.id.btn_qr_confirm);
        // Hands the scan activity's result code and intent back to main, as the system would.
        shadowOf(main).receiveResult(scan, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
    }

    // 带图标的提示（VVPNoWifiActivity.showImgToast）
    static void awaitImgToast(String text) {
        Ui.idleUntil("toast \"" + text + "\"", () -> {
            // Only toasts with a custom view count; their text is read from tv_toast_img.
            android.widget.Toast toast = ShadowToast.getLatestToast();
            return toast != null && toast.getView() != null
                    && text.contentEquals(((TextView) toast.getView().findViewById(R.id.tv_toast_img)).getText());
        });
        // Clears the record so a later wait cannot match this toast again.
        ShadowToast.reset();
    }
}
