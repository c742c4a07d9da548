/*
 * Checks that a payment started through PayUtil.alipay ends in a pay failure and not in a
 * purchase. The test builds a recharge order from a canned server answer and stores it as an
 * unpaid order. It then listens on EventBus for the success and failure events, and on local
 * broadcasts for the three pay result actions. The failure event is awaited through a latch for up
 * to 10 seconds. The looper is then run so queued broadcasts are delivered before the results are
 * checked.
 */
package com.bravano.vvportal.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dao.bookshelf.PayDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.entity.Member;
import com.bravano.vvportal.entity.PayEntity;
import com.bravano.vvportal.network.RequestParamWorker;
import com.bravano.vvportal.network.ResponseWorker;
import com.bravano.vvportal.network.ResponseWorkerTest;
import com.bravano.vvportal.recharge.RechargeCoin;
import com.bravano.vvportal.util.BroadcastTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayUtilTest {
    /**
     * The same id is used for the member set on the application and for both unpaid-order checks.
     */
    private static final int MEMBER_ID = 1001;

    /**
     * The failure event counts this down. It is a latch so the test can block until the event
     * arrives from whichever thread posts it.
     */
    private final CountDownLatch failed = new CountDownLatch(1);
    /**
     * This stays null unless a success event is delivered.
     */
    private PayEventSuccess paid;

    @Subscribe
    public void onPayFail(PayEventFail event) {
        failed.countDown();
    }

    @Subscribe
    public void onPaySuccess(PayEventSuccess event) {
        paid = event;
    }

    /**
     * The filter covers all three result actions, so any outcome is recorded, not just the
     * failure.
     */
    private static IntentFilter payResultFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("PAY_BC_PAY_SUCCESS");
        filter.addAction("PAY_BC_PAY_CONFIRM");
        filter.addAction("PAY_BC_PAY_FAIL");
        return filter;
    }

    @After
    public void tearDown() {
        // tearDown unregisters this subscriber and closes the bookshelf database that the test
        // opened and left open.
        EventBus.getDefault().unregister(this);
        BookshelfDBM.getInstance().closeDatabase();
    }

    @Test
    public void cancelledAlipayPaymentEndsInPayFailNotInAPurchase() throws Exception {
        long now = System.currentTimeMillis();
        // A logged-in member with a login token is set directly on the application.
        VVPApplication.instance.member = new Member(MEMBER_ID, 1, 1, now, 0.0,
                "m1001", "login-token", "读者", "reader", "", "", "", 1, 1, now, 0, "");
        BookshelfDBMP db = BookshelfDBM.getInstance().openDatabase();
        // 服务器给的支付宝充值订单，下单后记为未付款订单（PayUtil 收到订单时所做）
        Map<String, String> request = RequestParamWorker.getRechargeCoinParam();
        PayEntity order = ResponseWorker.parsePayOrderInfoForRecharge(db, ResponseWorkerTest.serverAnswer(request,
                "{\"status\":1,\"orderNo\":\"R202612100001\",\"totalPrice\":6.0,\"payMethod\":2,"
                        + "\"signType\":\"RSA2\",\"paramStr\":\"app_id=2026&biz_content=%7B%7D&sign=abc\"}"),
                request, new RechargeCoin("6", "60"));
        // The parsed order is inserted first, so hasErrorPayOrder is true while the order is still
        // unpaid.
        PayDAO.getInstance().insertPayOrder(db, order);
        assertTrue(PayDAO.getInstance().hasErrorPayOrder(db, MEMBER_ID));
        // The subscriber is registered only after the order exists, so only events caused by the
        // alipay call are caught.
        EventBus.getDefault().register(this);
        // 支付页（PayFragment）在主线程登记的支付结果广播
        List<String> results = new ArrayList<>();
        BroadcastTool.registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getAction());
            }
        }, payResultFilter());

        // A built but not created Activity is passed as the context the call needs.
        PayUtil.alipay(Robolectric.buildActivity(Activity.class).get(), order);

        // The test waits up to 10 seconds for the failure event; a timeout fails it.
        assertTrue(failed.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        // There must be exactly one broadcast, the failure, and no success event. The unpaid order
        // must also be gone from the database afterwards.
        assertEquals(Collections.singletonList("PAY_BC_PAY_FAIL"), results);
        assertNull(paid);
        assertFalse(PayDAO.getInstance().hasErrorPayOrder(db, MEMBER_ID));
    }
}
