/*
 * A test helper that drives the app the way a user would on Robolectric's paused main looper: it
 * launches from the launcher intent, waits for text, scrolls lists, taps views and follows the
 * next started activity. Each activity it builds is recorded in the static opened list, so close()
 * can destroy them newest first and then wait for the application's two thread pools to go quiet.
 * All waiting goes through idleUntil, which alternately runs main-looper messages and polls a
 * condition against a real-time limit. Clicks are spaced in wall time through the shared lastClick
 * field, because the app filters quick repeat taps by the real clock.
 */
package com.bravano.vvportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.splash.WelcomeActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * 测试用：像用户一样从启动图标进入应用，等待界面出现、点击看得见的视图、跟随启动的下一个页面
 */
public final class Ui {
    /**
     * This is a real-time cap for idleUntil; the "20 s" in its failure message is written out by
     * hand.
     */
    private static final long WAIT_MS = 20000;
    // 应用按真实时间吞掉间隔不到 500 毫秒的第二下点击：像人一样隔一会儿再点
    private static final long CLICK_PAUSE_MS = 600;
    /**
     * These are the controllers in the order they were created. The list is static, so it lasts
     * across tests until close() clears it.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * This is the wall-clock time of the previous click. It starts at zero, so the first click of
     * a run never waits.
     */
    private static long lastClick;

    private Ui() {}

    /**
     * 从启动图标启动 WelcomeActivity，等它按服务器给的应用类型启动主页，建好并返回主页
     */
    public static Activity launch() {
        // This uses the same action and category a home screen sends, so WelcomeActivity starts as
        // it would from the launcher icon.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity welcome = open(Robolectric.buildActivity(WelcomeActivity.class, launch));
        // This is the text prefix of the toast the welcome page shows when starting fails, read
        // from resources rather than written out.
        String error = welcome.getString(R.string.sts_14005);
        // 只运行已到期的消息，不拨时钟：启动失败时排好的 System.exit 不会执行
        Intent[] next = new Intent[1];
        idleUntil("the start to open the main page", () -> {
            String toast = ShadowToast.getTextOfLatestToast();
            // A failure toast ends the test at once instead of letting it wait the full 20
            // seconds.
            if (toast != null && toast.startsWith(error)) fail("start failed: " + toast);
            // getNextStartedActivity takes the intent off the shadow's queue, so it is kept in
            // next[0] for use after the loop.
            next[0] = shadowOf(welcome).getNextStartedActivity();
            return next[0] != null;
        }, false);
        return open(next[0]);
    }

    /**
     * 建好并显示 intent 指向的页面；close() 时依次销毁
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            // The class comes from the intent's explicit component, so the intent must name one.
            // The cast to T is unchecked and rests on the caller's type.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return open(Robolectric.buildActivity(cls, intent));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The controller is recorded before setup(), so a page whose creation throws is still visited
     * by close().
     */
    private static <T extends Activity> T open(ActivityController<T> controller) {
        opened.add(controller);
        return controller.setup().get();
    }

    /**
     * from 启动的下一个页面（应为 cls），建好并返回
     */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent[] next = new Intent[1];
        // This fails after 20 seconds if nothing was started. The started page must then match cls
        // exactly by class name, not by subtype.
        idleUntil(cls.getSimpleName() + " to be started", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return open(next[0]);
    }

    /**
     * 销毁 launch/open/follow 建过的页面（后建的先销毁）
     */
    public static void close() {
        // The loop runs newest first, so each page is destroyed before the page that opened it.
        for (int i = opened.size() - 1; i >= 0; i--) {
            ActivityController<?> c = opened.get(i);
            try {
                // Pages already destroyed are skipped. Lifecycle calls that throw on a page that
                // ended itself are swallowed, so one such page does not stop the others from being
                // destroyed.
                if (!c.get().isDestroyed()) c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // 页面已自行结束
            }
        }
        // The list is cleared because it is static; otherwise the next test would try to destroy
        // these pages again.
        opened.clear();
        // 等应用的后台任务做完：留到下一个测试里的任务会关掉下一个应用刚打开的数据库
        if (VVPApplication.instance != null) {
            // Both pools are cast to ThreadPoolExecutor in awaitIdle, so they must be of that
            // type.
            awaitIdle(VVPApplication.instance.executorService);
            awaitIdle(VVPApplication.instance.apiService);
        }
    }

