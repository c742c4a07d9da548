/*
 * Tests the statistics pipeline end to end against a local HTTP server. Each StatisticWorker call
 * should start StatisticIntentService; the test takes that intent from the shadow application and
 * runs onHandleIntent on a single background thread. The server records the decoded DT form field
 * of every request and answers with a JSON status the test controls. setUp lowers the upload
 * threshold to 2 and stores the server address in the database, and tearDown puts the threshold
 * back to 100.
 */
package com.bravano.vvportal.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.constants.Const;
import com.bravano.vvportal.database.StatisticDatabase;
import com.bravano.vvportal.preference.AppPreference;
import com.bravano.vvportal.statistic.StatisticConst.JSONKey;
import com.bravano.vvportal.statistic.StatisticConst.StaEvent;
import com.bravano.vvportal.statistic.datasource.StaAPI;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 统计：StatisticWorker 发出的记录由 StatisticIntentService 入库，满 STATISTIC_INTERVAL_COUNT 条后上传到统计服务器，
 * 服务器答复 status 1 才删除
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticIntentServiceTest {

    private HttpServer server;
    /**
     * This list is synchronized because the server handler adds to it on server threads while
     * assertions read it on the test thread.
     */
    private final List<String> uploads = Collections.synchronizedList(new ArrayList<>());
    /**
     * It is volatile because the test thread writes it and the server's handler thread reads it.
     */
    private volatile int answerStatus = 1;
    /**
     * A single thread runs all database work and service handling one task at a time and in
     * submission order, away from the test's main thread.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private StatisticDatabase db;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the stored
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sta", exchange -> {
            String form = readAll(exchange.getRequestBody());
            // Only pairs starting with DT= are kept, URL-decoded, so each request adds one entry
            // per DT field.
            for (String pair : form.split("&")) {
                if (pair.startsWith("DT=")) {
                    uploads.add(URLDecoder.decode(pair.substring(3), StandardCharsets.UTF_8));
                }
            }
            // The body is, for example, {"status":1}, or {"status":0} after a test sets
            // answerStatus to 0.
            byte[] body = ("{\"status\":" + answerStatus + "}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();

        // With a threshold of 2, the first record only raises the send count to 1, and the second
        // reaches 2 and triggers an upload.
        Const.STATISTIC_INTERVAL_COUNT = 2;
        shadowOf(VVPApplication.instance).clearStartedServices();
        db = StatisticDatabase.getInstance(VVPApplication.instance);
        // 统计服务器地址存在库里（getStaApi 先读内存，再读库）
        String domain = "127.0.0.1:" + server.getAddress().getPort() + "/sta";
        onWorker(() -> {
            db.getAPIDao().insert(new StaAPI(StaAPI.API_ID.POST_URL, 0L, domain, "sd-key"));
            // Clearing both tables removes records left by earlier tests, so the counts checked
            // later start from empty.
            db.getAddShelfDao().delete();
            db.getViewDetailDao().delete();
            return null;
        });
    }

    @After
    public void tearDown() {
        Const.STATISTIC_INTERVAL_COUNT = 100;
        server.stop(0);
        worker.shutdown();
    }

    @Test
    public void recordsAreUploadedWhenTheIntervalCountIsReachedAndDeletedOnStatusOne() throws Exception {
        // The first record leaves the send count at 1 with nothing uploaded. The second causes one
        // upload holding both events, after which the count returns to 0 and both tables are
        // empty.
        StatisticWorker.addBookshelf(5012, 27, 1);
        runStartedService();
        assertEquals(1, AppPreference.getStatisticSendCount());
        assertEquals(0, uploads.size());

        StatisticWorker.viewDetail(5013, 27, 3, 1, 2);
        runStartedService();

        assertEquals(1, uploads.size());
        JSONArray events = new JSONObject(uploads.get(0)).getJSONArray(JSONKey.AR);
        JSONObject shelf = find(events, StaEvent.ADD_TO_SHELF, 5012);
        assertNotNull(shelf);
        assertEquals(27, shelf.getInt(JSONKey.COI));
        JSONObject detail = find(events, StaEvent.VIEW_DETAIL, 5013);
        assertNotNull(detail);
        assertEquals(3, detail.getInt(JSONKey.TT));
        assertEquals(2, detail.getInt(JSONKey.TCT));

        assertEquals(0, AppPreference.getStatisticSendCount());
        assertEquals(0, (int) onWorker(() -> db.getAddShelfDao().findAll().size() + db.getViewDetailDao().findAll().size()));
    }

    @Test
    public void recordsStayWhenTheServerDoesNotAnswerStatusOne() throws Exception {
        // The upload still happens, but status 0 leaves the send count at 2 and one row in each
        // table.
        answerStatus = 0;
        StatisticWorker.addBookshelf(5012, 27, 1);
        runStartedService();
        StatisticWorker.viewDetail(5013, 27, 3, 1, 2);
        runStartedService();

        assertEquals(1, uploads.size());
        assertEquals(2, AppPreference.getStatisticSendCount());
        assertEquals(1, (int) onWorker(() -> db.getAddShelfDao().findAll().size()));
        assertEquals(1, (int) onWorker(() -> db.getViewDetailDao().findAll().size()));
    }

    @Test
    public void pageViewsAreCountedPerTenthOfTheBookBesideThatTenth() throws Exception {
        onWorker(() -> {
            db.getViewPageDao().delete();
            AppPreference.putStatisticSendCount(0);
            return null;
        });
        // Two page views of book 5014 reach the threshold of 2, so the single upload should
        // include a VIEW_PAGE_PERCENT event for that book with PPE 1 and PPC 2.
        StatisticWorker.viewPage(5014, 27, 1, 9, true, 100, 1, "");
        runStartedService();
        StatisticWorker.viewPage(5014, 27, 2, 9, true, 100, 1, "");
        runStartedService();

        assertEquals(1, uploads.size());
        JSONArray events = new JSONObject(uploads.get(0)).getJSONArray(JSONKey.AR);
        JSONObject percent = null;
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            if (StaEvent.VIEW_PAGE_PERCENT.equals(e.getString(JSONKey.ET)) && e.getInt(JSONKey.BI) == 5014) percent = e;
        }
        assertNotNull(percent);
        assertEquals(1, percent.getInt(JSONKey.PPE));
        assertEquals(2, percent.getInt(JSONKey.PPC));
    }

    // 取出 StatisticWorker 启动的服务，像 IntentService 的工作线程那样在后台线程上处理
    private void runStartedService() throws Exception {
        Intent intent = shadowOf(VVPApplication.instance).getNextStartedService();
        assertNotNull("StatisticWorker started no service", intent);
        assertEquals(StatisticIntentService.class.getName(), intent.getComponent().getClassName());
        // create() runs the service's onCreate, and the intent is then handled directly on the
        // worker thread instead of through the service's own dispatch.
        StatisticIntentService service = Robolectric.buildIntentService(StatisticIntentService.class, intent).create().get();
        onWorker(() -> {
            service.onHandleIntent(intent);
            return null;
        });
    }

    private <T> T onWorker(Callable<T> task) throws Exception {
        // The 10-second limit makes a hung task fail the test instead of blocking it, and an
        // exception thrown by the task comes back wrapped in ExecutionException.
        return worker.submit(task).get(10, TimeUnit.SECONDS);
    }

    /**
     * Returns the first event whose type and target id both match, or null when none does, so the
     * caller's assertNotNull reports a missing event.
     */
    private static JSONObject find(JSONArray events, String event, int targetId) throws Exception {
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            if (event.equals(e.getString(JSONKey.ET)) && e.getInt(JSONKey.TI) == targetId) {
                return e;
            }
        }
        return null;
    }

    /**
     * Reads until end of stream in 4 KB chunks and decodes all the bytes at once as UTF-8, so
     * multi-byte characters split across chunks stay intact.
     */
    private static String readAll(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = is.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
