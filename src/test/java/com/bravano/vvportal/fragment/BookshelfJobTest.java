package com.bravano.vvportal.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.bravano.stub.server.StubApiServer;
import com.bravano.vvportal.R;
import com.bravano.vvportal.Ui;
import com.bravano.vvportal.download.Books;
import com.bravano.vvportal.loading.ViewerLoadingActivity;
import com.bravano.vvportal.network.StubApi;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.util.FileTool;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * 书架：读过（下载了）的书在书架上，从书架打开、删除，设置里清除缓存
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BookshelfJobTest {
    private StubApiServer server;

    @After
    public void tearDown() {
        Ui.close();
        Books.stop(server);
    }

    @Test
    public void booksReadShowOnTheShelfOpenFromItAreDeletedAndTheCacheIsCleared() throws Exception {
        server = Books.start();
        Activity main = Ui.launch();
        StubApi.Broadcasts done = new StubApi.Broadcasts("download_ok", "download_error");
        BookActivity reader = Ui.follow(Books.clickBookInStore(main, "龟兔赛跑"), BookActivity.class);
        assertEquals("download_ok", done.await().getAction());
        reader.onBackPressed();

        Ui.click(main.findViewById(R.id.btn_bookshelf));
        View shelf = main.findViewById(R.id.rv_book_shelf);
        TextView name = awaitIn(shelf, "龟兔赛跑");
        View item = (View) name.getParent();

        Books.tap(item);
        Ui.follow(Ui.follow(main, ViewerLoadingActivity.class), BookActivity.class).onBackPressed();
        // 退出阅读器后书架刷新，显示读到的位置
        awaitIn(shelf, "已读33%");

        // 设置里清除缓存：下载的书删掉，书还在书架上
        Ui.click(main.findViewById(R.id.btn_personal));
        Books.tap(Ui.awaitText(main, "设置"));
        Ui.idleUntil("the settings", () -> main.findViewById(R.id.btn_setting_cache) != null);
        assertTrue(FileTool.getJpgFilePathHD(321, 1).exists());
        StubApi.Broadcasts cleared = new StubApi.Broadcasts("clear_cache_success");
        Books.tap(main.findViewById(R.id.btn_setting_cache));
        cleared.await();
        assertFalse(FileTool.getJpgFilePathHD(321, 1).exists());
        main.onBackPressed();

        // 长按删除
        Ui.click(main.findViewById(R.id.btn_bookshelf));
        Books.pause(1500);
        item = (View) awaitIn(shelf, "龟兔赛跑").getParent();
        item.performLongClick();
        Books.tap(item.findViewById(R.id.btn_bs_delete));
        Ui.idleUntil("the book to leave the shelf", () -> Ui.findText(shelf, "龟兔赛跑") == null);
    }

    private static TextView awaitIn(View root, String text) {
        TextView[] found = new TextView[1];
        Ui.idleUntil("\"" + text + "\" on the shelf", () -> (found[0] = Ui.findText(root, text)) != null);
        return found[0];
    }
}
