/*
 * Drives the app's UI against a stub API server to test book downloads end to end. Each test
 * starts the server and launches the main activity itself, and tearDown closes the UI and stops
 * any download through Books.stop. A free book is checked for its progress text, its completion
 * broadcast and its page files. A paid book is checked for its trial pages and for a key request
 * that fails until the stub store grants the book to the current member. Shelf taps are checked
 * for their pause, resume and queue order, read from local broadcasts.
 */
package com.bravano.vvportal.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.bravano.stub.server.StubApiServer;
import com.bravano.stub.server.StubBooks;
import com.bravano.vvportal.R;
import com.bravano.vvportal.Ui;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.constants.Const;
import com.bravano.vvportal.database.dao.viewer.ViewerDAO;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.download.util.FileHandler;
import com.bravano.vvportal.loading.ViewerLoadingActivity;
import com.bravano.vvportal.network.RequestParamWorker;
import com.bravano.vvportal.network.StubApi;
import com.bravano.vvportal.network.VVPRequestString;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.util.FileTool;
import com.bravano.vvportal.viewer.pdf.entity.download.BookInfo;
import com.bravano.vvportal.viewer.pdf.variables.ViewerBookState;

import java.io.IOException;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * 下载：书城里点一本书，加载页显示下载进度，可以阅读时打开阅读器，整本下载完成后广播；收费书只下载试读页，
 * 整本书的钥匙只给拥有它的用户；书架上暂停、继续下载，第二本书排队
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BookDownloadTest {

    /**
     * Assigned inside each test, and read by tearDown.
     */
    private StubApiServer server;

    @After
    public void tearDown() {
        Ui.close();
        Books.stop(server);
    }

    @Test
    public void aFreeBookOpenedFromTheStoreIsDownloadedWithProgressAndOpensInTheReader() throws Exception {
        server = Books.start();
        Activity main = Ui.launch();
        // Created before the click, so it exists ahead of any broadcast that the download sends.
        StubApi.Broadcasts done = new StubApi.Broadcasts("download_ok", "download_error");

        ViewerLoadingActivity loading = Books.clickBookInStore(main, "龟兔赛跑");
        Ui.follow(loading, BookActivity.class);

        // Read after the reader has opened, at which point the loading screen must show full
        // progress.
        assertEquals("100%", ((TextView) loading.findViewById(R.id.tv_viewer_loading_progress)).getText().toString());
        Intent ok = done.await();
        assertEquals("download_ok", ok.getAction());
        // 321 is the same id that keys the page files checked below.
        assertEquals(321, ok.getIntExtra("KEY_DOWNLOAD_ID", -1));
        // Each of pages 1 to 3 must have its HD jpg file on disk.
        for (int page = 1; page <= 3; page++) {
            assertTrue("page " + page, FileTool.getJpgFilePathHD(321, page).exists());
        }
    }

    @Test
    public void aPaidBookOpensItsTrialPagesOnlyAndItsKeyIsRefusedUntilTheUserOwnsIt() throws Exception {
        server = Books.start();
        Activity main = Ui.launch();
        BookActivity reader = Ui.follow(Books.clickBookInStore(main, "三只小猪"), BookActivity.class);

        ViewerBookState state = (ViewerBookState) reader.getIntent().getSerializableExtra("KEY_PDF_STATE_DATA");
        // The reader's intent state must be flagged shidu and hold two pages. Page 2 exists on
        // disk and page 3 does not.
        assertTrue(state.shidu);
        assertEquals(2, state.pageCounts);
        assertTrue(FileTool.getJpgFilePathHD(322, 2).exists());
        assertFalse(FileTool.getJpgFilePathHD(322, 3).exists());
        // 试读的最后一页上是应用自己的提示
        Ui.awaitText(reader, "试读结束，购买后可继续阅读");

        // 整本书的钥匙：下载线程取 getAuthKey 的方式
        BookInfo info = ViewerDAO.getInstance().getBookInfoById(ViewerDBM.getInstance().openDatabase(), 322);
        // Each openDatabase here is paired with a closeDatabase.
        ViewerDBM.getInstance().closeDatabase();
        // Before the grant, the key request must end in an IOException. The same call must then
        // succeed once the stub store grants book 322 to the current member.
        assertThrows(IOException.class, () -> readAuthKey(info));
        int user = VVPApplication.instance.member.id;
        server.store().grant(user, 1, 322);
        readAuthKey(info);
        // A successful key read also leaves a non-empty local file for the book's big-auth URL.
        assertTrue(FileTool.getLocalFileByUrl(322, info.bookBigAuthUrl).length() > 0);
    }

    @Test
    public void shelfDownloadsPauseResumeAndQueueTheSecondBook() throws Exception {
        server = Books.start();
        // 慢网络：一本书要下载几秒
        server.area(StubBooks.class).throttle(2000);
        Activity main = Ui.launch();
        // 打开两本书，开始下载后、还没能阅读就取消：书在书架上，只下载了一部分，已停止
        Books.Events events = new Books.Events("download_start", "download_wait", "download_stop", "download_ok");
        // Each pair is a store title and the book id that its broadcasts carry.
        String[][] books = {{"小猫钓鱼", "320"}, {"龟兔赛跑", "321"}};
        for (String[] book : books) {
            ViewerLoadingActivity loading = Books.clickBookInStore(main, book[0]);
            events.await("download_start:" + book[1]);
            // Books.tap waits 600 ms first, so the app's quick-click guard does not ignore the
            // cancel.
            Books.tap(loading.findViewById(R.id.btn_viewer_loading_cancel));
            events.await("download_stop:" + book[1]);
        }
        Ui.click(main.findViewById(R.id.btn_bookshelf));
        View shelf = main.findViewById(R.id.rv_book_shelf);
        Ui.idleUntil("the shelf", () -> Ui.findText(shelf, "龟兔赛跑") != null);

        // Dropping the store-phase events means the order check below sees only what the shelf
        // taps cause.
        events.seen.clear();
        // Each tap waits for the named button label. The first book is started, paused and
        // resumed, and then the second book is started.
        shelfTap(shelf, "小猫钓鱼", "下载");
        shelfTap(shelf, "小猫钓鱼", "下载中");
        shelfTap(shelf, "小猫钓鱼", "下载");
        shelfTap(shelf, "龟兔赛跑", "下载");
        events.await("download_ok:320");
        // 暂停后继续；后要下载的书先下，前一本等它下完再继续
        int at = 0;
        for (String event : new String[]{"download_start:320", "download_stop:320", "download_start:320",
                "download_start:321", "download_ok:321", "download_start:320", "download_ok:320"}) {
            // Each expected event is searched for only after the previous match, so the list must
            // appear as a subsequence of seen, with other events allowed in between.
            int next = events.seen.subList(at, events.seen.size()).indexOf(event);
            assertTrue(event + " in order in " + events.seen, next >= 0);
            at += next + 1;
        }
    }

    // 书架上等一本书的底部按钮成为 button（下载 / 下载中），长按让它露出来，点它
    private static void shelfTap(View shelf, String book, String button) {
        // Keeps this tap more than 500 ms after the previous click.
        Books.pause(600);
        // A one-element array lets the lambda pass the found row out, because captured locals must
        // be effectively final.
        View[] item = new View[1];
        Ui.idleUntil(book + ": " + button, () -> {
            // The row is the parent of the title text and is looked up again on every check.
            item[0] = (View) Ui.findText(shelf, book).getParent();
            return button.contentEquals(((TextView) item[0].findViewById(R.id.tv_bs_bottom_btn)).getText());
        });
        item[0].performLongClick();
        Ui.click(item[0].findViewById(R.id.bs_bottom_bg));
    }

    private static void readAuthKey(BookInfo info) throws Exception {
        RequestFuture<String> future = RequestFuture.newFuture();
        // The parameters are built for book 322, and the two strings are passed exactly as given.
        HashMap<String, String> params = RequestParamWorker.getAuthKeyParamKing(322, "b322", "c901bravano");
        VVPApplication.instance.addRequest(new VVPRequestString(Request.Method.POST, Const.getApiUrl() + "/data/getAuthKey",
                future, future, params));
        // Volley 在主线程上交付应答
        Ui.idleUntil("the key", future::isDone);
        // get() throws if Volley delivered an error, so the body is handled only on success.
        String body = future.get();
        try {
            // Any exception from the handler propagates to the caller (this is how assertThrows
            // sees the IOException), while finally still closes the database.
            FileHandler.handleReadAuthInfo(ViewerDBM.getInstance().openDatabase(), body, params, info);
        } finally {
            ViewerDBM.getInstance().closeDatabase();
        }
    }
}
