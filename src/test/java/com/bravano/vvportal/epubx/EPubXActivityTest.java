package com.bravano.vvportal.epubx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bravano.stub.server.StubApiServer;
import com.bravano.stub.server.StubEpub;
import com.bravano.vvportal.R;
import com.bravano.vvportal.Ui;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.download.DownloadHelper;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.epubx.activity.EPubXActivity;
import com.bravano.vvportal.epubx.activity.fragment.EPubXPageFragment;
import com.bravano.vvportal.epubx.activity.variables.ViewerEPubState;
import com.bravano.vvportal.epubx.toolbar.FontBean;
import com.bravano.vvportal.epubx.util.DensityUtil;
import com.bravano.vvportal.epubx.util.SyncNote;
import com.bravano.vvportal.helper.FontHelper;
import com.bravano.vvportal.network.StubApi;
import com.bravano.vvportal.util.FileTool;
import com.bravano.vvportal.util.UITool;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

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
 * EPUB 阅读器：打开已下载在应用存放位置的书（替身制作的 EPUB 包），翻页翻章、目录、字体页、笔记与同步、书内搜索。
 * 页面脚本的回答由 PageScripts 按 epubStyle.js / epubxNote.js 的约定给出
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = PageScripts.class)
public class EPubXActivityTest {
    private static final int BOOK_ID = 330;

    private StubApiServer server;

    @Before
    public void setUp() throws Exception {
        PageScripts.forget();
        server = StubApi.start();
        StubApi.setTokenAndGuest();
    }

    @After
    public void tearDown() {
        Ui.close();
        StubApi.stop(server);
    }

    @Test
    public void opensAtTheFirstChapterTurnsPagesAndChaptersAndFollowsTheContents() throws Exception {
        EPubXActivity reader = openReader(newState());
        assertEquals("第一章 种子", pageText(reader, R.id.tv_epubx_page_title));
        assertEquals("1/4", pageText(reader, R.id.tv_epubx_page_num));

        tap(reader, 0.9f);
        assertEquals("2/4", pageText(reader, R.id.tv_epubx_page_num));
        tap(reader, 0.9f);
        PageScripts.run();
        assertEquals(1, pager(reader).getCurrentItem());
        assertEquals("第二章 发芽", pageText(reader, R.id.tv_epubx_page_title));
        assertEquals("3/4", pageText(reader, R.id.tv_epubx_page_num));
        tap(reader, 0.1f);
        PageScripts.run();
        assertEquals(0, pager(reader).getCurrentItem());

        // 目录
        tap(reader, 0.5f);
        press(reader.findViewById(R.id.btn_footer_menu));
        Ui.click(dialogText(reader, "  第三章 开花"));  // 一级目录前空两格
        PageScripts.run();
        assertEquals(2, pager(reader).getCurrentItem());
        assertEquals("4/4", pageText(reader, R.id.tv_epubx_page_num));
    }

    @Test
    public void fontPageListsTheServersFontsAndUsesADownloadedOne() throws Exception {
        EPubXActivity reader = openReader(newState());
        tap(reader, 0.5f);
        press(reader.findViewById(R.id.btn_footer_font_setting));
        press(reader.findViewById(R.id.tv_font_zoom_in));
        assertTrue(PageScripts.called.contains("setFontSize('20')"));
        press(reader.findViewById(R.id.color_b));
        assertTrue(PageScripts.called.contains("changeFontColor('#333333')"));
        assertEquals("#f1ece1", stateOf(reader).pageColor);

        press(reader.findViewById(R.id.tv_font_more));
        TextView kai = Ui.awaitText(reader, "楷体");
        Ui.awaitText(reader, "幼圆");
        Ui.awaitText(reader, "宋体");
        View row = (View) kai.getParent();
        Ui.click(Ui.findText(row, "下载"));
        Ui.idleUntil("the font to download", () -> Ui.findText(row, "使用") != null);
        assertTrue(FileTool.getEpubFontFileByUrl("SIMKAI.woff2").length() > 0);
        Ui.click(Ui.findText(row, "使用"));
        Ui.awaitText(reader, "使用中");
        assertTrue(PageScripts.called.contains("setFontFamily('epubx_simkai')"));
        assertEquals("SIMKAI.woff2", stateOf(reader).fontFamily);
    }

