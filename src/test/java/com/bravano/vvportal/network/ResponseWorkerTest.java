/*
 * Tests ResponseWorker.parseChange on the answer to a password-change request built by
 * RequestParamWorker.changePwdParamKing. The answer is either packed by serverAnswer from the same
 * request's headers, packed from another request's headers, or a plain HTML page that is not
 * packed at all. setUp sets a member on VVPApplication.instance and opens the bookshelf database
 * that each test passes to parseChange. tearDown closes that database. serverAnswer is public and
 * static, so it can be called without an instance.
 */
package com.bravano.vvportal.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.entity.Member;
import com.bravano.vvportal.preference.AppPreference;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseWorkerTest {

    /**
     * Opened in setUp and closed in tearDown, so it is only valid inside a test; parseChange takes
     * it as its first argument.
     */
    private BookshelfDBMP dbmp;

    @Before
    public void setUp() {
        long now = System.currentTimeMillis();
        // The current member (id 1001) is in place before any request is built or parsed in the
        // test.
        VVPApplication.instance.member = new Member(1001, 1, 1, now, 0.0,
                "m1001", "login-token", "读者", "reader", "", "", "", 1, 1, now, 0, "");
        dbmp = BookshelfDBM.getInstance().openDatabase();
    }

    @After
    public void tearDown() {
        BookshelfDBM.getInstance().closeDatabase();
    }

    @Test
    public void readsTheServersEncryptedAnswerAndTakesItsTime() throws Exception {
        Map<String, String> request = RequestParamWorker.changePwdParamKing("reader", "old", "new", true);
        // Any value works here; the asserts below require parseChange to copy the answer's "time"
        // into both VVPApplication.instance.serverTime and AppPreference.
        long serverTime = 1767225600L;

        int status = ResponseWorker.parseChange(dbmp,
                serverAnswer(request, "{\"status\":1,\"time\":" + serverTime + "}"), request);

        // parseChange returns the status carried in the JSON, here 1.
        assertEquals(1, status);
        assertEquals(serverTime, VVPApplication.instance.serverTime);
        assertEquals(serverTime, AppPreference.getServerTime());
    }

    @Test
    public void refusesAnAnswerMadeForAnotherRequest() throws Exception {
        Map<String, String> request = RequestParamWorker.changePwdParamKing("reader", "old", "new", true);
        // Built with the same arguments as request; the assert below holds only if the key derived
        // from these headers differs from the one parseChange derives from request's headers.
        Map<String, String> other = RequestParamWorker.changePwdParamKing("reader", "old", "new", true);
        String answer = serverAnswer(other, "{\"status\":1,\"time\":1767225600}");

        // 密钥不对时解出的是乱码（坏的 Base64 或坏的压缩流），读不出状态
        assertThrows(Exception.class, () -> ResponseWorker.parseChange(dbmp, answer, request));
    }

    @Test
    public void anHtmlErrorPageIsAServiceError() throws Exception {
        Map<String, String> request = RequestParamWorker.changePwdParamKing("reader", "old", "new", true);
        String page = "<html><body><div>502 Bad Gateway</div></body></html>";

        // The page is not packed, and parseChange is expected to throw IOException with "service
        // error" in its message rather than try to unpack it.
        IOException e = assertThrows(IOException.class, () -> ResponseWorker.parseChange(dbmp, page, request));
        assertTrue(e.getMessage().contains("service error"));
    }

    // 出版方服务器的做法：密钥取自请求头，报文 = Caitlyn(key, Base64(deflate(JSON)))
    public static String serverAnswer(Map<String, String> h, String json) throws IOException {
        // Argument order matters: headers X-TK and X-NO, then DemoTool.socialEQuinn(), then X-TS,
        // X-APPID, X-UID and X-VER, the literal "2", then X-MK; an absent header passes null in
        // its slot.
        String key = DemoTool.socialESona(h.get("X-TK"), h.get("X-NO"), DemoTool.socialEQuinn(), h.get("X-TS"),
                h.get("X-APPID"), h.get("X-UID"), h.get("X-VER"), "2", h.get("X-MK"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the deflater finishes the compressed stream, so toByteArray below is read only
        // after that and gets complete data.
        try (DeflaterOutputStream out = new DeflaterOutputStream(bytes)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return DemoTool.socialECaitlyn(key, Base64.getEncoder().encodeToString(bytes.toByteArray()));
    }
}
