/*
 * Robolectric tests for micro library books reached from the store. openFromStore launches the
 * app, opens the discover page, scrolls to its end, taps the named book and then the given action,
 * and follows the MicroLibActivity it starts, which must not be in pure mode. One test walks a
 * book's category tree. The other uses a guest trial until its search limit, logs in from the
 * dialog that appears, and checks that favourites then belong to the account. Each test starts the
 * default StubApi server itself, and tearDown closes the UI and stops that server.
 */
package com.bravano.vvportal.microlib;

import static com.bravano.vvportal.microlib.MicroLibUi.await;
import static com.bravano.vvportal.microlib.MicroLibUi.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.stub.server.StubApiServer;
import com.bravano.vvportal.R;
import com.bravano.vvportal.Ui;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.login.AccountUi;
import com.bravano.vvportal.microlib.cate.MicroLibCateFragment;
import com.bravano.vvportal.microlib.cate.MicroLibCateItemFragment;
import com.bravano.vvportal.microlib.detail.MicroLibItemDetailFragment;
import com.bravano.vvportal.microlib.search.MicroLibSearchFragment;
import com.bravano.vvportal.network.StubApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * 书城里的微图书馆图书：打开后进入图书的微图书馆（轻词典按分类浏览条目）；未购买的图书按试用次数限制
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

    // 从启动图标进入书城，在“发现”页的微图书馆频道中点图书，在详情页点 action（阅读或试用）
    private static MicroLibActivity openFromStore(String name, int action) throws InterruptedException {
        Activity store = Ui.launch();
        Ui.click(Ui.awaitText(store, store.getString(R.string.main_store_discover)));
        RecyclerView rv = store.findViewById(R.id.rv_discover);
        // Waits until the adapter holds more than one item before scrolling to its last position.
        Ui.idleUntil("the discover page", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 1);
        // Brings the end of the discover page on screen before the book's name is looked for.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        Ui.click(await(rv, name));
        Ui.click(Ui.awaitText(store, store.getString(action)));
        // The library opens as a new activity, taken from the store through Ui.follow.
        MicroLibActivity lib = Ui.follow(store, MicroLibActivity.class);
        assertFalse(lib.isPure());
        return lib;
    }

    @Test
    public void bookOnTheStorePageOpensItsLibraryAndItsCategories() throws Exception {
        server = StubApi.start();
        MicroLibActivity lib = openFromStore("小小百科词典", R.string.sts_11027);
        assertEquals("小小百科词典", ((TextView) lib.findViewById(R.id.tv_micro_lib_page_title)).getText().toString());
        Ui.click(await(lib.findViewById(R.id.rv_micro_lib_page), "分类浏览"));

        View cate = top(lib, MicroLibCateFragment.class).requireView();
        await(cate, "自然声音");
        Ui.click(await(cate, "植物"));
        // 有下级的分类：“其他”和下级分类
        MicroLibCateItemFragment plants = top(lib, MicroLibCateItemFragment.class);
        // The view is kept and reused after going back to this level.
        View sub = plants.requireView();
        await(sub, "其他");
        Ui.click(await(sub, "水果"));
        // Both levels use MicroLibCateItemFragment, so the wait compares identity with the plant
        // fragment rather than type.
        Ui.idleUntil("水果 to open", () -> lib.getSupportFragmentManager().findFragmentById(R.id.container_micro_lib_child) != plants);
        View items = top(lib, MicroLibCateItemFragment.class).requireView();
        await(items, "苹果");
        await(items, "香蕉");
        // 水果沙拉 is missing under 水果 but is listed under 植物's 其他 below.
        assertNull(Ui.findText(items, "水果沙拉"));

        // Back returns to the plant level, where sub is clicked again.
        lib.onBackPressed();
        Ui.click(await(sub, "其他"));
        await(top(lib, MicroLibCateItemFragment.class).requireView(), "水果沙拉");
    }

    @Test
    public void aGuestsTrialEndsAtItsSearchLimitAndTheListsThenServeWhoeverLogsInThere() throws Exception {
        server = StubApi.start();
        MicroLibActivity lib = openFromStore("成语微图书馆", R.string.sts_110151);
        Ui.click(await(lib.findViewById(R.id.rv_micro_lib_page), lib.getString(R.string.microlib_search)));
        View search = top(lib, MicroLibSearchFragment.class).requireView();
        EditText et = search.findViewById(R.id.et_micro_lib_search);
        View result = search.findViewById(R.id.vp_micro_lib_search);

        // 试用一次检索，游客收藏香蕉
        et.setText("果");
        Ui.click(search.findViewById(R.id.btn_micro_lib_search_do));
        Ui.click(favButton(result, "香蕉"));
        // Waits for the row's button to show the cancel label.
        Ui.idleUntil("the guest's favourite", () -> lib.getString(R.string.microlib_fav_cancel).contentEquals(favButton(result, "香蕉").getText()));

        // This second search hits the trial limit: the trial-over toast appears and no 植物 result
        // is listed.
        et.setText("植物");
        Ui.click(search.findViewById(R.id.btn_micro_lib_search_do));
        Ui.idleUntil("the trial to end", () -> lib.getString(R.string.microlib_trial_over).equals(ShadowToast.getTextOfLatestToast()));
        // 游客：登录后可用；在弹出的登录框里登录，检索页还开着
        View login = AccountUi.login(lib);
        // The login dialog has opened by itself for the guest and was found through
        // AccountUi.login.
        assertNull(Ui.findText(result, "植物"));
        AccountUi.clickIcon(login, "账号登录");
        AccountUi.type(login, R.id.et_login_account, "13900000001");
        AccountUi.type(login, R.id.et_login_password, "123456");
        AccountUi.click(login, R.id.btn_login_login);
        // Only the guest status is waited on, since the search page stays open instead of the
        // personal page that AccountUi.logIn expects.
        Ui.idleUntil("login", () -> !VVPApplication.instance.member.isGuest());

        // 账号的列表：游客收藏的香蕉未收藏；收藏苹果，它归账号（详情里已收藏）
        View page = top(lib, MicroLibSearchFragment.class).requireView();
        // The page and list are fetched again from the current top fragment after login.
        View list = page.findViewById(R.id.vp_micro_lib_search);
        ((EditText) page.findViewById(R.id.et_micro_lib_search)).setText("果");
        Ui.click(page.findViewById(R.id.btn_micro_lib_search_do));
        await(list, "苹果");
        // 香蕉 shows the add label again, so the guest's favourite does not carry over to the
        // account.
        Ui.idleUntil("the account's rows", () -> lib.getString(R.string.microlib_fav_add).contentEquals(favButton(list, "香蕉").getText()));
        Ui.click(favButton(list, "苹果"));
        Ui.idleUntil("the account's favourite", () -> lib.getString(R.string.microlib_fav_cancel).contentEquals(favButton(list, "苹果").getText()));
        Ui.click(await(list, "苹果"));
        TextView fav = top(lib, MicroLibItemDetailFragment.class).requireView().findViewById(R.id.btn_micro_lib_item_detail_fav);
        // The detail shows the same favourite state as the account's list row.
        Ui.idleUntil("the detail's favourite", () -> lib.getString(R.string.microlib_fav_cancel).contentEquals(fav.getText()));
    }

    // 检索结果中条目 name 那一行的收藏按钮
    private static TextView favButton(View result, String name) {
        // The row two parents up from the name label holds the favourite button.
        return ((View) await(result, name).getParent().getParent()).findViewById(R.id.btn_favorite_fav);
    }
}
