package com.bravano.vvportal.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.bravano.stub.server.StubApiServer;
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
 * 下载：书城里点一本书，加载页显示下载进度，可以阅读时打开阅读器，整本下载完成后广播
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BookDownloadTest {

    private StubApiServer server;

    @After
    public void tearDown() {
        Ui.close();
        StubApi.stop(server);
    }

    @Test
    public void aFreeBookOpenedFromTheStoreIsDownloadedWithProgressAndOpensInTheReader() throws Exception {
        server = Books.start();
        Activity main = Ui.launch();
        StubApi.Broadcasts done = new StubApi.Broadcasts("download_ok", "download_error");

        ViewerLoadingActivity loading = Books.clickBookInStore(main, "小猫钓鱼");
        BookActivity reader = Ui.follow(loading, BookActivity.class);

        assertEquals("100%", ((TextView) loading.findViewById(R.id.tv_viewer_loading_progress)).getText().toString());
        Intent ok = done.await();
        assertEquals("download_ok", ok.getAction());
        assertEquals(320, ok.getIntExtra("KEY_DOWNLOAD_ID", -1));
        for (int page = 1; page <= 6; page++) {
            assertTrue("page " + page, FileTool.getJpgFilePathHD(320, page).exists());
        }
    }

    @Test
    public void aPaidBookOpensItsTrialPagesOnlyAndItsKeyIsRefusedUntilTheUserOwnsIt() throws Exception {
        server = Books.start();
        Activity main = Ui.launch();
        BookActivity reader = Ui.follow(Books.clickBookInStore(main, "三只小猪"), BookActivity.class);

        ViewerBookState state = (ViewerBookState) reader.getIntent().getSerializableExtra("KEY_PDF_STATE_DATA");
        assertTrue(state.shidu);
        assertEquals(2, state.pageCounts);
        assertTrue(FileTool.getJpgFilePathHD(322, 2).exists());
        assertFalse(FileTool.getJpgFilePathHD(322, 3).exists());

        // 整本书的钥匙：下载线程取 getAuthKey 的方式
        BookInfo info = ViewerDAO.getInstance().getBookInfoById(ViewerDBM.getInstance().openDatabase(), 322);
        ViewerDBM.getInstance().closeDatabase();
        assertThrows(IOException.class, () -> readAuthKey(info));
        int user = VVPApplication.instance.member.id;
        server.store().grant(user, 1, 322);
        readAuthKey(info);
        assertTrue(FileTool.getLocalFileByUrl(322, info.bookBigAuthUrl).length() > 0);
    }

    private static void readAuthKey(BookInfo info) throws Exception {
        RequestFuture<String> future = RequestFuture.newFuture();
        HashMap<String, String> params = RequestParamWorker.getAuthKeyParamKing(322, "b322", "c901bravano");
        VVPApplication.instance.addRequest(new VVPRequestString(Request.Method.POST, Const.getApiUrl() + "/data/getAuthKey",
                future, future, params));
        // Volley 在主线程上交付应答
        Ui.idleUntil("the key", future::isDone);
        String body = future.get();
        try {
            FileHandler.handleReadAuthInfo(ViewerDBM.getInstance().openDatabase(), body, params, info);
        } finally {
            ViewerDBM.getInstance().closeDatabase();
        }
    }
}