    @Test
    public void notesAreAddedListedDeletedAndSyncedForAMember() throws Exception {
        EPubXActivity reader = openReader(newState());
        // 登录的会员（替身里还没有登录）：笔记只为会员同步
        VVPApplication.instance.member.type = 1;
        int userId = VVPApplication.instance.member.id;

        // 选中文字后点“笔记”：epubxNote.js 标出文字并报告笔记的位置
        Object js = shadowOf((WebView) webView(reader)).getJavascriptInterface("JSInterface");
        Method onLineOrNote = js.getClass().getDeclaredMethod("onLineOrNote", String.class, String.class, String.class,
                String.class, String.class, String.class, String.class, String.class, String.class);
        onLineOrNote.setAccessible(true);
        onLineOrNote.invoke(js, "", "一粒种子", "#epubx_note_0", "", "", "7", "11", "2", "#b9d6f6");
        Ui.idleUntil("the note dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) findEdit(dialog.getWindow().getDecorView())).setText("从妈妈身边出发");
        Ui.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(PageScripts.called.contains("addNotesStyle('#epubx_note_0')"));

        // 退出时同步到服务器
        tap(reader, 0.5f);
        press(reader.findViewById(R.id.btn_quit));
        Ui.idleUntil("the notes to reach the server", () -> server.area(StubEpub.class).notes(userId, BOOK_ID) != null);
        JSONArray chapter1 = server.area(StubEpub.class).notes(userId, BOOK_ID).getJSONArray(1);
        assertEquals("一粒种子", chapter1.getJSONObject(0).getString("txt"));
        assertEquals("从妈妈身边出发", chapter1.getJSONObject(0).getString("node"));

        // 再打开时从服务器取回笔记，列在笔记页；删除
        ViewerEPubState state = newState();
        SyncNote.getNoteList(BOOK_ID, state.epubNoteArray);
        reader = openReader(state);
        Ui.idleUntil("the synced notes", () -> !state.epubNoteArray.isEmpty());
        PageScripts.run();
        assertTrue(PageScripts.called.stream().anyMatch(s -> s.startsWith("initPageNote('[{") && s.contains("\"noteStartPos\":7")));
        tap(reader, 0.5f);
        press(reader.findViewById(R.id.btn_footer_menu));
        Ui.click(dialogText(reader, "笔记"));
        Ui.click(dialogText(reader, "一粒种子"));
        Ui.click(dialogText(reader, "删除笔记"));
        Ui.idleUntil("the note to go", () -> state.epubNoteArray.get(0).noteArray.isEmpty());
        assertTrue(PageScripts.called.contains("deleteNotesStyle('#epubx_note_0')"));
    }

    @Test
    public void searchFindsAWordInTwoChaptersAndJumpsToItAndTellsWhenNothingIsFound() throws Exception {
        EPubXActivity reader = openReader(newState());
        tap(reader, 0.5f);
        press(reader.findViewById(R.id.btn_search));
        EditText input = reader.findViewById(R.id.et_epubx_search);
        input.setText("阳光");
        press(reader.findViewById(R.id.btn_epubx_search));
        Ui.awaitText(reader, "第一章 种子");
        Ui.click(Ui.awaitText(reader, "第三章 开花"));
        PageScripts.run();
        assertEquals(2, pager(reader).getCurrentItem());
        assertTrue(PageScripts.called.contains("addAltFocus('#find0')"));

        tap(reader, 0.5f);
        press(reader.findViewById(R.id.btn_search));
        input.setText("月亮");
        press(reader.findViewById(R.id.btn_epubx_search));
        Ui.awaitText(reader, "很抱歉没有找到\"月亮\"相关的内容");
    }

    //------  打开阅读器  ------//

    // 书已下载在应用存放的位置：阅读器的状态如载入页为它准备的那样
    private ViewerEPubState newState() throws Exception {
        String url = "files/c901bravano/epub/b330/b330.epub";
        File epub = FileTool.getLocalFileByUrl(BOOK_ID, url);
        Files.write(epub.toPath(), server.area(StubEpub.class).epub(BOOK_ID));
        Book book = new Book();
        book.id = BOOK_ID;
        book.identifier = "b330";
        book.name = "一粒种子的旅行";
        book.companyId = 901;
        book.type = 1;
        book.chargeType = 1;
        ViewerEPubState state = new ViewerEPubState();
        state.book = book;
        state.bookId = BOOK_ID;
        state.shidu = false;
        state.readSection = 1;
        state.isShowMenu = true;
        state.epubJSPath = FontHelper.makeSureBaseFont(false) + File.separator;
        state.epubFilePath = epub.getAbsolutePath();
        state.epubIdentifier = book.identifier;
        state.epubServerUrl = DownloadHelper.getServer2Url("files/c901bravano/epub/b330/b330");
        state.fontSize = 18;
        state.epubBookmarks = new ArrayList<>();
        state.fontData.add(new FontBean(true));
        return state;
    }

    private EPubXActivity openReader(ViewerEPubState state) {
        Intent intent = new Intent(VVPApplication.instance, EPubXActivity.class).putExtra("KEY_EPUBX_STATE_DATA", state);
        EPubXActivity reader = Ui.open(intent);
        PageScripts.pageWidth = DensityUtil.px2dip(reader, reader.getComputeView().getLayoutParams().width);
        PageScripts.run();
        return reader;
    }

    //------  页面  ------//

    private static ViewPager pager(EPubXActivity reader) {
        return reader.findViewById(R.id.vp_epubx);
    }

    private static EPubXPageFragment currentPage(EPubXActivity reader) {
        int chapter = pager(reader).getCurrentItem() + 1;
        for (Fragment f : reader.getSupportFragmentManager().getFragments()) {
            if (f instanceof EPubXPageFragment && f.getArguments().getInt("chapterNum") == chapter) return (EPubXPageFragment) f;
        }
        throw new AssertionError("no page for chapter " + chapter);
    }

    private static ViewerEPubState stateOf(EPubXActivity reader) {
        return (ViewerEPubState) currentPage(reader).getArguments().getSerializable("epubState");
    }

    private static String pageText(EPubXActivity reader, int id) {
        return ((TextView) currentPage(reader).getView().findViewById(id)).getText().toString();
    }

    private static View webView(EPubXActivity reader) {
        ViewGroup web = currentPage(reader).getView().findViewById(R.id.fl_epubx_page_web);
        return web.getChildAt(0);
    }

    // 点阅读页：左三分之一上一页，右三分之一下一页，中间显示工具条
    private static void tap(EPubXActivity reader, float where) {
        View web = webView(reader);
        float x = stateOf(reader).epubPageWidth * where;
        long now = SystemClock.uptimeMillis();
        web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 100, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    // 工具条的按钮不理会 0.8 秒（真实时间）内的连续点击：像隔了一会儿再点的用户
    private static void press(View button) throws ReflectiveOperationException {
        Field lastClick = UITool.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, 1L);
        Ui.click(button);
    }

    // 菜单（对话框）里的文字
    private static TextView dialogText(EPubXActivity reader, String text) {
        TextView[] found = new TextView[1];
        Ui.idleUntil("\"" + text + "\" in a dialog", () -> {
            for (Fragment f : reader.getSupportFragmentManager().getFragments()) {
                Dialog d = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
                if (d != null && (found[0] = Ui.findText(d.getWindow().getDecorView(), text)) != null) return true;
            }
            return false;
        });
        return found[0];
    }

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
