/*
 * Runs two store requests, from RequestWorker and DetailWorker, against the stub API server and
 * parses the answers with the same workers the store screens use. It then reads back what was
 * stored through BookStoreAndSetDAO. Each outcome arrives as a broadcast whose action ends with
 * TAG and is awaited through StubApi.Broadcasts. Only after the success action does a test open
 * the bookshelf and viewer databases, and it closes both in finally. startApp starts the server
 * and sets a token and guest user, and stopServer stops the server.
 */
package com.bravano.vvportal.network;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.bravano.stub.server.StubApiServer;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dao.bookshelf.BookStoreAndSetDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.BookDetail;
import com.bravano.vvportal.entity.Category;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.network.StubApi.Broadcasts;
import com.bravano.vvportal.worker.uiworker.DetailWorker;
import com.bravano.vvportal.worker.uiworker.PageDataWorker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RequestWorkerStoreTest {
    /**
     * Appended to every broadcast action, so the tests listen only for their own success and
     * failure actions.
     */
    private static final String TAG = "store";
    /**
     * Application id passed to the request and to the parser, and used again to read the channels
     * back.
     */
    private static final int APP_ID = 1557048431;

    private StubApiServer server;

    @Before
    public void startApp() throws Exception {
        server = StubApi.start();
        StubApi.setTokenAndGuest();
    }

    @After
    public void stopServer() {
        StubApi.stop(server);
    }

    @Test
    public void recommendPageIsStoredAsChannelsWithSeriesBooksAndCategories() throws Exception {
        Broadcasts page = new Broadcasts("page_data_success" + TAG, "page_data_fail" + TAG);
        // 与 RecommendFragment 相同：页面 1，接口 0
        RequestWorker.getPageData(TAG, "1", APP_ID, new VVPRequestCallback() {
            @Override
            public void onResponse(String json, Map<String, String> params) {
                PageDataWorker.getInstance().parsePageData(json, 0, 1, APP_ID, TAG);
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
        // The action of the awaited broadcast tells success from failure; the failure action fails
        // this assertion.
        assertEquals("page_data_success" + TAG, page.await().getAction());

        BookshelfDBMP db = BookshelfDBM.getInstance().openDatabase();
        ViewerDBMP dbV = ViewerDBM.getInstance().openDatabase();
        try {
            List<Channel> channels = BookStoreAndSetDAO.getInstance().getChannelData(db, dbV, 1, APP_ID);
            // Three channels: the first holds series 201 and 202, the second a single series of
            // new books, the third the categories.
            assertEquals(3, channels.size());
            assertEquals(Arrays.asList(201, 202), Arrays.asList(channels.get(0).seriesList.get(0).id, channels.get(0).seriesList.get(1).id));
            Channel news = channels.get(1);
            assertEquals("新书推荐", news.name);
            assertEquals(1, news.seriesList.size());
            List<String> books = new ArrayList<>();
            for (Book book : news.seriesList.get(0).bookList) books.add(book.name);
            // 频道只存前 8 本（全部见“更多”）
            assertEquals(Arrays.asList("小王子", "安徒生童话", "格林童话", "十万个为什么", "昆虫记",
                    "猜猜我有多爱你", "好饿的毛毛虫", "大卫不可以"), books);

            Channel cats = channels.get(2);
            List<String> categories = new ArrayList<>();
            // Each category is rendered as its name and count, a slash, then its first child's
            // name and count, for example 文学3/童话3.
            for (Category c : cats.categoryList) categories.add(c.name + c.count + "/" + c.childList.get(0).name + c.childList.get(0).count);
            assertEquals(Arrays.asList("文学3/童话3", "科普2/自然2", "绘本5/图画书5"), categories);
        } finally {
            ViewerDBM.getInstance().closeDatabase();
            BookshelfDBM.getInstance().closeDatabase();
        }
    }

    @Test
    public void bookInfoComesWithItsCategoryAndRelatedBooksAndIsStored() throws Exception {
        Broadcasts detail = new Broadcasts("detail_success" + TAG, "detail_fail" + TAG);
        // Member id set by StubApi.setTokenAndGuest, passed to the parser.
        int userId = VVPApplication.instance.member.id;
        // 与 BookDetailBaseFragment 相同
        DetailWorker.getBookInfo(false, 901, "c901bravano", "b302", 302, TAG, new VVPRequestCallback() {
            @Override
            public void onResponse(String json, Map<String, String> params) {
                DetailWorker.parseBookInfoInDetailFrag(TAG, 20, json, userId, false);
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
        Intent intent = detail.await();
        assertEquals("detail_success" + TAG, intent.getAction());

        // The parsed detail travels in the success intent under KEY_WORKER_DATA as a Serializable.
        BookDetail bookDetail = (BookDetail) intent.getSerializableExtra("KEY_WORKER_DATA");
        assertEquals("安徒生童话", bookDetail.book.name);
        assertEquals("9787000000028", bookDetail.isbn);
        assertEquals("童话", bookDetail.categoryName);
        List<Integer> related = new ArrayList<>();
        for (Book book : bookDetail.relativeBooks) related.add(book.id);
        assertEquals(Arrays.asList(301, 303), related);

        BookshelfDBMP db = BookshelfDBM.getInstance().openDatabase();
        ViewerDBMP dbV = ViewerDBM.getInstance().openDatabase();
        try {
            // The book was also written to the database while the answer was parsed, and can be
            // read back without download info.
            assertEquals("安徒生童话", BookStoreAndSetDAO.getInstance().getBookWithoutDownloadInfo(db, dbV, 302).name);
        } finally {
            ViewerDBM.getInstance().closeDatabase();
            BookshelfDBM.getInstance().closeDatabase();
        }
    }
}
