package com.bravano.vvportal.microlib;

import static com.bravano.vvportal.microlib.MicroLibUi.await;
import static com.bravano.vvportal.microlib.MicroLibUi.tap;
import static com.bravano.vvportal.microlib.MicroLibUi.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.stub.server.StubApiServer;
import com.bravano.vvportal.R;
import com.bravano.vvportal.Ui;
import com.bravano.vvportal.microlib.cate.MicroLibCateFragment;
import com.bravano.vvportal.microlib.cate.MicroLibCateItemFragment;
import com.bravano.vvportal.network.StubApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * 书城里的微图书馆图书（轻词典）：打开后进入图书的微图书馆，按分类浏览条目
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MicroLibBookTest {
    private StubApiServer server;

    @After
    public void tearDown() {
        Ui.close();
        StubApi.stop(server);
    }

    @Test
    public void bookOnTheStorePageOpensItsLibraryAndItsCategories() throws Exception {
        server = StubApi.start();
        Activity store = Ui.launch();
        RecyclerView rv = store.findViewById(R.id.rv_recommend);
        Ui.awaitText(store, "小王子");
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        tap(await(rv, "小小百科词典"));

        MicroLibActivity lib = Ui.follow(store, MicroLibActivity.class);
        assertFalse(lib.isPure());
        assertEquals("小小百科词典", ((TextView) lib.findViewById(R.id.tv_micro_lib_page_title)).getText().toString());
        tap(await(lib.findViewById(R.id.rv_micro_lib_page), "分类浏览"));

        View cate = top(lib, MicroLibCateFragment.class).requireView();
        await(cate, "自然声音");
        tap(await(cate, "植物"));
        // 有下级的分类：“其他”和下级分类
        MicroLibCateItemFragment plants = top(lib, MicroLibCateItemFragment.class);
        View sub = plants.requireView();
        await(sub, "其他");
        tap(await(sub, "水果"));
        Ui.idleUntil("水果 to open", () -> lib.getSupportFragmentManager().findFragmentById(R.id.container_micro_lib_child) != plants);
        View items = top(lib, MicroLibCateItemFragment.class).requireView();
        await(items, "苹果");
        await(items, "香蕉");
        assertNull(Ui.findText(items, "水果沙拉"));

        lib.onBackPressed();
        tap(await(sub, "其他"));
        await(top(lib, MicroLibCateItemFragment.class).requireView(), "水果沙拉");
    }
}
