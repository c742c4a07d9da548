/*
 * Checks MicroLibFavDAO against the app's storage. An item starts out not favourited.
 * insertItemFav stores it for one member and posts a MicroLibFavEvent with fav true. delItemFav
 * removes it and posts fav false. The test registers itself on the default EventBus and takes each
 * event from a blocking queue, with every poll waiting up to ten seconds.
 */
package com.bravano.vvportal.microlib.database.dao;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.microlib.bean.MicroLibItem;
import com.bravano.vvportal.microlib.event.MicroLibFavEvent;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MicroLibFavDAOTest {
    private static final int LIBRARY_ID = 3101;
    private static final String LIBRARY_IDF = "lib-3101";
    private static final int MEMBER_ID = 1001;

    /**
     * Filled by onFav, so the test can block until each event arrives.
     */
    private final LinkedBlockingQueue<MicroLibFavEvent> events = new LinkedBlockingQueue<>();

    @Subscribe
    public void onFav(MicroLibFavEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws InterruptedException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 应用启动时在后台清理旧数据（清空外置目录），等它做完
        ThreadPoolExecutor startup = (ThreadPoolExecutor) VVPApplication.instance.executorService;
        long until = System.currentTimeMillis() + 10000;
        // Waits until the executor's completed count reaches its task count, and gives up quietly
        // after ten seconds.
        while (startup.getCompletedTaskCount() < startup.getTaskCount() && System.currentTimeMillis() < until) {
            Thread.sleep(10);
        }
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void favouriteIsKeptInTheLibrarysDatabaseUntilRemoved() throws InterruptedException {
        long now = System.currentTimeMillis();
        MicroLibItem item = new MicroLibItem(77, "item-77", 1, "期刊", "", LIBRARY_ID, 0, 1, 0, now, now,
                0, 0, 0, 0, 0, new ArrayList<>(), "");
        MicroLibFavDAO dao = MicroLibFavDAO.getInstance();
        assertFalse(dao.getItemFav(LIBRARY_ID, 77, MEMBER_ID, LIBRARY_ID, LIBRARY_IDF));

        dao.insertItemFav(item, LIBRARY_ID, LIBRARY_IDF, MEMBER_ID);
        // poll returns null on timeout, and reading fav then throws a NullPointerException, which
        // fails the test.
        assertTrue(events.poll(10, TimeUnit.SECONDS).fav);
        assertTrue(dao.getItemFav(LIBRARY_ID, 77, MEMBER_ID, LIBRARY_ID, LIBRARY_IDF));
        // A different member id sees no favourite, so favourites are stored per member.
        assertFalse(dao.getItemFav(LIBRARY_ID, 77, MEMBER_ID + 1, LIBRARY_ID, LIBRARY_IDF));

        dao.delItemFav(item, LIBRARY_ID, LIBRARY_IDF, MEMBER_ID);
        assertFalse(events.poll(10, TimeUnit.SECONDS).fav);
        assertFalse(dao.getItemFav(LIBRARY_ID, 77, MEMBER_ID, LIBRARY_ID, LIBRARY_IDF));
    }
}
