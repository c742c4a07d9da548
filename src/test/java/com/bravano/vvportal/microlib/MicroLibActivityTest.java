/*
 * Robolectric tests for the pure micro library app. Each test starts the API server from
 * microlib.json, launches the app as a MicroLibActivity in pure mode, and then drives the home
 * page, search, item and group detail, favourites and browsing history by clicking on shown text.
 * Sub-pages open as fragments in the child container and are picked up through MicroLibUi.top.
 * tearDown closes the UI and stops the server set by launch, so tests reach the app only through
 * launch.
 */
package com.bravano.vvportal.microlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static com.bravano.vvportal.microlib.MicroLibUi.await;
import static com.bravano.vvportal.microlib.MicroLibUi.top;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bravano.stub.server.StubApiServer;
import com.bravano.vvportal.R;
import com.bravano.vvportal.Ui;
import com.bravano.vvportal.constants.Const;
import com.bravano.vvportal.fragment.PersonalFragment;
import com.bravano.vvportal.microlib.detail.MicroLibGroupDetailFragment;
import com.bravano.vvportal.microlib.detail.MicroLibItemDetailFragment;
import com.bravano.vvportal.microlib.favorite.FavoriteFragment;
import com.bravano.vvportal.microlib.search.MicroLibSearchFragment;
import com.bravano.vvportal.network.StubApi;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * 纯微图书馆应用（类型 9）：从启动图标进入应用自己的图书馆
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MicroLibActivityTest {
    /**
     * A relative path, resolved against the working directory of the test run.
     */
    private static final File PURE = new File("stubs/com/bravano/stub/server/microlib.json");
    /**
     * Set in launch and passed to StubApi.stop in tearDown.
     */
    private StubApiServer server;

    @After
    public void tearDown() {
        Ui.close();
        StubApi.stop(server);
    }

    private MicroLibActivity launch() throws Exception {
        // The server is started before the app launches, because the first page loads its sections
        // from it.
        server = StubApi.start(PURE);
        MicroLibActivity main = (MicroLibActivity) Ui.launch();
        // A library opened from a store book reports false here, as MicroLibBookTest checks.
        assertTrue(main.isPure());
        return main;
    }

    @Test
    public void pureAppOpensItsLibraryPageAndSwitchesToPersonal() throws Exception {
        MicroLibActivity main = launch();
        View page = main.findViewById(R.id.rv_micro_lib_page);
        await(page, "精选组合");
        await(page, "四季水果");
        // Read without waiting, since the two awaits above already saw the page loaded.
        assertNotNull(Ui.findText(page, main.getString(R.string.microlib_search)));

        Ui.click(Ui.awaitText(main, main.getString(R.string.microlib_personal)));
        // Switching to personal adds a PersonalFragment under that tag and selects the personal
        // button.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("FRAG_MICRO_LIB_PERSONAL") instanceof PersonalFragment);
        assertTrue(main.findViewById(R.id.btn_micro_lib_personal).isSelected());
        Ui.click(Ui.awaitText(main, main.getString(R.string.microlib_home)));
        // Going back home removes that fragment rather than hiding it, so the tag lookup returns
        // null.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("FRAG_MICRO_LIB_PERSONAL"));
        assertTrue(main.findViewById(R.id.btn_micro_lib_home).isSelected());
    }

    @Test
    public void searchShowsHotWordsFindsItemsAndRefusesAnEmptyWord() throws Exception {
        MicroLibActivity main = launch();
        Ui.click(await(main.findViewById(R.id.rv_micro_lib_page), main.getString(R.string.microlib_search)));
        MicroLibSearchFragment search = top(main, MicroLibSearchFragment.class);
        View root = search.requireView();
        await(root.findViewById(R.id.fl_micro_lib_search_hot), "水果");
        EditText et = root.findViewById(R.id.et_micro_lib_search);
        View go = root.findViewById(R.id.btn_micro_lib_search_do);

        // 空的检索词：应用自己拒绝，不发请求
        et.setText("  ");
        Ui.click(go);
        assertEquals(main.getString(R.string.microlib_search_empty), ShadowToast.getTextOfLatestToast());
        // The result block stays hidden after the refused search.
        assertFalse(root.findViewById(R.id.ll_micro_lib_search_result).isShown());

        // 名称或内容含检索词的条目
        et.setText("苹果");
        Ui.click(go);
        View result = root.findViewById(R.id.vp_micro_lib_search);
        // 水果沙拉 lacks 苹果 in its name, as the title tab below shows, so it is listed here through
        // its content. 苹果 is listed through its name.
        await(result, "水果沙拉");
        await(result, "苹果");

        // 高级检索：只按标题
        Ui.click(await(root.findViewById(R.id.ll_micro_lib_search_tabs), "标题"));
        // The title tab must keep 苹果 and drop 水果沙拉. The check repeats because the tab's page may
        // not be resumed yet.
        Ui.idleUntil("the title result", () -> {
            View cur = currentResult(search);
            return cur != null && Ui.findText(cur, "苹果") != null && Ui.findText(cur, "水果沙拉") == null;
        });

        // 看过“内容”，回到“全部”（“内容”的视图被丢下）再检索：没有结果，“内容”也显示新的检索
        Ui.click(await(root.findViewById(R.id.ll_micro_lib_search_tabs), "内容"));
        // The first currentResult call guards the second against null.
        Ui.idleUntil("the content result", () -> currentResult(search) != null && Ui.findText(currentResult(search), "水果沙拉") != null);
        Ui.click(await(root.findViewById(R.id.ll_micro_lib_search_tabs), "全部"));
        et.setText("榴莲");
        Ui.click(go);
        Ui.idleUntil("the empty result", () -> currentResult(search).findViewById(R.id.tv_micro_lib_adv_result_empty).isShown());
        // 依次看“标题”“内容”，再回到视图已被丢下的“全部”：恢复的空结果也显示没有条目
        for (String tab : new String[] {"标题", "内容", "全部"}) {
            // Each tab, including 全部 whose view was rebuilt, must show the empty-result label for
            // 榴莲.
            Ui.click(await(root.findViewById(R.id.ll_micro_lib_search_tabs), tab));
            Ui.idleUntil(tab + "'s empty result", () -> {
                View cur = currentResult(search);
                return cur != null && cur.findViewById(R.id.tv_micro_lib_adv_result_empty).isShown();
            });
        }
    }

    @Test
    public void itemDetailShowsItsContentWithAudioAndVideoServedByTheServer() throws Exception {
        MicroLibActivity main = launch();
        Ui.click(await(main.findViewById(R.id.rv_micro_lib_page), main.getString(R.string.microlib_search)));
        MicroLibSearchFragment search = top(main, MicroLibSearchFragment.class);
        // 热门检索词
        Ui.click(await(search.requireView().findViewById(R.id.fl_micro_lib_search_hot), "鸟鸣"));
        // The first click runs the hot word's search. The second opens the result row with the
        // same name.
        Ui.click(await(search.requireView().findViewById(R.id.vp_micro_lib_search), "鸟鸣"));

        MicroLibItemDetailFragment detail = top(main, MicroLibItemDetailFragment.class);
        assertEquals("鸟鸣", ((TextView) detail.requireView().findViewById(R.id.tv_micro_lib_item_detail_name)).getText().toString());
        String html = content(detail);
        assertTrue(html, html.contains("一段画眉的叫声。"));
        // The item's audio must point at the server and come back as a WAV body.
        assertServed(html, "audio", "audio/wav", "RIFF");

        main.onBackPressed();
        openItem(main, "海浪");
        // The new detail is a different fragment instance, so the wait compares identity with the
        // first one.
        Ui.idleUntil("the other item", () -> top(main, MicroLibItemDetailFragment.class) != detail);
        assertServed(content(top(main, MicroLibItemDetailFragment.class)), "video", "video/mp4", "ftyp");
    }

    // 详情页网页显示的内容
    private static String content(MicroLibItemDetailFragment detail) {
        WebView web = detail.requireView().findViewById(R.id.wv_micro_lib_item_detail);
        // Waits for the WebView's last loadDataWithBaseURL call, whose data is the item's HTML.
        Ui.idleUntil("the item content", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    // 网页中的播放器指向接口服务器替身上的媒体文件
    private static void assertServed(String html, String tag, String type, String magic) throws Exception {
        // Matches only the exact form <tag controls src="...">. Group 1 is the URL.
        Matcher m = Pattern.compile("<" + tag + " controls src=\"([^\"]+)\">").matcher(html);
        assertTrue(html, m.find());
        assertTrue(m.group(1), m.group(1).startsWith("http://" + Const.BASE_URL));
        HttpURLConnection conn = (HttpURLConnection) new URL(m.group(1)).openConnection();
        try (InputStream in = conn.getInputStream()) {
            assertEquals(type, conn.getContentType());
            // Eight bytes are enough: a WAV file begins with "RIFF", and an MP4's "ftyp" box name
            // sits at bytes 4–7.
            byte[] head = in.readNBytes(8);
            assertTrue(new String(head, StandardCharsets.US_ASCII).contains(magic));
        }
    }

    @Test
    public void groupDetailShowsItsInfoAndItsItems() throws Exception {
        MicroLibActivity main = launch();
        Ui.click(await(main.findViewById(R.id.rv_micro_lib_page), "四季水果"));
        View detail = top(main, MicroLibGroupDetailFragment.class).requireView();
        // Looked for inside the title bar, not anywhere in the detail.
        await(detail.findViewById(R.id.ll_micro_lib_title), "四季水果");
        await(detail, "常见水果的图文条目");
        await(detail, "从苹果到香蕉");

        // The menu tab lists the group's items in the pager.
        Ui.click(await(detail, main.getString(R.string.microlib_group_menu)));
        View menu = detail.findViewById(R.id.vp_micro_lib_group_detail);
        await(menu, "苹果");
        await(menu, "香蕉");
        await(menu, "水果沙拉");
        // 鸟鸣 is in the library but not in this group, so its absence shows the list is limited to
        // the group.
        assertNull(Ui.findText(menu, "鸟鸣"));
    }

    @Test
    public void favouriteIsListedKeptAcrossARestartAndRemoved() throws Exception {
        MicroLibActivity main = launch();
        openItem(main, "苹果");
        View detail = top(main, MicroLibItemDetailFragment.class).requireView();
        TextView fav = detail.findViewById(R.id.btn_micro_lib_item_detail_fav);
        Ui.click(fav);
        // The detail's button changes to the cancel label once the favourite is stored.
        Ui.idleUntil("the item to be a favourite", () -> main.getString(R.string.microlib_fav_cancel).contentEquals(fav.getText()));
        // 检索结果中它那一行的按钮也显示已收藏
        main.onBackPressed();
        View result = top(main, MicroLibSearchFragment.class).requireView().findViewById(R.id.vp_micro_lib_search);
        // The row's favourite button is two parents up from the name label, which relies on that
        // row layout.
        TextView rowFav = ((View) await(result, "苹果").getParent().getParent()).findViewById(R.id.btn_favorite_fav);
        assertEquals(main.getString(R.string.microlib_fav_cancel), rowFav.getText().toString());
        // 新的检索（先检索别的词）：收藏过的条目那一行仍显示已收藏，点它取消收藏；再点又收藏
        View root = top(main, MicroLibSearchFragment.class).requireView();
        // Searching 香蕉 first replaces the list, so the 苹果 row that follows is a fresh row, not the
        // one checked above.
        for (String word : new String[] {"香蕉", "苹果"}) {
            ((EditText) root.findViewById(R.id.et_micro_lib_search)).setText(word);
            Ui.click(root.findViewById(R.id.btn_micro_lib_search_do));
            // For 香蕉 the wait also requires 苹果 to be gone, so the old list cannot satisfy it. For
            // 苹果 its presence is enough.
            Ui.idleUntil("the result of " + word, () -> Ui.findText(result, word) != null
                    && (word.equals("苹果") || Ui.findText(result, "苹果") == null));
        }
        TextView newRowFav = ((View) await(result, "苹果").getParent().getParent()).findViewById(R.id.btn_favorite_fav);
        Ui.idleUntil("the new row's favourite", () -> main.getString(R.string.microlib_fav_cancel).contentEquals(newRowFav.getText()));
        // Each tap toggles the label: cancel, then add, then cancel again. This leaves the item
        // favourited for the restart below.
        Ui.click(newRowFav);
        Ui.idleUntil("the favourite to be removed", () -> main.getString(R.string.microlib_fav_add).contentEquals(newRowFav.getText()));
        Ui.click(newRowFav);
        Ui.idleUntil("the item to be a favourite again", () -> main.getString(R.string.microlib_fav_cancel).contentEquals(newRowFav.getText()));

        // 重新从启动图标进入，在“我的”里打开收藏
        Ui.close();
        // The server keeps running across this relaunch, so the favourite listed next must survive
        // the restart.
        MicroLibActivity again = (MicroLibActivity) Ui.launch();
        Ui.click(Ui.awaitText(again, again.getString(R.string.microlib_personal)));
        Ui.click(Ui.awaitText(again, again.getString(R.string.sts_15047)));
        View list = top(again, FavoriteFragment.class).requireView();
        TextView name = await(list.findViewById(R.id.rv_micro_lib_favorite), "苹果");
        // Same two-level parent step as in the search rows.
        View row = (View) name.getParent().getParent();

        Ui.click(row.findViewById(R.id.btn_favorite_fav));
        // Removing the only favourite shows the empty label.
        Ui.idleUntil("the list to be empty", () -> list.findViewById(R.id.tv_micro_lib_favorite_empty).isShown());
        assertNull(Ui.findText(list.findViewById(R.id.rv_micro_lib_favorite), "苹果"));
    }

    @Test
    public void browsedItemsAreListedInTheSearchPageAndReopen() throws Exception {
        MicroLibActivity main = launch();
        openItem(main, "苹果");
        // Called only to wait for the detail to open before going back.
        top(main, MicroLibItemDetailFragment.class);
        main.onBackPressed();

        MicroLibSearchFragment search = top(main, MicroLibSearchFragment.class);
        EditText et = search.requireView().findViewById(R.id.et_micro_lib_search);
        // Each name is searched, opened and closed, which adds it to the browsing history.
        for (String name : new String[] {"香蕉", "海浪"}) {
            et.setText(name);
            Ui.click(search.requireView().findViewById(R.id.btn_micro_lib_search_do));
            Ui.click(await(search.requireView().findViewById(R.id.vp_micro_lib_search), name));
            top(main, MicroLibItemDetailFragment.class);
            main.onBackPressed();
        }
        // 清空检索词，回到热词、历史和浏览记录：浏览过的每一条都在
        et.setText("");
        // Emptying the word brings back the hot words, history and browsed items, where all three
        // opened items must appear.
        View history = search.requireView().findViewById(R.id.ll_micro_lib_search_item_history);
        await(history, "海浪");
        await(history, "香蕉");
        // Tapping a history entry reopens that item's detail.
        Ui.click(await(history, "苹果"));
        assertEquals("苹果", ((TextView) top(main, MicroLibItemDetailFragment.class).requireView()
                .findViewById(R.id.tv_micro_lib_item_detail_name)).getText().toString());
    }

    // 首页的检索频道进入检索，检索 name，打开结果中的条目
    private static void openItem(MicroLibActivity main, String name) throws InterruptedException {
        // Starts from the search channel in the home page list.
        Ui.click(await(main.findViewById(R.id.rv_micro_lib_page), main.getString(R.string.microlib_search)));
        MicroLibSearchFragment search = top(main, MicroLibSearchFragment.class);
        ((EditText) search.requireView().findViewById(R.id.et_micro_lib_search)).setText(name);
        Ui.click(search.requireView().findViewById(R.id.btn_micro_lib_search_do));
        Ui.click(await(search.requireView().findViewById(R.id.vp_micro_lib_search), name));
    }

    /**
     * Finds the shown result tab: a child fragment of the search page with a view, resumed and
     * with the user-visible hint set. It returns null while none qualifies, such as during a tab
     * switch.
     */
    private static View currentResult(MicroLibSearchFragment search) {
        for (Fragment f : search.getChildFragmentManager().getFragments()) {
            // The first qualifying fragment in the child manager's list order wins.
            if (f.getView() != null && f.isResumed() && f.getUserVisibleHint()) return f.getView();
        }
        return null;
    }
}
