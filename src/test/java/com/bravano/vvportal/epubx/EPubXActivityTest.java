/*
 * Drives the EPUB reader end to end under Robolectric against a stub API server, with page-script
 * answers supplied by the PageScripts shadow. Each test launches the app, opens a book from the
 * store through the loading activity, and then taps the page web view, toolbar buttons and menu
 * dialogs. PageScripts records every script call in its static `called` list, and `run()` flushes
 * pending scripts after a page change. The helpers find the current chapter's page fragment from
 * the pager position and read the reader state from that fragment's arguments. Setup starts
 * PageScripts, the server and the app in that order, and teardown closes the UI before stopping
 * the server.
 */
package com.bravano.vvportal.epubx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bravano.stub.server.StubApiServer;
import com.bravano.stub.server.StubEpub;
import com.bravano.vvportal.R;
import com.bravano.vvportal.Ui;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dao.viewer.ViewerDAO;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.download.Books;
import com.bravano.vvportal.epubx.activity.EPubXActivity;
import com.bravano.vvportal.epubx.activity.fragment.EPubXPageFragment;
import com.bravano.vvportal.epubx.activity.variables.ViewerEPubState;
import com.bravano.vvportal.epubx.util.DensityUtil;
import com.bravano.vvportal.loading.ViewerLoadingActivity;
import com.bravano.vvportal.login.AccountUi;
import com.bravano.vvportal.util.FileTool;
import com.bravano.vvportal.util.UITool;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * EPUB 阅读器：从启动器到书城“发现”页上的 EPUB 书，详情页点“阅读”，加载页从替身下载 EPUB 包后打开阅读器；
 * 翻页翻章、目录、字体页、书签与笔记（登录用户的笔记与服务器同步）、书内搜索；会员免费书游客只能试读。
 * 页面脚本的回答由 PageScripts 按 epubStyle.js / epubxNote.js 的约定给出
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = PageScripts.class)
public class EPubXActivityTest {
    /**
     * The store id of the book that openFromStore opens; the stub server's notes are looked up by
     * it together with the logged-in user's id.
     */
    private static final int BOOK_ID = 330;

