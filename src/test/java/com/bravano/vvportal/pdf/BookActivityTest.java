/*
 * Exercises the PDF book reader under Robolectric against a stub API server. Each test starts the
 * server itself, launches the app, opens the same store book and drives the page gesture view with
 * Touch taps at fixed coordinates. Page turns, menus, downloads and media all finish
 * asynchronously, so assertions poll reader.bookState, the page counter or views through
 * Ui.idleUntil. The helpers show the toolbar when it is hidden, open the menu dialog on a given
 * tab and find link boxes by page and event type. Another helper runs StatisticService by hand so
 * a study record can be awaited. tearDown closes the UI, then stops the server.
 */
package com.bravano.vvportal.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bravano.stub.server.StubApiServer;
import com.bravano.vvportal.R;
import com.bravano.vvportal.Ui;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.browser.BrowserActivity;
import com.bravano.vvportal.database.StatisticDatabase;
import com.bravano.vvportal.download.Books;
import com.bravano.vvportal.statistic.StatisticService;
import com.bravano.vvportal.statistic.datasource.StaViewerStudyDao;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.util.FileTool;
import com.bravano.vvportal.viewer.pdf.constants.ViewerBookConstants;
import com.bravano.vvportal.viewer.pdf.mediacontroll.ui.PageBox;
import com.bravano.vvportal.viewer.pdf.toolbar.BookToolBarFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * PDF 阅读器：从书城打开一本书，翻页、放大、工具条和菜单（目录、书签、缩略图）、再次打开回到上次读到的页；
 * 书内搜索；页面链接（网页、音频、视频）和问答框
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BookActivityTest {
    // 书页横放（400x300）：手机上左右翻页，点屏幕两侧翻页，双击放大
    private static final float LEFT = 10, RIGHT = 310, X = 160, Y = 235;

    /**
     * Each test starts the server itself, because one test has to register a media player listener
     * before the server starts.
     */
    private StubApiServer server;

    @After
    public void tearDown() {
        Ui.close();
        Books.stop(server);
    }

    @Test
    public void readerOpensAtPageOneTurnsZoomsMarksPagesUsesItsMenuAndReopensAtTheLastPage() throws Exception {
        server = Books.start();
        Activity main = Ui.launch();
        // The store click returns the loading activity; following it yields the reader once the
        // book is ready.
        BookActivity reader = Ui.follow(Books.clickBookInStore(main, "小猫钓鱼"), BookActivity.class);
        View page = reader.findViewById(R.id.gesture_view_book);
        assertPage(reader, 1);
        // A drawable on the left page image shows that page 1 was rendered, not only counted.
        assertNotNull(((ImageView) reader.findViewById(R.id.iv_page_image_left)).getDrawable());

        Touch.tap(page, RIGHT, Y);
        assertPage(reader, 2);
        Touch.tap(page, LEFT, Y);
        assertPage(reader, 1);

        Touch.doubleTap(page, X, Y);
        assertTrue(reader.bookState.isZoomState);
        // Zooming out is repeated up to four times until isZoomState clears, without assuming how
        // many double taps it takes.
        for (int i = 0; i < 4 && reader.bookState.isZoomState; i++) Touch.doubleTap(page, X, Y);
        assertTrue(!reader.bookState.isZoomState);

        // 工具条：加书签
        toolBar(reader);
        Books.tap(reader.findViewById(R.id.btn_book_mark));
        // bookState.bookmarks holds page numbers, so a bookmark on page 1 is the list [1].
        assertEquals(Collections.singletonList(1), reader.bookState.bookmarks);
        assertTrue(reader.findViewById(R.id.ic_left_bookmark).isShown());

        // 菜单：目录
        View menu = openMenu(reader, R.id.btn_menu_menu);
        // Contents entries at the second level start with two spaces; this one leads to page 2.
        Books.tap(Ui.findText(menu.findViewById(R.id.rv_menu_menu), "  去钓鱼"));
        assertPage(reader, 2);
        // 书签：列出书签页的标题，点它回到该页，再点工具条上的书签按钮去掉
        menu = openMenu(reader, R.id.btn_menu_bookmark);
        View bookmarks = menu.findViewById(R.id.rv_menu_bookmark);
        // A bookmark row shows the page number with the 页 suffix and the page's title, here 封面 for
        // page 1.
        assertNotNull(Ui.findText(bookmarks, "1页"));
        Books.tap(Ui.findText(bookmarks, "封面"));
        assertPage(reader, 1);
        toolBar(reader);
        Books.tap(reader.findViewById(R.id.btn_book_mark));
        assertTrue(reader.bookState.bookmarks.isEmpty());
        // 缩略图
        menu = openMenu(reader, R.id.btn_menu_thumbnail);
        TextView five = Ui.findText(menu.findViewById(R.id.rv_menu_thumbnail), "5");
        // The thumbnail's label sits beside its image row at child 0 of the same parent, and the
        // tap goes to the left page image inside it.
        Books.tap(((ViewGroup) five.getParent()).getChildAt(0).findViewById(R.id.iv_viewer_thumbnail_left));
        assertPage(reader, 5);

        // 退出后再打开，回到上次读到的页
        toolBar(reader);
        Books.tap(reader.findViewById(R.id.btn_quit));
        assertTrue(reader.isFinishing());
        // The last-read page is only kept once a study record for book 320 exists, so the test
        // waits for it before reopening.
        awaitStudyRecordOf(320);
        reader = Ui.follow(Books.clickBookInStore(main, "小猫钓鱼"), BookActivity.class);
        assertPage(reader, 5);
    }

    @Test
    public void searchListsTheWordsPagesAndSaysSoForAWordNotInTheBook() throws Exception {
        server = Books.start();
        Activity main = Ui.launch();
        BookActivity reader = Ui.follow(Books.clickBookInStore(main, "小猫钓鱼"), BookActivity.class);
        // 阅读时各页下载解析，同时建检索库
        Ui.idleUntil("all pages", () -> FileTool.getJpgFilePathHD(320, 6).exists());

        toolBar(reader);
        Books.tap(reader.findViewById(R.id.btn_search));
        EditText keyword = reader.findViewById(R.id.et_viewer_search_keyword);
        View results = reader.findViewById(R.id.rv_viewer_search_result);
        keyword.setText("river");
        Books.tap(reader.findViewById(R.id.btn_viewer_search));
        // Results come in asynchronously; once page 6's row is present, page 2's row is checked
        // directly.
        TextView second = await(results, "第6页");
        assertNotNull(Ui.findText(results, "第2页"));
        // The result row, the parent of the page label, also holds the matching sentence.
        View first = (View) Ui.findText(results, "第2页").getParent();
        assertEquals("Mother cat takes the kitten to the river.",
                ((TextView) first.findViewById(R.id.tv_search_result_content)).getText().toString());
        Books.tap(second);
        assertPage(reader, 6);

        toolBar(reader);
        Books.tap(reader.findViewById(R.id.btn_search));
        keyword.setText("elephant");
        Books.tap(reader.findViewById(R.id.btn_viewer_search));
        await(results, "没有找到“elephant”");
    }

    @Test
    public void pageLinksOpenTheWebPagePlayTheAudioShowTheVideoAndTheQuestionPaper() throws Exception {
        server = Books.start();
        // 宿主的媒体播放器：任何音频都是 2 秒
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        Activity main = Ui.launch();
        BookActivity reader = Ui.follow(Books.clickBookInStore(main, "小猫钓鱼"), BookActivity.class);
        View page = reader.findViewById(R.id.gesture_view_book);
        Touch.tap(page, RIGHT, Y);
        assertPage(reader, 2);
        Touch.tap(page, RIGHT, Y);
        assertPage(reader, 3);

        Books.tap(link(reader, 3, ViewerBookConstants.EVENT_FULL_WEB));
        // The web link starts BrowserActivity through an intent, whose URL is in the SERVICE_URL
        // extra.
        Intent web = shadowOf(reader).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("SERVICE_URL").startsWith("https://www.example.com/butterfly.html"));

        Books.tap(link(reader, 3, ViewerBookConstants.EVENT_FULL_AUDIO));
        // The audio counts as playing once the reader's current media data exists with the audio
        // event type.
        Ui.idleUntil("the audio to play", () -> reader.getPlayMediaData() != null && reader.getPlayMediaData().eventType == ViewerBookConstants.EVENT_FULL_AUDIO);

        Books.tap(link(reader, 3, ViewerBookConstants.EVENT_FULL_VIDEO));
        PDFVideoActivity video = Ui.follow(reader, PDFVideoActivity.class);
        // The video path is built under the app's files directory for book 320.
        assertTrue(video.getIntent().getStringExtra("KEY_VIDEO_NTE_PATH").endsWith("/files/c901bravano/pdf/b320/m12.mp4"));
        video.finish();

        // 第 5 页的问答框：答题卡，选一个答案提交
        Touch.tap(page, RIGHT, Y);
        Touch.tap(page, RIGHT, Y);
        assertPage(reader, 5);
        Books.tap(link(reader, 5, ViewerBookConstants.EVENT_QUESTION));
        // The question paper is shown when its commit button exists and is gone when the button
        // disappears.
        Ui.idleUntil("the question paper", () -> reader.findViewById(R.id.btn_question_paper_commit) != null);
        Books.tap(Ui.awaitText(reader, "A big fish"));
        Books.tap(reader.findViewById(R.id.btn_question_paper_commit));
        Ui.idleUntil("the paper to close", () -> reader.findViewById(R.id.btn_question_paper_commit) == null);
    }

    @Test
    public void tappingThePlayingAudiosProgressBarSeeksWithOneProgressEveryTwoHundredMillisecondsAndLosingTheAudioFocusStopsIt() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // The create listener is set before the server and app start, so every player the reader
        // creates is collected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        server = Books.start();
        // A 60 s duration leaves room for the three seeks.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Activity main = Ui.launch();
        BookActivity reader = Ui.follow(Books.clickBookInStore(main, "小猫钓鱼"), BookActivity.class);
        View page = reader.findViewById(R.id.gesture_view_book);
        Touch.tap(page, RIGHT, Y);
        Touch.tap(page, RIGHT, Y);
        assertPage(reader, 3);
        Books.tap(link(reader, 3, ViewerBookConstants.EVENT_FULL_AUDIO));
        int[] progress = new int[2];  // 进度消息的条数、最后报的时间
        BroadcastTool.registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progress[0]++;
                progress[1] = intent.getIntExtra("KEY_AUDIO_PARAM_CURRENT_TIME", 0);
            }
        }, new IntentFilter("com.bravano.vvportal.viewer.media.audio.progress.response"));
        // The first progress broadcast shows that playback has started.
        Ui.idleUntil("the audio to play", () -> progress[0] > 0);

        // 长按书页出进度条，点三处
        Touch.longPress(page, X, Y);
        DialogFragment[] panel = new DialogFragment[1];
        // The progress panel is a DialogFragment found by tag; its dialog must exist before its
        // seek bar can be read.
        Ui.idleUntil("the progress bar", () -> (panel[0] = (DialogFragment) reader.getSupportFragmentManager()
                .findFragmentByTag("tag_frag_audio_progress")) != null && panel[0].getDialog() != null);
        SeekBar bar = panel[0].getDialog().findViewById(R.id.sb_audio_progress);
        // The taps are placed from the bar's width, so the bar must be shown and laid out.
        assertTrue(bar.isShown() && bar.getWidth() > 0);
        int before = progress[1];
        for (float at : new float[]{0.2f, 0.5f, 0.8f}) {
            Touch.tap(bar, bar.getWidth() * at, bar.getHeight() / 2f);
        }
        // The count is reset after the taps, and one second of looper time then gives five
        // progress messages, one every 200 ms.
        progress[0] = 0;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(progress[1] > before + 5000);  // 最后点在 0.8 处
        assertEquals(5, progress[0]);

        // 别的应用拿走了音频焦点：音频停下
        assertTrue(players.stream().anyMatch(MediaPlayer::isPlaying));
        // The listener from the reader's last audio focus request gets AUDIOFOCUS_LOSS, as it
        // would if another app took the focus.
        shadowOf(reader.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener
                .onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(players.stream().noneMatch(MediaPlayer::isPlaying));
    }

    // 页面上的链接框（事件类型 event）
    // 系统替应用运行它启动的 StatisticService，等学习记录（启动时上传）里有这本书
    private static void awaitStudyRecordOf(int bookId) {
        // The service is created once, and each StatisticService intent the application started is
        // then delivered to it through startCommand.
        ServiceController<StatisticService> service = Robolectric.buildService(StatisticService.class).create();
        // Drains the started-service queue until it returns null; intents for other services are
        // taken and ignored.
        for (Intent intent; (intent = shadowOf(VVPApplication.instance).getNextStartedService()) != null; ) {
            if (StatisticService.class.getName().equals(intent.getComponent().getClassName())) {
                service.withIntent(intent).startCommand(0, 0);
            }
        }
        StaViewerStudyDao dao = StatisticDatabase.getInstance(VVPApplication.instance).getViewerStudyDao();
        // The DAO is queried off the main thread with supplyAsync and join; each poll checks
        // whether any record's latest entry has this book's id as targetId.
        Ui.idleUntil("the study record of book " + bookId, () -> CompletableFuture.supplyAsync(() -> dao.findTidList().stream()
                .anyMatch(tid -> String.valueOf(bookId).equals(dao.findLatByTid(tid).targetId))).join());
        // The service is destroyed once the record exists, ending its lifecycle within the test.
        service.destroy();
    }

    private static PageBox link(BookActivity reader, int pageNo, int event) {
        PageBox[] found = new PageBox[1];
        // Link boxes appear after the page loads, so the search is repeated until one matches.
        Ui.idleUntil("link " + event + " on page " + pageNo, () -> (found[0] = findLink(reader.getWindow().getDecorView(), pageNo, event)) != null);
        return found[0];
    }

    private static PageBox findLink(View view, int pageNo, int event) {
        // Depth-first: a box counts only if it is shown and its media entity matches both page
        // number and event type; a hidden box for another spread is skipped.
        if (view instanceof PageBox && view.isShown() && ((PageBox) view).mMediaEntity.pageNo == pageNo
                && ((PageBox) view).mMediaEntity.eventType == event) {
            return (PageBox) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PageBox box = findLink(((ViewGroup) view).getChildAt(i), pageNo, event);
                if (box != null) return box;
            }
        }
        return null;
    }

    private static TextView await(View root, String text) {
        TextView[] found = new TextView[1];
        // Polls until some TextView under root shows exactly this text, then returns it.
        Ui.idleUntil("\"" + text + "\"", () -> (found[0] = Ui.findText(root, text)) != null);
        return found[0];
    }

    // 点工具条上的菜单按钮，切到 tab 页，返回菜单的视图
    private static View openMenu(BookActivity reader, int tab) {
        toolBar(reader);
        Books.tap(reader.findViewById(R.id.btn_footer_menu));
        DialogFragment[] menu = new DialogFragment[1];
        // The menu is a DialogFragment found by TAG_FRAG_PDF_MENU; its dialog exists only after it
        // is shown, so both are awaited.
        Ui.idleUntil("the menu", () -> (menu[0] = (DialogFragment) reader.getSupportFragmentManager()
                .findFragmentByTag(BookToolBarFragment.TAG_FRAG_PDF_MENU)) != null && menu[0].getDialog() != null);
        View root = menu[0].getDialog().getWindow().getDecorView();
        // The tab button inside the dialog switches the page, and the dialog's decor view is
        // returned so the caller can search its lists.
        Books.tap(root.findViewById(tab));
        return root;
    }

    // 工具条没显示时点一下页面中间
    private static void toolBar(BookActivity reader) {
        // The header bar is checked to decide whether to tap, and the footer bar is then awaited,
        // since the bars appear asynchronously.
        if (!reader.findViewById(R.id.rl_header_bar).isShown()) Touch.tap(reader.findViewById(R.id.gesture_view_book), X, Y);
        Ui.idleUntil("the tool bar", () -> reader.findViewById(R.id.rl_footer_bar).isShown());
    }

    private static void assertPage(BookActivity reader, int page) {
        TextView number = reader.findViewById(R.id.pageNumber);
        // Both the state's left page and the counter must agree; the book has 6 pages, so page 5
        // reads "5/6".
        Ui.idleUntil("page " + page, () -> reader.bookState.leftPageNo == page && (page + "/6").contentEquals(number.getText()));
    }
}
