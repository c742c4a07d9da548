/*
 * Checks that parsing a promoter answer with ResponseWorker.parseCanvasser posts a CanvasserEvent
 * on the default EventBus, and that its QR bitmap decodes, through ZXing, back to the URL in the
 * answer. The test sets a logged-in member, registers itself as subscriber, builds the request
 * with RequestParamWorker and wraps a JSON answer through ResponseWorkerTest.serverAnswer. It
 * reads the event that onCanvasser stores.
 */
package com.bravano.vvportal.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.entity.Member;
import com.bravano.vvportal.promo.event.CanvasserEvent;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CanvasserQRCodeTest {

    private CanvasserEvent event;

    /**
     * EventBus calls this in the posting thread by default, so the event is already stored when
     * parseCanvasser returns and the assertions run.
     */
    @Subscribe
    public void onCanvasser(CanvasserEvent e) {
        event = e;
    }

    @After
    public void tearDown() {
        // Unregisters so the default bus no longer holds this test instance, and closes the
        // database opened during the test.
        EventBus.getDefault().unregister(this);
        BookshelfDBM.getInstance().closeDatabase();
    }

    @Test
    public void promoterAnswerGivesAScannableQRCodeOfItsUrl() throws Exception {
        long now = System.currentTimeMillis();
        VVPApplication.instance.member = new Member(1001, 1, 1, now, 0.0,
                "m1001", "login-token", "读者", "reader", "", "", "", 1, 1, now, 1, "");
        EventBus.getDefault().register(this);
        Map<String, String> request = RequestParamWorker.getCanvasserParam("QR20260101");
        String url = "http://127.0.0.1:8686/promo/canvasser?id=1001";

        ResponseWorker.parseCanvasser(BookshelfDBM.getInstance().openDatabase(),
                ResponseWorkerTest.serverAnswer(request,
                        "{\"status\":1,\"url\":\"" + url + "\",\"d_name\":\"推广员\"}"), request);

        assertNotNull(event);
        assertTrue(event.success);
        assertEquals("推广员", event.dName);
        Bitmap qr = event.qr;
        // Copies the bitmap into ARGB ints, which RGBLuminanceSource turns into luminance for the
        // binarizer and QR reader.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals(url, new QRCodeReader().decode(image).getText());
    }
}
