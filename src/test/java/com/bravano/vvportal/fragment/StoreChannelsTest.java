/*
 * Checks the store's recommend and discover pages against the stub server started by StubApi. It
 * covers three paths: a series banner leads to the series detail and then a book's detail, "更多" on
 * the new-books module lists all its books, and a subscription column shows its issue counts and
 * its detail. Each test gets a fresh server and main activity from setUp, and tearDown closes
 * both. await() polls the fragment manager until a fragment of the requested class has a view.
 */
package com.bravano.vvportal.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.stub.server.StubApiServer;
import com.bravano.vvportal.R;
import com.bravano.vvportal.Ui;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.network.StubApi;
import com.bravano.vvportal.recyclerview.adapter.MoreAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * 书城推荐页的频道：系列模块打开系列详情，轮播模块的“更多”列出全部书
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StoreChannelsTest {

    private StubApiServer server;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        server = StubApi.start();
        main = Ui.launch();
    }

    @After
    public void tearDown() {
        Ui.close();
        StubApi.stop(server);
    }

    @Test
    public void seriesOnThePageOpensItsDetailWhoseBookOpensTheBookDetail() {
        // awaitText only waits for the page to load; the banner is then found from the window
        // root, which gives the first iv_normal_banner in the tree.
        View series = Ui.awaitText(main, "精选系列").getRootView().findViewById(R.id.iv_normal_banner);
        Ui.click(series);

        // 系列详情：头部 + 系列中的三本书
        View detail = await(SeriesDetailFragment.class).requireView();
        RecyclerView books = detail.findViewById(R.id.rv_series_detail);
        Ui.idleUntil("the series' books", () -> Ui.findText(books, "小王子") != null);
        assertEquals(4, books.getAdapter().getItemCount());
        // Clicks the book's title text inside the series list.
        Ui.click(Ui.findText(books, "安徒生童话"));

        View book = await(BookDetailFragment.class).requireView();
        Ui.idleUntil("the book's detail", () -> Ui.findText(book, "安徒生童话") != null);
        // 封面：ImageUtil 组的地址上有这本书的封面图（替身生成的浅灰图）
        ImageView cover = book.findViewById(R.id.niv_goods_detail_book_cover);
        // Checking for BitmapDrawable first keeps the wait going while the image view holds a
        // drawable of another type.
        Ui.idleUntil("the cover", () -> cover.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cover.getDrawable()).getBitmap().getPixel(0, 0) == Color.LTGRAY);
        // 相关图书：标题，手机布局只有 3 格
        Ui.idleUntil("the related books", () -> Ui.findText(book, "相关图书") != null);
        assertNotNull(book.findViewById(R.id.book_detail_pager_book3));
        assertNull(book.findViewById(R.id.book_detail_pager_book4));
    }

    @Test
    public void moreOfTheNewBooksListsAllItsBooks() {
        Ui.awaitText(main, "新书推荐");
        // The book is missing from the recommend page, so its place in the list below shows that
        // "更多" loads more than the page shows.
        assertNull(Ui.findText(main.findViewById(R.id.rv_recommend), "逃家小兔"));
        Ui.clickText(main, "更多");

        MoreFragment more = await(MoreFragment.class);
        RecyclerView rv = more.requireView().findViewById(R.id.rv_more);
        // Waits for at least 10 items; the exact list below then fails if there are more, or if
        // the order differs.
        Ui.idleUntil("the more list", () -> rv.getAdapter().getItemCount() >= 10);
        List<String> names = new ArrayList<>();
        for (Book b : ((MoreAdapter) rv.getAdapter()).getBooks()) names.add(b.name);
        assertEquals(Arrays.asList("小王子", "安徒生童话", "格林童话", "十万个为什么", "昆虫记",
                "猜猜我有多爱你", "好饿的毛毛虫", "大卫不可以", "我爸爸", "逃家小兔"), names);
    }

    @Test
    public void subscriptionColumnShowsItsIssuesAndOpensItsDetail() {
        Ui.clickText(main, "发现");
        RecyclerView page = main.findViewById(R.id.rv_discover);
        // Scrolls first because the RecyclerView only binds rows near the screen, so findText
        // would miss rows further down.
        Ui.scrollToText(page, "每日故事会");
        assertNotNull(Ui.findText(page, "已更新3期"));
        assertNotNull(Ui.findText(page, "已更新2期"));
        Ui.click(Ui.findText(page, "每日故事会"));

        // 专栏详情：各期，新的在前
        View column = await(SpecialDetailFragment.class).requireView();
        RecyclerView issues = column.findViewById(R.id.rv_special_detail);
        // Exactly three, matching the "已更新3期" count shown for this column on the discover page.
        Ui.idleUntil("the issues", () -> issues.getAdapter().getItemCount() == 3);
        assertNotNull(Ui.findText(issues, "第3期 雪孩子"));
    }

    private <T extends Fragment> T await(Class<T> cls) {
        Object[] found = new Object[1];
        Ui.idleUntil(cls.getSimpleName(), () -> {
            for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
                // The loop does not stop at the first match, so if several fragments match, the
                // last one in the manager's list is returned.
                if (cls.isInstance(f) && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        });
        return cls.cast(found[0]);
    }
}
