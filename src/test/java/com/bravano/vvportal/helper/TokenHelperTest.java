/*
 * Robolectric tests of TokenHelper's start-up steps against a local stub API server. The first
 * test starts the default store and lets StubApi set a token and a guest. It checks the app info
 * and that the guest member equals the guest saved in the bookshelf database, then requests the
 * app info and waits for its success broadcast. The second test swaps the store's package name so
 * the server does not know the app, and expects the server-fail broadcast with the token still
 * "-1". Each test assigns server, which stopServer shuts down afterwards.
 */
package com.bravano.vvportal.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.bravano.stub.server.StubApiServer;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dao.bookshelf.UserTokenDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.entity.Member;
import com.bravano.vvportal.network.StubApi;
import com.bravano.vvportal.network.StubApi.Broadcasts;
import com.bravano.vvportal.preference.AppPreference;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TokenHelperTest {
    /**
     * The same suffix is passed to TokenHelper and appended to every awaited action name.
     */
    private static final String EVENT = StubApi.EVENT;

    /**
     * Holds the rewritten store file; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubApiServer server;

    @After
    public void stopServer() {
        StubApi.stop(server);
    }

    @Test
    public void startSetsTheTokenThenAGuestThenTheAppInfo() throws Exception {
        server = StubApi.start();

        StubApi.setTokenAndGuest();
        // "-1" is the value left when no token was obtained, as the second test asserts after a
        // failed start.
        assertNotEquals("-1", VVPApplication.instance.appInfo.appToken);
        assertEquals(901, VVPApplication.instance.appInfo.companyId);
        assertEquals("c901bravano", VVPApplication.instance.appInfo.companyIdentifier);
        assertEquals(3, VVPApplication.instance.appInfo.appType);
        Member guest = VVPApplication.instance.member;
        assertTrue(guest.isGuest());
        try {
            // The database is opened for the lookup and closed in finally, so a failing assertion
            // still closes it.
            assertEquals(guest.id, UserTokenDAO.getInstance().getGuestMember(BookshelfDBM.getInstance().openDatabase()).id);
        } finally {
            BookshelfDBM.getInstance().closeDatabase();
        }

        // Built before getAppInfo runs; await() returns the intent of whichever of the two actions
        // arrives, and its action tells success from failure.
        Broadcasts appInfo = new Broadcasts("app_get_app_info_success" + EVENT, "app_get_app_info_fail" + EVENT);
        TokenHelper.getAppInfo("start", EVENT);
        assertEquals("app_get_app_info_success" + EVENT, appInfo.await().getAction());
        assertTrue(AppPreference.getAppEnable());
        // The OSS URL carries the stub server's own listening port, so it has to come from the
        // server's reply.
        assertEquals("http://127.0.0.1:" + server.getListeningPort(), VVPApplication.instance.appInfo.speedOss2Url);
        assertEquals("https://h5.example.com", VVPApplication.instance.appInfo.appHtmlDomain);
    }

    @Test
    public void aServerThatDoesNotKnowTheAppsSignatureFailsTheStart() throws Exception {
        // 服务器认的是另一个包名的应用：签名对不上
        String store = new String(Files.readAllBytes(StubApiServer.DEFAULT_STORE.toPath()), StandardCharsets.UTF_8)
                .replace("\"com.bravano.vvportal\"", "\"com.example.other\"");
        // Only the quoted package name is swapped, so the rest of the store data stays as in the
        // default file; the server then starts from this temp copy.
        File file = tmp.newFile("store.json");
        Files.write(file.toPath(), store.getBytes(StandardCharsets.UTF_8));
        server = StubApi.start(file);

        // Three outcomes are awaited; a success or a network failure would fail the assertion
        // below.
        Broadcasts token = new Broadcasts("APP_INIT_TOKEN_SUCCESS" + EVENT, "APP_INIT_SERVER_FAIL" + EVENT, "APP_INIT_NET_FAIL" + EVENT);
        TokenHelper.getTokenOrSetToken("start", System.currentTimeMillis(), EVENT);
        assertEquals("APP_INIT_SERVER_FAIL" + EVENT, token.await().getAction());
        assertEquals("-1", VVPApplication.instance.appInfo.appToken);
    }
}
