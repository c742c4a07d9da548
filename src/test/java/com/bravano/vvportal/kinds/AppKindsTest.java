/*
 * Robolectric UI tests that start the stub server from a per-kind data file next to the default
 * store, launch the app and check what each app type shows. Helpers find a book's list item by its
 * title text, climb three parents to the item view, and read its cover or action button. Set,
 * single and package apps open BookSetActivity, while the light store opens BookStoreActivity.
 * tearDown closes the UI and stops whichever server the test started.
 */
package com.bravano.vvportal.kinds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bravano.stub.server.StubApiServer;
import com.bravano.vvportal.R;
import com.bravano.vvportal.Ui;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.activity.BookSetActivity;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.download.Books;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.loading.ViewerLoadingActivity;
import com.bravano.vvportal.login.AccountUi;
import com.bravano.vvportal.network.StubApi;
import com.bravano.vvportal.pdf.BookActivity;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * 服务器给的应用类型：书套、单本、套装应用进入 BookSetActivity，显示服务器给的书，菜单切换“我的”；轻书城没有“发现”页
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppKindsTest {

    private StubApiServer server;

    @After
    public void tearDown() {
        Ui.close();
        Books.stop(server);
    }

    /**
     * Starts the server from the given file and idles until the big-cover pager's adapter reports
     * exactly 3 pages, so callers get a loaded set.
     */
    private BookSetActivity launch(String dataFile) throws Exception {
        server = StubApi.start(new File(StubApiServer.DEFAULT_STORE.getParentFile(), dataFile));
        BookSetActivity main = (BookSetActivity) Ui.launch();
        Ui.idleUntil("the set's books", () -> {
            ViewPager vp = main.findViewById(R.id.vp_book_set_big_cover);
            return vp != null && vp.getAdapter() != null && vp.getAdapter().getCount() == 3;
        });
        return main;
    }

    /**
     * Reads the Book kept as a tag on the big cover view; a missing tag throws
     * NullPointerException.
     */
    private static String shownBook(BookSetActivity main) {
        View cover = main.findViewById(R.id.iv_big_cover);
        return ((Book) cover.getTag(R.id.book_set_goods_obj)).name;
    }

    @Test
    public void setAppShowsItsBooksAndThePersonalPageFromTheMenu() throws Exception {
        server = StubApi.start(new File(StubApiServer.DEFAULT_STORE.getParentFile(), "set.json"));
        BookSetActivity main = (BookSetActivity) Ui.launch();
        // Waits until the set's list shows this title, which also shows the server's books were
        // loaded.
        cover(main, "唐诗·春");
        assertNotNull(Ui.findText(main.getWindow().getDecorView(), "唐诗书套"));

        // Opens the menu dialog, then taps its personal entry; Tap waits until that dialog button
        // is shown.
        Tap.click(main.findViewById(R.id.btn_book_set_menu));
        Tap.click(Tap.inDialog(main, "FRAG_BOOK_SET_MENU", R.id.btn_book_set_menu_personal));
        Ui.awaitText(main, "点击登录");
        Ui.awaitText(main, "已购内容");

        Tap.click(main.findViewById(R.id.btn_book_set_menu));
        Tap.click(Tap.inDialog(main, "FRAG_BOOK_SET_MENU", R.id.btn_book_set_menu_primary));
        // Back on the primary page, the login prompt is gone from the view tree and the primary
        // list is visible again.
        assertNull(Ui.findText(main.getWindow().getDecorView(), "点击登录"));
        assertTrue(main.findViewById(R.id.rv_book_set_primary).isShown());
    }

    @Test
    public void setAppAsksAGuestToLogInForALoginFreeBookWhichThenOpens() throws Exception {
        // Started with Books.start here rather than StubApi.start; tearDown stops it with
        // Books.stop.
        server = Books.start(new File(StubApiServer.DEFAULT_STORE.getParentFile(), "set.json"));
        BookSetActivity main = (BookSetActivity) Ui.launch();
        ImageView cover = cover(main, "唐诗·夏");
        // 封面排好了大小，取到替身给的封面图（浅灰）
        Ui.idleUntil("the cover image", () -> cover.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cover.getDrawable()).getBitmap().getPixel(0, 0) == Color.LTGRAY);
        // 书单一页两行：第二行的封面整个在屏幕上
        assertWhollyShown(cover);
        // 只以图片示意的操作按钮写着它的字
        assertEquals("登录", actionWord(main, "唐诗·夏"));
        // As a guest, tapping a login-free book opens the login UI first, and no activity may be
        // started yet.
        Tap.click(cover);
        View login = AccountUi.login(main);
        assertNull(shadowOf(main).peekNextStartedActivity());
        AccountUi.clickIcon(login, "账号登录");
        AccountUi.type(login, R.id.et_login_account, "13900000001");
        AccountUi.type(login, R.id.et_login_password, "123456");
        AccountUi.click(login, R.id.btn_login_login);
        // Waits until the member is no longer a guest, which follows the server accepting the
        // login.
        Ui.idleUntil("login", () -> !VVPApplication.instance.member.isGuest());

        // 登录后书套重新载入：停一会儿再找封面
        Books.pause(600);
        // The cover is searched for again because the list reloads after login, so the earlier
        // view may be gone.
        Ui.click(cover(main, "唐诗·夏"));
        assertEquals("阅读", actionWord(main, "唐诗·夏"));
        // Opening the book passes through ViewerLoadingActivity before reaching BookActivity.
        Ui.follow(Ui.follow(main, ViewerLoadingActivity.class), BookActivity.class);
    }

    // 书套首页图书列表里这本书的操作按钮上写的字
    private static String actionWord(BookSetActivity main, String name) {
        // Climbs three parents from the title text to the list item, the same path cover uses.
        View text = Ui.findText(main.findViewById(R.id.rv_book_set_primary), name);
        // String.valueOf turns a missing content description into "null", which fails the equality
        // check instead of throwing.
        return String.valueOf(((View) text.getParent().getParent().getParent()).findViewById(R.id.btn_img_list_action).getContentDescription());
    }

    // 书套首页图书列表里这本书的封面
    private static ImageView cover(BookSetActivity main, String name) {
        // A one-slot array lets the lambda hand its result out, since lambdas can only capture
        // effectively final locals.
        ImageView[] found = new ImageView[1];
        Ui.idleUntil(name + "'s cover", () -> {
            View text = Ui.findText(main.findViewById(R.id.rv_book_set_primary), name);
            // While the title is not yet in the list, found stays null and the wait goes on.
            found[0] = text == null ? null : ((View) text.getParent().getParent().getParent()).findViewById(R.id.iv_img_list);
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void singleAppShowsItsBooksWithoutTheChannelTitle() throws Exception {
        BookSetActivity main = launch("single.json");
        assertEquals("唐诗·春", shownBook(main));
        // The single app shows the blurred mask while the channel title bar stays hidden.
        assertTrue(main.findViewById(R.id.iv_book_set_blur_mask).isShown());
        assertFalse(main.findViewById(R.id.ctb_big_cover).isShown());
    }

    @Test
    public void packageAppSwitchesFromItsCoverToItsContents() throws Exception {
        server = StubApi.start(new File(StubApiServer.DEFAULT_STORE.getParentFile(), "package.json"));
        BookSetActivity main = (BookSetActivity) Ui.launch();
        // The package cover view exists only once the package page is built, so the wait checks
        // for its presence.
        Ui.idleUntil("the package cover", () -> main.findViewById(R.id.iv_book_package_cover) != null);

        // Switches to the contents tab; its cover tab label then appears.
        Tap.clickText(main, "目录");
        Ui.awaitText(main, "封面");
        // 目录一页两行：第二行的唐诗·秋，封面和书名整个在屏幕上
        View name = Ui.awaitText(main, "唐诗·秋");
        assertWhollyShown(name);
        assertWhollyShown(((View) name.getParent()).findViewById(R.id.iv_package_content));
    }

    /**
     * Fails when the view is clipped: getGlobalVisibleRect is false if no part is visible, and the
     * visible size must equal the full size, e.g. a 200x300 view cut to 200x120 compares "200x300"
     * with "200x120".
     */
    private static void assertWhollyShown(View view) {
        Rect shown = new Rect();
        assertTrue(view.getGlobalVisibleRect(shown));
        assertEquals(view.getWidth() + "x" + view.getHeight(), shown.width() + "x" + shown.height());
    }

    @Test
    public void lightStoreHasNoDiscoverPage() throws Exception {
        server = StubApi.start(new File(StubApiServer.DEFAULT_STORE.getParentFile(), "light.json"));
        Activity main = Ui.launch();
        // The light store type opens the store activity rather than the book set one.
        assertEquals(BookStoreActivity.class, main.getClass());
        assertEquals(5, VVPApplication.instance.appInfo.appType);
        // Waits for the recommend list's first rows before checking the discover button.
        Ui.idleUntil("the store's first page", () -> ((RecyclerView) main.findViewById(R.id.rv_recommend)).getChildCount() > 0);
        assertFalse(main.findViewById(R.id.btn_discover).isShown());

        Tap.click(main.findViewById(R.id.btn_bookshelf));
        // The bookshelf button moves the store pager to page index 1.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_store)).getCurrentItem());
    }
}
