/*
 * Tests BookStoreActivity, built directly with its controller rather than through the launch flow.
 * The tests cover the about-us page opened from the personal fragment and closed by its title bar,
 * a download's progress drawn on a shelf book, and the alert shown when the active network turns
 * mobile. setUp leaves the app in the state the start page would: storage mounted, no active
 * network, an app token stored and a guest registered as the current user. tearDown destroys the
 * one page each test starts. Queued main-thread work is flushed with idle(), which advances the
 * paused clock 50 ms.
 */
package com.bravano.vvportal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.customview.BookDownloadProgressBar;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.database.dao.bookshelf.UserTokenDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.download.DownloadManagerHelper;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Member;
import com.bravano.vvportal.entity.ShelfItem;
import com.bravano.vvportal.fragment.PersonalFragment;
import com.bravano.vvportal.helper.TokenHelper;
import com.bravano.vvportal.preference.AppPreference;
import com.bravano.vvportal.util.BroadcastTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * 书城页面上的自有界面基础：弹出页标题栏、书架下载进度条、非WiFi提醒
 */
@RunWith(RobolectricTestRunner.class)
public class BookStoreActivityTest {

    /**
     * The guest's member id is inserted in setUp and passed again to updateProgress with BOOK_ID,
     * so the progress row matches the shelf book.
     */
    private static final int GUEST_ID = 501;
    private static final int BOOK_ID = 7001;

    /**
     * This is set by startStore. It stays null if a test fails before the page is built, and
     * tearDown then skips it.
     */
    private ActivityController<BookStoreActivity> controller;

