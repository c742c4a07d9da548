/*
 * Runs the whole app against a stub server through the Ui, Books and AccountUi helpers to check
 * the bookshelf end to end. The first test reads a store book, finds it on the shelf, reopens it,
 * clears the cache in settings and deletes it by long press. The second logs in and buys a series
 * with granted coins. It opens one of the series' books from the series dialog, then logs out and
 * checks that the series leaves the shelf. Each test starts its own server into the field that
 * tearDown stops.
 */
package com.bravano.vvportal.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravano.stub.server.StubApiServer;
import com.bravano.stub.server.StubPay;
import com.bravano.vvportal.R;
import com.bravano.vvportal.Ui;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.download.Books;
import com.bravano.vvportal.loading.ViewerLoadingActivity;
import com.bravano.vvportal.login.AccountUi;
import com.bravano.vvportal.network.StubApi;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.util.FileTool;

import java.util.ArrayList;
import java.util.List;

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
    /**
     * Kept in a field so tearDown can stop the server after a test that fails partway through.
     */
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
        // This is set up before the click that starts the download it waits for.
        StubApi.Broadcasts done = new StubApi.Broadcasts("download_ok", "download_error");
        BookActivity reader = Ui.follow(Books.clickBookInStore(main, "龟兔赛跑"), BookActivity.class);
        // await() returns whichever of the two actions arrives, so a failed download fails here
        // with "download_error" shown.
        assertEquals("download_ok", done.await().getAction());
        reader.onBackPressed();

        Ui.click(main.findViewById(R.id.btn_bookshelf));
        View shelf = main.findViewById(R.id.rv_book_shelf);
        TextView name = awaitIn(shelf, "龟兔赛跑");
        // The title's parent is the shelf item that is then tapped.
        View item = (View) name.getParent();

        Books.tap(item);
        // Opening from the shelf goes through ViewerLoadingActivity before BookActivity.
        Ui.follow(Ui.follow(main, ViewerLoadingActivity.class), BookActivity.class).onBackPressed();
        // 退出阅读器后书架刷新，显示读到的位置
        awaitIn(shelf, "已读33%");

        // 设置里清除缓存：下载的书删掉，书还在书架上
        Ui.click(main.findViewById(R.id.btn_personal));
        Books.tap(Ui.awaitText(main, "设置"));
        Ui.idleUntil("the settings", () -> main.findViewById(R.id.btn_setting_cache) != null);
        // Checks that the file exists before the clear, so the assertFalse below shows that the
        // clear removed it.
        assertTrue(FileTool.getJpgFilePathHD(321, 1).exists());
        StubApi.Broadcasts cleared = new StubApi.Broadcasts("clear_cache_success");
        Books.tap(main.findViewById(R.id.btn_setting_cache));
        cleared.await();
        assertFalse(FileTool.getJpgFilePathHD(321, 1).exists());
        main.onBackPressed();

        // 长按删除
        Ui.click(main.findViewById(R.id.btn_bookshelf));
        Books.pause(1500);
        // The item is looked up again rather than reusing the view found before the settings round
        // trip.
        item = (View) awaitIn(shelf, "龟兔赛跑").getParent();
        item.performLongClick();
        Books.tap(item.findViewById(R.id.btn_bs_delete));
        // Passes once no view on the shelf shows the title.
        Ui.idleUntil("the book to leave the shelf", () -> Ui.findText(shelf, "龟兔赛跑") == null);
    }

    @Test
    public void aSeriesBoughtWithCoinsShowsGroupedOnTheShelfAndItsBookOpens() throws Exception {
        server = Books.start();
        Activity main = Ui.launch();
        View screen = main.getWindow().getDecorView();
        AccountUi.clickText(screen, "我的");
        AccountUi.logIn(main, "13900000001", "123456");
        // The shelf step later expects a balance of 0, so the purchase must spend exactly these 18
        // coins.
        server.area(StubPay.class).grantCoins(VVPApplication.instance.member.id, 18);

        // 推荐页“精选系列”的第三个系列是卖的系列：点它就是购买
        Ui.click(main.findViewById(R.id.btn_recommend));
        List<View> series = new ArrayList<>();
        Ui.idleUntil("the series grid", () -> {
            // The list is cleared on each poll, so a grid that is still filling is counted from
            // scratch every time.
            series.clear();
            collect(main.findViewById(R.id.rv_recommend), R.id.iv_normal_banner, series);
            // Only shown banners count (see collect), and the wait ends at exactly three.
            return series.size() == 3;
        });
        Ui.click(series.get(2));
        View pay = AccountUi.dialog(main, "FRAG_PAY");
        AccountUi.awaitText(pay, "绘本精选");
        AccountUi.clickText(pay, "立即购买");
        StubApi.Broadcasts done = new StubApi.Broadcasts("download_ok", "download_error");

        Ui.click(main.findViewById(R.id.btn_bookshelf));
        View shelf = main.findViewById(R.id.rv_book_shelf);
        // 余额付了全款；书架上是系列，它的书收在系列里
        Books.tap(awaitIn(shelf, "绘本精选"));
        assertEquals(0, server.area(StubPay.class).balance(VVPApplication.instance.member.id), 0);
        // The book does not appear directly on the shelf, only inside the series dialog opened by
        // the tap above.
        assertNull(Ui.findText(shelf, "逃家小兔"));
        View group = AccountUi.dialog(main, "FRAG_BS_SERIES_DIALOG");
        Books.tap(awaitIn(group, "逃家小兔"));
        BookActivity reader = Ui.follow(Ui.follow(main, ViewerLoadingActivity.class), BookActivity.class);
        assertEquals("download_ok", done.await().getAction());
        reader.onBackPressed();

        // 退出登录后书架是游客的：账号买的系列不在上面
        Ui.click(main.findViewById(R.id.btn_personal));
        AccountUi.logOut(main);
        Ui.click(main.findViewById(R.id.btn_bookshelf));
        Ui.idleUntil("the series to leave the shelf", () -> Ui.findText(shelf, "绘本精选") == null);
    }

    /**
     * A depth-first walk that also checks root itself and adds only views that are currently
     * shown, in tree order.
     */
    private static void collect(View root, int id, List<View> found) {
        if (root.getId() == id && root.isShown()) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) collect(((ViewGroup) root).getChildAt(i), id, found);
        }
    }

    private static TextView awaitIn(View root, String text) {
        // A one-element array, because the lambda cannot assign to a local variable.
        TextView[] found = new TextView[1];
        Ui.idleUntil("\"" + text + "\" on the shelf", () -> (found[0] = Ui.findText(root, text)) != null);
        return found[0];
    }
}
