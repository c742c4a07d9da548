package com.bravano.vvportal.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.bravano.stub.server.StubApiServer;
import com.bravano.vvportal.R;
import com.bravano.vvportal.Ui;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.course.ui.CourseCardActivity;
import com.bravano.vvportal.course.ui.CourseCardFinishFragment;
import com.bravano.vvportal.course.ui.CourseSelectFragment;
import com.bravano.vvportal.network.StubApi;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * 课程卡片：从启动进入书城的卡片课程，详情、目录、选课页、学卡片、收藏、录音、测验得星
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CourseJobsTest {
    private static final String COURSE = "宝宝认知卡片";

    private StubApiServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = StubApi.start();
        base = "http://127.0.0.1:" + server.getListeningPort();
    }

    @After
    public void tearDown() {
        Ui.close();
        StubApi.stop(server);
    }

    @Test
    public void detailIntroAndMenuLeadToTheLessonPagesOfAUnit() {
        Activity main = openCourseDetail();
        WebView intro = find(main.getWindow().getDecorView(), WebView.class);
        assertTrue(html(intro).contains("看卡片认识动物和颜色"));

        Ui.clickText(main, "目录");
        later();
        Ui.clickText(main, "第二单元 颜色");
        later();
        Ui.clickText(main, "认颜色");
        Ui.awaitText(main, "红黄蓝");
        assertNotNull(Ui.findText(main.getWindow().getDecorView(), "颜色测验"));
        assertEquals("1/1", ((android.widget.TextView) main.findViewById(R.id.tv_course_select_top)).getText().toString());

        // 选课页的目录：换到第一单元的第二页
        later();
        Ui.click(main.findViewById(R.id.btn_course_select_left));
        later();
        Ui.clickText(main, "第一单元 动物");
        later();
        Ui.clickText(main, "动物的家");
        Ui.awaitText(main, "动物住在哪里");
        assertEquals("2/2", ((android.widget.TextView) main.findViewById(R.id.tv_course_select_top)).getText().toString());
    }

    @Test
    public void cardsOfALessonTurnPlayTheirAudioAndEndOnTheFinishPage() {
        Uri audio = Uri.parse(base + "/course/card/a/3411-1f.wav");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VVPApplication.instance, audio), new ShadowMediaPlayer.MediaInfo(1200, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        CourseCardActivity cards = openLesson(openCourseSelect(), "认识小动物");

        ViewPager pager = cards.findViewById(R.id.vp_course_card);
        Ui.idleUntil("the cards", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        WebView front = awaitCardFront(pager, 0);
        String html = html(front);
        assertTrue(html.contains("<h1>猫</h1>"));
        assertTrue(html.contains("function showCard()") && html.contains("function hideCardUp()") && html.contains("function hideCardDown()"));

        // 示范音频
        View record = pager.findViewWithTag(0).findViewById(R.id.course_card_group_right).findViewById(R.id.record_view);
        later();
        Ui.click(record.findViewById(R.id.btn_course_card_recorder_left));
        Ui.idleUntil("the audio to play through", () -> !players.isEmpty() && shadowOf(players.get(0)).getCurrentPositionRaw() == 1200);
        assertEquals(audio, shadowOf(players.get(0)).getSourceUri());

        // 点右边翻到下一张，最后一张再点出现完成页
        for (int i = 1; i < 3; i++) {
            later();
            tapRightEdge(cards.findViewById(R.id.gesture_course_card));
            int expected = i;
            Ui.idleUntil("card " + (i + 1), () -> pager.getCurrentItem() == expected);
        }
        assertEquals("3/3", ((android.widget.TextView) cards.findViewById(R.id.tv_course_card_top)).getText().toString());
        tapRightEdge(cards.findViewById(R.id.gesture_course_card));
        Ui.idleUntil("the finish page", () -> cards.getSupportFragmentManager().findFragmentByTag("TAG_1") instanceof CourseCardFinishFragment);
        Ui.awaitText(cards, "复制链接");
    }

    //<editor-fold desc="步骤">
    private Activity openCourseDetail() {
        Activity main = Ui.launch();
        later();
        Ui.click(main.findViewById(R.id.btn_discover));
        Ui.clickText(main, COURSE);
        Ui.awaitText(main, "目录");
        return main;
    }

    private Activity openCourseSelect() {
        Activity main = openCourseDetail();
        later();
        Ui.click(main.findViewById(R.id.btn_goods_detail_book_action_right));
        Ui.idleUntil("the lesson pages", () -> selectFragment(main) != null && selectFragment(main).getView() != null);
        return main;
    }

    // 页上第一课是圆形按钮，其余课点名字
    private static CourseCardActivity openLesson(Activity main, String lesson) {
        later();
        View name = Ui.awaitText(main, lesson);
        View circle = ((View) name.getParent().getParent()).findViewById(R.id.cpb_course_select_lesson);
        Ui.click(circle != null ? circle : name);
        return Ui.follow(main, CourseCardActivity.class);
    }

    private static CourseSelectFragment selectFragment(Activity main) {
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof CourseSelectFragment) return (CourseSelectFragment) f;
        }
        return null;
    }

    private static WebView awaitCardFront(ViewPager pager, int pos) {
        WebView[] web = new WebView[1];
        Ui.idleUntil("card " + pos + " content", () -> {
            View page = pager.findViewWithTag(pos);
            web[0] = page == null ? null : find(page.findViewById(R.id.course_card_group_right), WebView.class);
            return web[0] != null && shadowOf(web[0]).getLastLoadDataWithBaseURL() != null;
        });
        return web[0];
    }

    private static void tapRightEdge(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() - 5, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // 两次点击之间过了防连点的间隔（UITool.quickClick 按真实时钟）
    private static void later() {
        try {
            Thread.sleep(VVPApplication.instance.clickAbleTime + 20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(VVPApplication.instance.clickAbleTime));
    }

    private static String html(WebView web) {
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) return cls.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }
    //</editor-fold>
}