    private StubApiServer server;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        // PageScripts keeps its recorded calls in static fields that outlive a test, so forget
        // runs before anything else; otherwise an earlier test's calls could satisfy a later
        // `called.contains` check.
        PageScripts.forget();
        server = Books.start();
        main = Ui.launch();
    }

    @After
    public void tearDown() {
        // The reverse of setUp: the app's screens are closed first and the stub server is stopped
        // last.
        Ui.close();
        Books.stop(server);
    }

    @Test
    public void opensAtTheFirstChapterTurnsPagesAndChaptersAndFollowsTheContents() throws Exception {
        EPubXActivity reader = openFromStore();
        // The counter runs over the whole book: chapter 1 holds pages 1 and 2, chapter 2 page 3
        // and chapter 3 page 4, which is what the later turns and the contents jump check.
        assertEquals("第一章 种子", pageText(reader, R.id.tv_epubx_page_title));
        assertEquals("1/4", pageText(reader, R.id.tv_epubx_page_num));
        // 书页从本地文件载入：页面脚本不能访问别的来源
        assertFalse(((WebView) webView(reader)).getSettings().getAllowUniversalAccessFromFileURLs());

        // A tap at 0.9 of the page width lands in the right third and turns to page 2 inside
        // chapter 1, so the counter changes without flushing page scripts.
        tap(reader, 0.9f);
        assertEquals("2/4", pageText(reader, R.id.tv_epubx_page_num));
        // This tap goes past chapter 1's last page, so the pager moves to item 1 and the new
        // chapter's scripts must run before its title and counter are read.
        tap(reader, 0.9f);
        PageScripts.run();
        assertEquals(1, pager(reader).getCurrentItem());
        assertEquals("第二章 发芽", pageText(reader, R.id.tv_epubx_page_title));
        assertEquals("3/4", pageText(reader, R.id.tv_epubx_page_num));
        // A left-third tap from page 3 goes back across the chapter boundary to pager item 0.
        tap(reader, 0.1f);
        PageScripts.run();
        assertEquals(0, pager(reader).getCurrentItem());

        // 目录
        tool(reader, R.id.btn_footer_menu);
        Ui.click(dialogText(reader, "  第三章 开花"));  // 一级目录前空两格
        PageScripts.run();
        // Pager items are 0-based, so item 2 is chapter 3, whose first page is 4/4.
        assertEquals(2, pager(reader).getCurrentItem());
        assertEquals("4/4", pageText(reader, R.id.tv_epubx_page_num));
    }

    @Test
    public void fontPageSetsSizeLineHeightColourAndBrightnessAndUsesADownloadedFontOfTheServersList() throws Exception {
        EPubXActivity reader = openFromStore();
        tool(reader, R.id.btn_footer_font_setting);
        // press clears the click-interval guard first; one zoom-in step must produce a size-20
        // call to the page script.
        press(reader.findViewById(R.id.tv_font_zoom_in));
        assertTrue(PageScripts.called.contains("setFontSize('20')"));
        press(reader.findViewById(R.id.font_line_space_loose));
        // 宽松行距：段距 19 + (20 - 14) / 2 * 2.5 像素
        assertTrue(PageScripts.called.contains("setParagraphHeight('26.5')"));
        // The loose spacing stores its factor 2.5 in the page state, the same factor used in the
        // paragraph-height value above.
        assertEquals(2.5f, stateOf(reader).fontLineHeight, 0);
        // One colour preset sets both the font colour sent to the page and the page background
        // kept in state.
        press(reader.findViewById(R.id.color_b));
        assertTrue(PageScripts.called.contains("changeFontColor('#333333')"));
        assertEquals("#f1ece1", stateOf(reader).pageColor);
        // 拖动亮度条：页面的亮度跟着变，记为阅读器自己的亮度
        SeekBar brightness = reader.findViewById(R.id.brightness_seek_bar);
        brightness.setProgress(51);
        // setProgress does not call onStopTrackingTouch, so the test calls the listener itself to
        // apply the new brightness to the window.
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        assertEquals(0.2f, reader.getWindow().getAttributes().screenBrightness, 0.01f);
        assertEquals(2, stateOf(reader).pageBrightnessMode);

        press(reader.findViewById(R.id.tv_font_more));
        // The more-fonts page lists the fonts from the server's list; waiting for all three makes
        // sure the list has loaded before the row is used.
        TextView kai = Ui.awaitText(reader, "楷体");
        Ui.awaitText(reader, "幼圆");
        Ui.awaitText(reader, "宋体");
        // The font's row holds its action text, which reads "下载" before the download and "使用" once
        // the file is stored.
        View row = (View) kai.getParent();
        Ui.click(Ui.findText(row, "下载"));
        Ui.idleUntil("the font to download", () -> Ui.findText(row, "使用") != null);
        // The downloaded file is stored under a path keyed by the font URL's file name, so a
        // non-empty file there proves the download finished.
        assertTrue(FileTool.getEpubFontFileByUrl("SIMKAI.woff2").length() > 0);
        Ui.click(Ui.findText(row, "使用"));
        Ui.awaitText(reader, "使用中");
        assertTrue(PageScripts.called.contains("setFontFamily('epubx_simkai')"));
        // The state keeps the font's file name, while the page script receives a family name.
        assertEquals("SIMKAI.woff2", stateOf(reader).fontFamily);
    }

    @Test
    public void bookmarksAndNotesAreAddedListedAndDeletedAndALoggedInUsersNotesComeBackFromTheServer() throws Exception {
        View screen = main.getWindow().getDecorView();
        // The test logs in before opening the book so the notes are tied to a member id and are
        // synced to the server.
        AccountUi.clickText(screen, "我的");
        AccountUi.logIn(main, "13900000001", "123456");
        int userId = VVPApplication.instance.member.id;
        EPubXActivity reader = openFromStore();

        // 第一章第 2 页加书签
        tap(reader, 0.9f);
        tool(reader, R.id.btn_book_mark);
        // The bookmark goes on page 2 of chapter 1, which the reopened reader returns to later.
        assertEquals(1, stateOf(reader).epubBookmarks.size());

        // 选中文字后点“笔记”：epubxNote.js 标出文字并报告笔记的位置
        Object js = shadowOf((WebView) webView(reader)).getJavascriptInterface("JSInterface");
        Method onLineOrNote = js.getClass().getDeclaredMethod("onLineOrNote", String.class, String.class, String.class,
                String.class, String.class, String.class, String.class, String.class, String.class);
        onLineOrNote.setAccessible(true);
        onLineOrNote.invoke(js, "", "一粒种子", "#epubx_note_0", "", "", "7", "11", "2", "#b9d6f6");
        // The note dialog opens asynchronously, so the test waits until the latest shown dialog is
        // an AlertDialog.
        Ui.idleUntil("the note dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) findEdit(dialog.getWindow().getDecorView())).setText("从妈妈身边出发");
        Ui.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(PageScripts.called.contains("addNotesStyle('#epubx_note_0')"));

        // 退出时笔记同步到服务器
        tool(reader, R.id.btn_quit);
        // Quitting uploads the notes asynchronously; the stub holds nothing for this user and book
        // until the upload arrives.
        Ui.idleUntil("the notes to reach the server", () -> server.area(StubEpub.class).notes(userId, BOOK_ID) != null);
        // Chapter 1's notes are read from index 1 of the stored array, and each note carries the
        // selected text in txt and the typed text in node.
        JSONArray chapter1 = server.area(StubEpub.class).notes(userId, BOOK_ID).getJSONArray(1);
        assertEquals("一粒种子", chapter1.getJSONObject(0).getString("txt"));
        assertEquals("从妈妈身边出发", chapter1.getJSONObject(0).getString("node"));

        // 本机没有笔记时（如换了设备）再打开：笔记从服务器取回，书签在本机
        File local = FileTool.getBookNoteDirFileByFileName(BOOK_ID, "epubx_note.json");
        // The local note file is written asynchronously; deleting it before it exists would make
        // the delete assertion fail.
        Ui.idleUntil("the local notes", () -> local.length() > 0);
        assertTrue(local.delete());
        reader = read();
        // With no local notes, a JSON note list holding noteStartPos 7 reaching initPageNote can
        // only have come from the server.
        Ui.idleUntil("the synced notes", () -> PageScripts.called.stream()
                .anyMatch(s -> s.startsWith("initPageNote('[{") && s.contains("\"noteStartPos\":7")));

        // 书签页：点书签回到它的那一页；笔记页：删除笔记
        tap(reader, 0.1f);
        // The reader reopens on page 2, where the bookmark was added, so a left tap lands on 1/4.
        assertEquals("1/4", pageText(reader, R.id.tv_epubx_page_num));
        tool(reader, R.id.btn_footer_menu);
        Ui.click(dialogText(reader, "书签"));
        // 书签列出它那一页的摘要
        Ui.click(dialogText(reader, R.id.rv_menu_bookmark, stateOf(reader).epubBookmarks.get(0).text));
        PageScripts.run();
        assertEquals("2/4", pageText(reader, R.id.tv_epubx_page_num));
        tool(reader, R.id.btn_footer_menu);
        Ui.click(dialogText(reader, "笔记"));
        Ui.click(dialogText(reader, R.id.rv_menu_note, "一粒种子"));
        Ui.click(dialogText(reader, "删除笔记"));
        // Deleting the note removes its highlight through the page script using the same note id
        // it was created with.
        assertTrue(PageScripts.called.contains("deleteNotesStyle('#epubx_note_0')"));
        // 在书签页上再点书签按钮：删除书签
        tool(reader, R.id.btn_book_mark);
        assertTrue(stateOf(reader).epubBookmarks.isEmpty());

        tool(reader, R.id.btn_quit);
        // The second quit syncs the deletion, leaving chapter 1's array on the server empty.
        Ui.idleUntil("the deletion to reach the server",
                () -> server.area(StubEpub.class).notes(userId, BOOK_ID).optJSONArray(1).length() == 0);
    }

    @Test
    public void searchFindsAWordInTwoChaptersAndJumpsToItAndTellsWhenNothingIsFound() throws Exception {
        EPubXActivity reader = openFromStore();
        tool(reader, R.id.btn_search);
        EditText input = reader.findViewById(R.id.et_epubx_search);
        input.setText("阳光");
        press(reader.findViewById(R.id.btn_epubx_search));
        // The results list the titles of chapters containing the word; chapter 1 and chapter 3
        // both appear.
        Ui.awaitText(reader, "第一章 种子");
        Ui.click(Ui.awaitText(reader, "第三章 开花"));
        PageScripts.run();
        // Choosing the chapter 3 result moves the pager to item 2, and the first match is focused
        // through its find0 anchor.
        assertEquals(2, pager(reader).getCurrentItem());
        assertTrue(PageScripts.called.contains("addAltFocus('#find0')"));

        tool(reader, R.id.btn_search);
        input.setText("月亮");
        press(reader.findViewById(R.id.btn_epubx_search));
        // A word found in no chapter shows a not-found message naming that word.
        Ui.awaitText(reader, "很抱歉没有找到\"月亮\"相关的内容");
    }

    @Test
    public void aGuestReadsTheTrialChapterOfAMemberFreeBookAndAfterLoggingInTheWholeBook() throws Exception {
        // A guest opens the book through the series banner; the series list loads asynchronously,
        // so the test waits for the title.
        Ui.click(Ui.awaitText(main, "精选系列").getRootView().findViewById(R.id.iv_normal_banner));
        RecyclerView books = main.findViewById(R.id.rv_series_detail);
        Ui.idleUntil("the series' books", () -> Ui.findText(books, "安徒生童话") != null);
        Ui.click(Ui.findText(books, "安徒生童话"));
        Ui.clickText(main, "试读");
        EPubXActivity reader = openReader(Ui.follow(main, ViewerLoadingActivity.class));
        assertEquals("丑小鸭", pageText(reader, R.id.tv_epubx_page_title));
        // 试读只有第一章：下一页是试读结束页，游客拿不到整本书的文件名
        tap(reader, 0.9f);
        PageScripts.run();
        Ui.awaitText(reader, "试读结束，登录后可继续阅读");
        // The book info is read from the local viewer database between an open and a close, and a
        // URL ending in "/" has no file name.
        ViewerDBMP db = ViewerDBM.getInstance().openDatabase();
        String whole = ViewerDAO.getInstance().getBookInfoById(db, 302).bookBigPdfUrl;
        ViewerDBM.getInstance().closeDatabase();
        assertTrue(whole, whole.endsWith("/"));

        // 在试读结束页登录：阅读器退出，书城页以完整版重新打开
        Ui.clickText(reader, "登录");
        View login = AccountUi.login(reader);
        AccountUi.clickIcon(login, "账号登录");
        AccountUi.type(login, R.id.et_login_account, "13900000001");
        AccountUi.type(login, R.id.et_login_password, "123456");
        AccountUi.click(login, R.id.btn_login_login);
        // Logging in on the trial-end page finishes the reader instead of continuing in it.
        Ui.idleUntil("the reader to quit", reader::isFinishing);
        Ui.backTo(main);
        // The details page reopens the book through a new loading activity, now with the full
        // file.
        reader = openReader(Ui.follow(main, ViewerLoadingActivity.class));
        assertEquals("丑小鸭", pageText(reader, R.id.tv_epubx_page_title));
        // The full book's pager holds three chapters, while the trial held only the first.
        assertEquals(3, pager(reader).getAdapter().getCount());
    }

    //------  打开阅读器  ------//

    // 书城“发现”页上的书，详情页点“阅读”：加载页下载 EPUB，打开阅读器
    private EPubXActivity openFromStore() {
        // Books.clickBookInStore returns the loading activity, which openReader follows to the
        // reader.
        return openReader(Books.clickBookInStore(main, "一粒种子的旅行"));
    }

    // 退出阅读器后回到的详情页上再点“阅读”
    private EPubXActivity read() {
        // After the reader quits, the book's details page is on top of the main activity, so its
        // read button is found there.
        Ui.clickText(main, "阅读");
        return openReader(Ui.follow(main, ViewerLoadingActivity.class));
    }

    private static EPubXActivity openReader(ViewerLoadingActivity loading) {
        EPubXActivity reader = Ui.follow(loading, EPubXActivity.class);
        // PageScripts gets the compute view's layout width in dp before the first scripts run, so
        // the page scripts' answers use the reader's page width.
        PageScripts.pageWidth = DensityUtil.px2dip(reader, reader.getComputeView().getLayoutParams().width);
        PageScripts.run();
        return reader;
    }

    //------  页面  ------//

    private static ViewPager pager(EPubXActivity reader) {
        return reader.findViewById(R.id.vp_epubx);
    }

    private static EPubXPageFragment currentPage(EPubXActivity reader) {
        // Pager items are 0-based and the fragments' chapterNum is 1-based: item 2 matches the
        // fragment with chapterNum 3.
        int chapter = pager(reader).getCurrentItem() + 1;
        for (Fragment f : reader.getSupportFragmentManager().getFragments()) {
            if (f instanceof EPubXPageFragment && f.getArguments().getInt("chapterNum") == chapter) return (EPubXPageFragment) f;
        }
        // Reached when the pager's chapter has no fragment in the manager, for example before it
        // is created.
        throw new AssertionError("no page for chapter " + chapter);
    }

    private static ViewerEPubState stateOf(EPubXActivity reader) {
        // The reader state is read from the current page fragment's arguments under the key
        // epubState.
        return (ViewerEPubState) currentPage(reader).getArguments().getSerializable("epubState");
    }

    private static String pageText(EPubXActivity reader, int id) {
        return ((TextView) currentPage(reader).getView().findViewById(id)).getText().toString();
    }

    private static View webView(EPubXActivity reader) {
        ViewGroup web = currentPage(reader).getView().findViewById(R.id.fl_epubx_page_web);
        // The page's web view is the first child of its frame.
        return web.getChildAt(0);
    }

    // 点阅读页：左三分之一上一页，右三分之一下一页，中间显示工具条
    private static void tap(EPubXActivity reader, float where) {
        View web = webView(reader);
        // x is a fraction of the page width kept in state: 0.1 lands in the left third, 0.5 in the
        // middle and 0.9 in the right third; y is fixed at 100.
        float x = stateOf(reader).epubPageWidth * where;
        long now = SystemClock.uptimeMillis();
        web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 100, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 100, 0));
        // Idling 400 ms of looper time lets work that the tap posts with a delay run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    // 工具条上的按钮：工具条没有显示时先点页面中间
    private static void tool(EPubXActivity reader, int id) throws ReflectiveOperationException {
        // isShown is false while the toolbar is hidden, so a tap in the middle of the page shows
        // it first.
        if (!reader.findViewById(id).isShown()) tap(reader, 0.5f);
        press(reader.findViewById(id));
    }

    // 工具条的按钮不理会 0.8 秒（真实时间）内的连续点击：像隔了一会儿再点的用户
    private static void press(View button) throws ReflectiveOperationException {
        // Setting the static last click time to 1 ms makes the time since the last click far
        // longer than 0.8 s, so the click is not ignored.
        Field lastClick = UITool.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, 1L);
        Ui.click(button);
    }

    // 菜单（对话框）里的文字
    private static TextView dialogText(EPubXActivity reader, String text) {
        return dialogText(reader, View.NO_ID, text);
    }

    // 菜单（对话框）里某个列表（id，NO_ID 为整个对话框）中的文字：菜单的几页并排着，都算看得见
    private static TextView dialogText(EPubXActivity reader, int id, String text) {
        // A one-element array lets the polling lambda hand out the view it found.
        TextView[] found = new TextView[1];
        Ui.idleUntil("\"" + text + "\" in a dialog", () -> {
            for (Fragment f : reader.getSupportFragmentManager().getFragments()) {
                // Only DialogFragments with a live dialog are searched; other fragments yield a
                // null root and are skipped.
                Dialog d = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
                View root = d == null ? null : id == View.NO_ID ? d.getWindow().getDecorView() : d.findViewById(id);
                // The first matching view in the fragment manager's order is kept, and the poll
                // stops once one is found.
                if (root != null && (found[0] = Ui.findText(root, text)) != null) return true;
            }
            return false;
        });
        return found[0];
    }

    /**
     * Depth-first in child order: returns the first EditText under root, or null if none exists.
     */
    private static View findEdit(View root) {
        if (root instanceof EditText) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findEdit(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