    private static void awaitIdle(ExecutorService pool) {
        // This polls every 20 ms and gives up quietly after 5 seconds of real time instead of
        // failing. Tasks still queued but not started are not counted by getActiveCount.
        long end = System.currentTimeMillis() + 5000;
        while (((ThreadPoolExecutor) pool).getActiveCount() > 0 && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the wait ends early.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * 用户回到 activity：它上面打开的页面结束了，系统让它停下后重新显示（onRestart、onStart、onResume）
     */
    public static void backTo(Activity activity) {
        // The activity is found by identity among the opened controllers; a page not built through
        // this class makes the test fail.
        for (ActivityController<?> c : opened) {
            if (c.get() == activity) {
                // The lifecycle goes from resumed to stopped and back to resumed, which is what
                // the system does when the page on top of this one finishes.
                c.pause().stop().restart().resume();
                return;
            }
        }
        fail("not opened: " + activity);
    }

    public static void idleUntil(String what, BooleanSupplier done) {
        idleUntil(what, done, true);
    }

    // 运行主线程消息（tick 时也拨动时钟，让延迟的消息到期）直到 done，最多 20 秒
    private static void idleUntil(String what, BooleanSupplier done, boolean tick) {
        // The deadline is in wall time, not looper time. With tick, each round also moves the
        // looper clock forward by 20 ms.
        long end = System.currentTimeMillis() + WAIT_MS;
        try {
            while (true) {
                // idleFor advances the paused clock and runs whatever becomes due. idle() runs
                // only what is due now, so delayed posts stay queued.
                if (tick) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                else shadowOf(Looper.getMainLooper()).idle();
                // done is checked after the looper has run, so even a condition that is already
                // true gets one pass of messages first.
                if (done.getAsBoolean()) return;
                if (System.currentTimeMillis() > end) fail("waited 20 s for " + what);
                // The short real-time sleep lets background threads finish work and post their
                // results before the next poll.
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            fail("interrupted waiting for " + what);
        }
    }

    /**
     * root 下看得见的、文字等于 text 的 TextView；没有则为 null
     */
    public static TextView findText(View root, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text matches too.
        // isShown requires the view and all its ancestors to be visible and attached.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return (TextView) root;
        }
        // The search is depth-first with children in index order, and the first match is returned.
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * 等 activity 上出现文字 text，返回显示它的视图
     */
    public static TextView awaitText(Activity activity, String text) {
        TextView[] found = new TextView[1];
        // Only the activity's own decor view is searched, so text in a dialog's separate window is
        // not found here.
        idleUntil("\"" + text + "\" to show", () -> (found[0] = findText(activity.getWindow().getDecorView(), text)) != null);
        return found[0];
    }

    /**
     * 像用户一样在列表里往下翻，直到看得见文字 text（列表的数据先要到）
     */
    public static TextView scrollToText(RecyclerView list, String text) {
        TextView[] found = new TextView[1];
        idleUntil("\"" + text + "\" in the list", () -> {
            RecyclerView.Adapter<?> adapter = list.getAdapter();
            // Each poll starts again from position 0 and scrolls one row at a time, running layout
            // with idle() until the text appears. A null adapter means the data has not arrived
            // yet, and the poll is retried.
            for (int i = 0; adapter != null && i < adapter.getItemCount() && found[0] == null; i++) {
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                found[0] = findText(list, text);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * 像用户一样点击：视图须看得见、有大小；点在文字上时交给可点击的上层视图
     */
    public static void click(View view) {
        // A hidden or zero-sized view could not be touched by a user, so the test fails instead of
        // clicking it.
        assertNotNull(view);
        if (!view.isShown()) fail("not shown: " + view);
        if (view.getWidth() == 0 || view.getHeight() == 0) fail("no size to tap: " + view);
        // The click climbs to the nearest clickable ancestor. If none is clickable, it stops at
        // the topmost View and clicks that.
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
        // This waits out the rest of CLICK_PAUSE_MS since the last click. For example, a click 200
        // ms after the previous one first sleeps 400 ms.
        long wait = lastClick + CLICK_PAUSE_MS - System.currentTimeMillis();
        try {
            if (wait > 0) Thread.sleep(wait);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // lastClick is taken after the click. The looper then runs, so the caller sees the click's
        // effects.
        target.performClick();
        lastClick = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void clickText(Activity activity, String text) {
        click(awaitText(activity, text));
    }

    /**
     * 从上往下拉（下拉刷新）
     */
    public static void pullToRefresh(View list) {
        // The drag starts with a down at y=20, then moves to 40, 400 and 800, all at x=50 and 20
        // ms apart. The up comes at 800 after 100 ms, so the whole drag is 780 px downward in the
        // view's own coordinates.
        long now = SystemClock.uptimeMillis();
        int[] ys = {20, 40, 400, 800};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, action, 50, ys[i], 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, 800, 0));
    }
}