    @Before
    public void setUp() {
        // Storage is mounted and there is no active network when each test starts; the no-WiFi
        // test switches the network itself later.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setActiveNetwork(null);

        // 启动页完成后的状态：token已取得，游客已登记
        AppPreference.setAppTokenFromJson("device-token", "app-token", "1");
        VVPApplication.instance.needSetToken = false;
        // The bookshelf database is open only for the guest insert and the user set-up. The
        // finally block closes it even if the insert throws.
        BookshelfDBMP db = BookshelfDBM.getInstance().openDatabase();
        try {
            UserTokenDAO.getInstance().insertGuest(db, new Member(GUEST_ID, 2, 0, 0, 0, "guest", "", "游客", "", "", "", "", 0, 0, 0, 0, ""));
            TokenHelper.initUser(db, null, null, false);
        } finally {
            BookshelfDBM.getInstance().closeDatabase();
        }
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void aboutUsTitleBarReturnClosesThePageOpenedFromPersonal() {
        // Company info is stored before the page starts, so the about-us page has a phone number
        // to display.
        AppPreference.putCompanyInfo("出版社", "", "010-12345678", "service@example.com");
        BookStoreActivity activity = startStore();
        FragmentManager fm = activity.getSupportFragmentManager();

        // The handler is called on the fragment directly instead of tapping a view in the personal
        // page.
        findPersonalFragment(fm).onAboutUsClick();
        idle();

        Fragment aboutUs = fm.findFragmentByTag(PersonalFragment.TAG_ABOUT_US);
        assertNotNull(aboutUs);
        View root = aboutUs.requireView();
        // The about-us page is placed inside the store's child container, not in a separate window
        // or dialog.
        assertSame(activity.findViewById(R.id.container_store_child), root.getParent());
        TextView tvTel = root.findViewById(R.id.iv_about_us_company_tel);
        assertTrue(tvTel.getText().toString().contains("010-12345678"));

        PopupFragmentTitle pft = root.findViewById(R.id.pft_about_us);
        // performClick returns true only when a click listener is attached, so this also checks
        // that the return view has one.
        assertTrue(pft.findViewById(R.id.views_pft_return).performClick());
        idle();

        // Both checks together show that the page was removed without leaving a back-stack entry
        // behind.
        assertNull(fm.findFragmentByTag(PersonalFragment.TAG_ABOUT_US));
        assertEquals(0, fm.getBackStackEntryCount());
    }

    @Test
    public void downloadProgressIsDrawnOnTheShelfBook() throws Exception {
        // The counter is a one-element array so the anonymous receiver can change it. It counts
        // bs_return_data broadcasts sent on the local broadcast manager.
        int[] shelfReplies = {0};
        LocalBroadcastManager.getInstance(VVPApplication.instance).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                shelfReplies[0]++;
            }
        }, new android.content.IntentFilter("bs_return_data"));
        BookStoreActivity activity = startStore();
        // 书架先收到数据页的回复（游客书架为空）
        long end = System.currentTimeMillis() + 5000;
        while (shelfReplies[0] == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(1, shelfReplies[0]);

        // 书架上一本暂停下载的书（10%）
        Book book = new Book();
        book.id = BOOK_ID;
        book.name = "书";
        book.chargeType = 1;
        book.dStatus = 2;
        book.dProgress = 10;
        ArrayList<ShelfItem> shelf = new ArrayList<>();
        shelf.add(new ShelfItem(1, 1L, 0, book, false));
        Intent data = new Intent("bs_return_data");
        // These are both extras the shelf reads: the shelf items, and an empty book list for the
        // second key.
        data.putExtra("KEY_DATA_FRAG_DATA", shelf);
        data.putExtra("KEY_DATA_FRAG_DATA_2", new ArrayList<Book>());
        BroadcastTool.sendLocalBroadcast(data);
        idle();

        // 下载线程报告进度
        DownloadManagerHelper.updateProgress(ViewerDBM.getInstance().openDatabase(), 1, BOOK_ID, GUEST_ID, 40);
        ViewerDBM.getInstance().closeDatabase();
        idle();

        RecyclerView rv = activity.findViewById(R.id.rv_book_shelf);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, hence the
        // null check before the row is used.
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(1);
        assertNotNull(holder);
        BookDownloadProgressBar pb = holder.itemView.findViewById(R.id.bs_pb);
        assertEquals(View.VISIBLE, pb.getVisibility());
        assertTrue(pb.getWidth() > 0);

        // Drawing onto the recording canvas captures each round rect and its paint color instead
        // of producing pixels.
        RoundRectRecorder canvas = new RoundRectRecorder();
        pb.draw(canvas);
        // The bar draws exactly two round rects: the first is taken as the full track and the
        // second as the filled part. With progress 40, a 200 px track gives an 80 px fill, allowed
        // to be off by half a pixel.
        assertEquals(2, canvas.rects.size());
        float full = canvas.rects.get(0).width();
        assertEquals(0.4f * full, canvas.rects.get(1).width(), 0.5f);
        // The fill's color is checked on the second rect against the downloading color resource.
        assertEquals(activity.getResources().getColor(R.color.bs_progress_downloading), (int) canvas.colors.get(1));
    }

    @Test
    public void switchingToMobileNetworkShowsTheNoWifiAlert() {
        BookStoreActivity activity = startStore();

        // The shadow now reports a connected mobile network. The connectivity broadcast is then
        // sent here, so the page's receiver runs with that network.
        setActiveNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();

        Fragment alert = activity.getSupportFragmentManager().findFragmentByTag("ALERT_NO_WIFI");
        assertNotNull(alert);
        TextView title = alert.requireView().findViewById(R.id.tv_alert_dialog_title);
        assertEquals(activity.getString(R.string.sts_14041), title.getText().toString());
    }

    private BookStoreActivity startStore() {
        // setup() takes the page through create, start and resume and makes it visible. The
        // controller is kept for tearDown.
        controller = Robolectric.buildActivity(BookStoreActivity.class).setup();
        idle();
        return controller.get();
    }

    private static PersonalFragment findPersonalFragment(FragmentManager fm) {
        // Only top-level fragments of the store are searched; fragments nested in child managers
        // are not.
        for (Fragment f : fm.getFragments()) {
            if (f instanceof PersonalFragment) return (PersonalFragment) f;
        }
        throw new AssertionError("no PersonalFragment");
    }

    private static void setActiveNetwork(NetworkInfo info) {
        // Robolectric gives the application and the activity the same connectivity shadow, so the
        // page sees the info set here.
        ConnectivityManager cm = (ConnectivityManager) VVPApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    // 让主线程上排队的广播、提交和布局都执行
    private static void idle() {
        // Advancing the clock 50 ms also lets posts that were delayed by up to that much run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * This canvas records each drawRoundRect call instead of drawing it. Other drawing calls go to
     * the normal Canvas methods.
     */
    private static class RoundRectRecorder extends Canvas {
        final List<RectF> rects = new ArrayList<>();
        final List<Integer> colors = new ArrayList<>();

        @Override
        public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
            // A copy is stored in case the caller reuses the same RectF for its next draw.
            rects.add(new RectF(rect));
            colors.add(paint.getColor());
        }
    }
}
