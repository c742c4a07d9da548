package com.bravano.vvportal.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bravano.stub.server.StubApiServer;
import com.bravano.vvportal.R;
import com.bravano.vvportal.Ui;
import com.bravano.vvportal.download.Books;
import com.bravano.vvportal.viewer.pdf.toolbar.BookToolBarFragment;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * PDF 阅读器：从书城打开一本书，翻页、放大、工具条和菜单（目录、书签、缩略图）、再次打开回到上次读到的页
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BookActivityTest {
    // 书页横放（400x300）：手机上左右翻页，点屏幕两侧翻页，双击放大
    private static final float LEFT = 10, RIGHT = 310, X = 160, Y = 235;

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
        BookActivity reader = Ui.follow(Books.clickBookInStore(main, "小猫钓鱼"), BookActivity.class);
        View page = reader.findViewById(R.id.gesture_view_book);
        assertPage(reader, 1);
        assertNotNull(((ImageView) reader.findViewById(R.id.iv_page_image_left)).getDrawable());

        Touch.tap(page, RIGHT, Y);
        assertPage(reader, 2);
        Touch.tap(page, LEFT, Y);
        assertPage(reader, 1);

        Touch.doubleTap(page, X, Y);
        assertTrue(reader.bookState.isZoomState);
        for (int i = 0; i < 4 && reader.bookState.isZoomState; i++) Touch.doubleTap(page, X, Y);
        assertTrue(!reader.bookState.isZoomState);

        // 工具条：加书签
        toolBar(reader);
        Books.tap(reader.findViewById(R.id.btn_book_mark));
        assertEquals(Collections.singletonList(1), reader.bookState.bookmarks);
        assertTrue(reader.findViewById(R.id.ic_left_bookmark).isShown());

        // 菜单：目录
        View menu = openMenu(reader, R.id.btn_menu_menu);
        Books.tap(Ui.findText(menu.findViewById(R.id.rv_menu_menu), "  去钓鱼"));
        assertPage(reader, 2);
        // 书签：列出书签页的标题，点它回到该页，再点工具条上的书签按钮去掉
        menu = openMenu(reader, R.id.btn_menu_bookmark);
        View bookmarks = menu.findViewById(R.id.rv_menu_bookmark);
        assertNotNull(Ui.findText(bookmarks, "1页"));
        Books.tap(Ui.findText(bookmarks, "封面"));
        assertPage(reader, 1);
        toolBar(reader);
        Books.tap(reader.findViewById(R.id.btn_book_mark));
        assertTrue(reader.bookState.bookmarks.isEmpty());
        // 缩略图
        menu = openMenu(reader, R.id.btn_menu_thumbnail);
        TextView five = Ui.findText(menu.findViewById(R.id.rv_menu_thumbnail), "5");
        Books.tap(((ViewGroup) five.getParent()).getChildAt(0).findViewById(R.id.iv_viewer_thumbnail_left));
        assertPage(reader, 5);

        // 退出后再打开，回到上次读到的页
        toolBar(reader);
        Books.tap(reader.findViewById(R.id.btn_quit));
        assertTrue(reader.isFinishing());
        reader = Ui.follow(Books.clickBookInStore(main, "小猫钓鱼"), BookActivity.class);
        assertPage(reader, 5);
    }

    // 点工具条上的菜单按钮，切到 tab 页，返回菜单的视图
    private static View openMenu(BookActivity reader, int tab) {
        toolBar(reader);
        Books.tap(reader.findViewById(R.id.btn_footer_menu));
        DialogFragment[] menu = new DialogFragment[1];
        Ui.idleUntil("the menu", () -> (menu[0] = (DialogFragment) reader.getSupportFragmentManager()
                .findFragmentByTag(BookToolBarFragment.TAG_FRAG_PDF_MENU)) != null && menu[0].getDialog() != null);
        View root = menu[0].getDialog().getWindow().getDecorView();
        Books.tap(root.findViewById(tab));
        return root;
    }

    // 工具条没显示时点一下页面中间
    private static void toolBar(BookActivity reader) {
        if (!reader.findViewById(R.id.rl_header_bar).isShown()) Touch.tap(reader.findViewById(R.id.gesture_view_book), X, Y);
        Ui.idleUntil("the tool bar", () -> reader.findViewById(R.id.rl_footer_bar).isShown());
    }

    private static void assertPage(BookActivity reader, int page) {
        TextView number = reader.findViewById(R.id.pageNumber);
        Ui.idleUntil("page " + page, () -> reader.bookState.leftPageNo == page && (page + "/6").contentEquals(number.getText()));
    }
}
