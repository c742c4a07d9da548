/*
 * End-to-end tests of the course features, each run against an in-process stub API server that is
 * started fresh per test. Pages are reached as a user would reach them. The app is launched, the
 * discover tab opened, then a course detail, and from there its lessons page, card lessons,
 * favourites, exams and classrooms, using the step helpers at the bottom of the class. Waits go
 * through Ui.idleUntil, and later() comes before nearly every click so the app's real-time
 * quick-click filter lets the click through. Some answers are fetched from the stub over HTTP the
 * way a web page would fetch them.
 */
package com.bravano.vvportal.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.RoomDatabase;
import androidx.viewpager.widget.ViewPager;

import com.bravano.stub.server.StubApiServer;
import com.bravano.vvportal.R;
import com.bravano.vvportal.Ui;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.activity.QRCodeActivity;
import com.bravano.vvportal.course.ui.CourseCardActivity;
import com.bravano.vvportal.course.ui.CourseCardFinishFragment;
import com.bravano.vvportal.course.ui.CourseExamActivity;
import com.bravano.vvportal.course.ui.CourseSelectFragment;
import com.bravano.vvportal.database.ClassroomDatabase;
import com.bravano.vvportal.database.CourseCardDatabase;
import com.bravano.vvportal.interfaces.VVPWebViewInterface;
import com.bravano.vvportal.interfaces.VVPWebViewJSAdapter;
import com.bravano.vvportal.network.StubApi;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * 课程：从启动进入书城的卡片课程（详情、目录、选课页、学卡片、收藏、录音、测验得星）、课程模板的内容页、扫码加入班级
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CourseJobsTest {
    /**
     * This course title is looked for on screen by the detail step and in the classroom list.
     */
    private static final String COURSE = "宝宝认知卡片";

    /**
     * The server is started in setUp and stopped in tearDown. base is its loopback address and
     * port, used to build the URLs the stub answers.
     */
    private StubApiServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // 课程卡片和班级的 Room 数据库单例留着上一个测试的应用
        for (Class<?> c : new Class<?>[]{CourseCardDatabase.class, ClassroomDatabase.class}) {
            // The private static instance field is reached by reflection. Any open database is
            // closed and the field set to null, so the app opens a new one for this test.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            if (f.get(null) != null) ((RoomDatabase) f.get(null)).close();
            f.set(null, null);
        }
        server = StubApi.start();
        base = "http://127.0.0.1:" + server.getListeningPort();
    }

    @After
    public void tearDown() {
        // Pages are closed and the app's pools awaited before the server stops, so late requests
        // still find it running.
        Ui.close();
        StubApi.stop(server);
    }

    @Test
    public void detailIntroAndMenuLeadToTheLessonPagesOfAUnit() throws Exception {
        Activity main = openCourseDetail();
        // The first visible WebView in the window holds the course introduction.
        WebView intro = find(main.getWindow().getDecorView(), WebView.class);
        assertTrue(html(intro).contains("看卡片认识动物和颜色"));

        // 在别处做过的测验：选课页从服务器取得星
        int user = VVPApplication.instance.member.id;
        // Answers for exam 3422 are sent straight to the stub, which replies with 3 stars. The
        // lessons page later fetches them from the server.
        assertEquals(3, new JSONObject(get(base + "/course/exam/answer?exam=3422&user=" + user + "&answers=0,1")).getInt("star"));

        Ui.clickText(main, "目录");
        later();
        Ui.clickText(main, "第二单元 颜色");
        later();
        Ui.clickText(main, "认颜色");
        Ui.awaitText(main, "红黄蓝");
        // The star image sits in the same row as the exam's name and is reached through the name
        // view's parent.
        ImageView star = ((View) Ui.findText(main.getWindow().getDecorView(), "颜色测验").getParent()).findViewById(R.id.iv_course_select_2_star);
        // The drawable's resource id is read from its shadow. The wait ends once the three-star
        // image has been set.
        Ui.idleUntil("three stars", () -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.mipmap.card_star_3);
        // The top counter shows page 1 of 1 for this unit.
        assertEquals("1/1", ((android.widget.TextView) main.findViewById(R.id.tv_course_select_top)).getText().toString());

        // 选课页的目录：换到第一单元的第二页
        later();
        // The left button opens the lessons page's menu, where another unit can be chosen.
        Ui.click(main.findViewById(R.id.btn_course_select_left));
        later();
        Ui.clickText(main, "第一单元 动物");
        later();
        Ui.clickText(main, "动物的家");
        Ui.awaitText(main, "动物住在哪里");
        // The counter now reads page 2 of 2, the second page of the first unit.
        assertEquals("2/2", ((android.widget.TextView) main.findViewById(R.id.tv_course_select_top)).getText().toString());
    }

    @Test
    public void aCourseContentShowsItsTemplatesAndOpensAnExamFromItsMenu() {
        // This test uses a second course from the stub data, whose content page is built from
        // templates.
        Activity main = openCourseDetail("幼儿英语微课");
        later();
        Ui.click(main.findViewById(R.id.btn_goods_detail_book_action_right));
        // 课程模板：目录、图文
        Ui.awaitText(main, "学习指南");
        Ui.awaitText(main, "第一单元 问好");
        later();
        Ui.clickText(main, "学习指南");
        WebView web = find(main.findViewById(R.id.container_course_content_web), WebView.class);
        assertTrue(html(web).contains("每天学一课"));
        later();
        Ui.clickText(main, "目录");
        later();
        Ui.clickText(main, "第一单元 问好");
        // 展开的单元下是目录节点和它的课时，课时一行显示节点的名字
        RecyclerView menu = (RecyclerView) Ui.awaitText(main, "问好测验").getParent();
        // The expanded unit gives three rows. Row 2, the lesson, must be laid out before it can be
        // clicked.
        Ui.idleUntil("the lesson row", () -> menu.getAdapter().getItemCount() == 3 && menu.findViewHolderForAdapterPosition(2) != null);
        later();
        Ui.click(menu.findViewHolderForAdapterPosition(2).itemView);
        // Ui.follow builds the exam page and adds it to Ui's opened list for close().
        CourseExamActivity exam = Ui.follow(main, CourseExamActivity.class);
        WebView page = find(exam.findViewById(R.id.container_course_exam), WebView.class);
        Ui.idleUntil("the exam page", () -> shadowOf(page).getLastLoadedUrl() != null);
        // The expected URL is base plus exam 3423, the current member's id and sr=1.
        assertEquals(base + "/course/exam?exam=3423&user=" + VVPApplication.instance.member.id + "&sr=1", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void cardsOfALessonTurnPlayTheirAudioAndEndOnTheFinishPage() {
        // The test registers a 1200 ms duration with no preparation delay for this audio source,
        // so ShadowMediaPlayer can prepare and play it.
        Uri audio = Uri.parse(base + "/course/card/a/3411-1f.wav");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VVPApplication.instance, audio), new ShadowMediaPlayer.MediaInfo(1200, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the app creates is collected so its position and source can be
        // checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        CourseCardActivity cards = openLesson(openCourseSelect(), "认识小动物");

        ViewPager pager = cards.findViewById(R.id.vp_course_card);
        // The lesson has three cards.
        Ui.idleUntil("the cards", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        WebView front = awaitCardFront(pager, 0);
        String html = html(front);
        assertTrue(html.contains("<h1>猫</h1>"));
        // The card page must define the three functions that the app's buttons evaluate.
        assertTrue(html.contains("function showCard()") && html.contains("function hideCardUp()") && html.contains("function hideCardDown()"));

        // 页面加载完后按“隐藏上方”，调用卡片页里定义的函数；“翻转”转到反面
        shadowOf(front).getWebViewClient().onPageFinished(front, null);
        // onPageFinished is called by hand above; the app answers by evaluating showCard().
        assertEquals("javascript:showCard()", shadowOf(front).getLastEvaluatedJavascript());
        later();
        Ui.click(cards.findViewById(R.id.btn_course_card_hide));
        assertEquals("javascript:hideCardUp()", shadowOf(front).getLastEvaluatedJavascript());
        later();
        Ui.clickText(cards, "翻转");
        // Pager pages are found by their position tag; the back of a card is the left group of
        // page 0.
        View back = pager.findViewWithTag(0).findViewById(R.id.course_card_group_left);
        // The card's back is fully shown once its alpha reaches 1.
        Ui.idleUntil("the back of the card", () -> back.getAlpha() == 1f);
        assertTrue(html(find(back, WebView.class)).contains("猫爱吃鱼"));
        later();
        Ui.clickText(cards, "翻转");
        Ui.idleUntil("the front again", () -> back.getAlpha() == 0f);

        // 示范音频
        View record = pager.findViewWithTag(0).findViewById(R.id.course_card_group_right).findViewById(R.id.record_view);
        later();
        Ui.click(record.findViewById(R.id.btn_course_card_recorder_left));
        // The first player has played to the end once its raw position reaches the registered 1200
        // ms.
        Ui.idleUntil("the audio to play through", () -> !players.isEmpty() && shadowOf(players.get(0)).getCurrentPositionRaw() == 1200);
        assertEquals(audio, shadowOf(players.get(0)).getSourceUri());

        // 点右边翻到下一张，最后一张再点出现完成页
        for (int i = 1; i < 3; i++) {
            later();
            tapRightEdge(cards.findViewById(R.id.gesture_course_card));
            // i is copied into a local because the lambda cannot capture the changing loop
            // variable.
            int expected = i;
            Ui.idleUntil("card " + (i + 1), () -> pager.getCurrentItem() == expected);
        }
        // After two taps the third card of three is shown.
        assertEquals("3/3", ((android.widget.TextView) cards.findViewById(R.id.tv_course_card_top)).getText().toString());
        // One more tap past the last card shows the finish fragment under tag TAG_1.
        tapRightEdge(cards.findViewById(R.id.gesture_course_card));
        Ui.idleUntil("the finish page", () -> cards.getSupportFragmentManager().findFragmentByTag("TAG_1") instanceof CourseCardFinishFragment);
        Ui.awaitText(cards, "复制链接");
    }

    @Test
    public void aCollectedCardIsInTheFavouritesUntilItIsRemoved() {
        Activity main = openCourseSelect();
        CourseCardActivity cards = openLesson(main, "认识小动物");
        awaitCardFront(cards.findViewById(R.id.vp_course_card), 0);
        later();
        Ui.clickText(cards, "收藏");
        // The label switches to the collected text once the collect succeeds.
        Ui.awaitText(cards, "已收藏");
        quitCards(cards);

        // 选课页的收藏：收藏卡片只有这一张，取消收藏后服务器上也没有了
        CourseCardActivity favs = openFavourites(main);
        WebView front = awaitCardFront(favs.findViewById(R.id.vp_course_card), 0);
        assertTrue(html(front).contains("<h1>猫</h1>"));
        // The favourites pager holds only the one collected card.
        assertEquals(1, ((ViewPager) favs.findViewById(R.id.vp_course_card)).getAdapter().getCount());
        later();
        Ui.clickText(favs, "已收藏");
        Ui.awaitText(favs, "收藏");

        // 下拉刷新：没有收藏卡片了；再收藏这张，下拉刷新它又在收藏里
        ViewPager pager = favs.findViewById(R.id.vp_course_card);
        View noFav = favs.findViewById(R.id.tv_card_no_fav);
        // The 780 px downward drag from Ui.pullToRefresh is dispatched to the parent of the
        // refresh layout.
        Ui.pullToRefresh((View) favs.findViewById(R.id.srl_course_card).getParent());
        Ui.idleUntil("no favourite cards", noFav::isShown);
        later();
        Ui.clickText(favs, "收藏");
        Ui.awaitText(favs, "已收藏");
        // The current adapter is kept, so the wait below can tell the refreshed adapter from the
        // old one.
        Object before = pager.getAdapter();
        Ui.pullToRefresh((View) favs.findViewById(R.id.srl_course_card).getParent());
        Ui.idleUntil("the favourite card again", () -> pager.getAdapter() != before && !noFav.isShown());
        awaitCardFront(pager, 0);
        later();
        Ui.clickText(favs, "已收藏");
        Ui.awaitText(favs, "收藏");
        later();
        Ui.click(favs.findViewById(R.id.btn_course_card_return));
        // Reopened favourites load their cards again, so an empty page shows that the removal
        // held.
        CourseCardActivity again = openFavourites(main);
        Ui.idleUntil("no favourite cards", () -> again.findViewById(R.id.tv_card_no_fav).isShown());
    }

    @Test
    public void aRecordingOnACardAndTheLearningRecordOfTheLesson() {
        // Audio recording permission is granted to the application before the recorder is used.
        shadowOf(VVPApplication.instance).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity main = openCourseSelect();
        CourseCardActivity cards = openLesson(main, "认识小动物");
        ViewPager pager = cards.findViewById(R.id.vp_course_card);
        awaitCardFront(pager, 0);

        // 录音：中间按钮开始（看录音中的样子要在动画帧之前），到卡片的录音时长（5 秒）自动结束
        View record = pager.findViewWithTag(0).findViewById(R.id.course_card_group_right).findViewById(R.id.record_view);
        ImageView center = record.findViewById(R.id.btn_course_card_recorder_center);
        later();
        assertTrue(center.isShown() && center.performClick());
        assertEquals(R.mipmap.ic_course_card_record_stop, shadowOf(center.getDrawable()).getCreatedFromResId());
        assertTrue(record.findViewById(R.id.cpb_course_recorder_center).isShown());
        // Six seconds of looper time runs past the card's 5 second recording length, after which
        // the start icon is back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(R.mipmap.ic_course_card_record_start, shadowOf(center.getDrawable()).getCreatedFromResId());

        // 学到第二张退出，再开这一课时问是否从第二张继续
        later();
        // Tapping near the right edge turns to the second card.
        tapRightEdge(cards.findViewById(R.id.gesture_course_card));
        Ui.idleUntil("card 2", () -> pager.getCurrentItem() == 1);
        later();
        quitCards(cards);
        later();
        Ui.click(circle(main, "认识小动物"));
        // The continue dialog is looked up by CourseSelectFragment.CONTINUE_TAG and must name the
        // second card.
        Fragment dialog = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(CourseSelectFragment.CONTINUE_TAG);
        assertNotNull(dialog);
        assertNotNull(Ui.findText(dialog.requireView(), "上次学习到第2张卡片"));
        later();
        // Continuing starts a new card page that opens at index 1, which is shown as 2/3.
        Ui.click(dialog.requireView().findViewById(R.id.btn_record_dialog_continue));
        CourseCardActivity again = Ui.follow(main, CourseCardActivity.class);
        ViewPager pager2 = again.findViewById(R.id.vp_course_card);
        Ui.idleUntil("the second card", () -> pager2.getAdapter() != null && pager2.getCurrentItem() == 1);
        Ui.awaitText(again, "2/3");
    }

    @Test
    public void anExamFromALessonGivesTheLessonItsStars() throws Exception {
        Activity main = openCourseSelect();
        View name = Ui.awaitText(main, "小动物测验");
        ImageView star = ((View) name.getParent()).findViewById(R.id.iv_course_select_3_star);
        // There are no stars before the exam is taken.
        assertEquals(R.mipmap.card_star_0, shadowOf(star.getDrawable()).getCreatedFromResId());
        later();
        Ui.click(name);
        // The local follow returns the controller without adding it to Ui's opened list, so this
        // page is destroyed by hand further down.
        ActivityController<CourseExamActivity> exam = follow(main, CourseExamActivity.class);
        WebView web = find(exam.get().findViewById(R.id.container_course_exam), WebView.class);
        Ui.idleUntil("the exam page", () -> shadowOf(web).getLastLoadedUrl() != null);
        int user = VVPApplication.instance.member.id;
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(base + "/course/exam?exam=3421&user=" + user + "&sr=1", url);

        // 网页里的脚本：交卷（三题对两题），把得星交给 Java，关闭测验页
        assertTrue(get(url).contains("CourseWebInterface.onLessonStarChange(r.star)"));
        // Answering 1,0,0 to exam 3421 gives 2 stars from the stub.
        int stars = new JSONObject(get(base + "/course/exam/answer?exam=3421&user=" + user + "&answers=1,0,0")).getInt("star");
        assertEquals(2, stars);
        // The JavaScript interface registered under JS_NAME is called directly, as the page's
        // script would call it.
        VVPWebViewJSAdapter page = (VVPWebViewJSAdapter) shadowOf(web).getJavascriptInterface(VVPWebViewInterface.JS_NAME);
        page.onLessonStarChange(stars);
        page.closeWebPage();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(exam.get().isFinishing());
        // refreshLessonStarData is a static flag on CourseSelectFragment; the wait ends when it
        // becomes true.
        Ui.idleUntil("the star to be saved", () -> CourseSelectFragment.refreshLessonStarData);
        // The exam page is destroyed before the lessons page's star is checked for two stars.
        exam.pause().stop().destroy();
        Ui.idleUntil("two stars", () -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.mipmap.card_star_2);
    }

    @Test
    public void aScannedClassroomIsJoinedAfterLoginAndListedOnThePersonalPage() {
        // Camera permission is granted before the scan page is opened.
        shadowOf(VVPApplication.instance).grantPermissions(Manifest.permission.CAMERA);
        Activity main = Ui.launch();

        // 扫到不存在的班级
        scan(main, base + "/course/classroom?type=1&group=999");
        // Group 999 is not in the stub data, so the page reports an unknown classroom and the join
        // button stays disabled.
        Ui.awaitText(main, "班级不存在");
        assertTrue(!main.findViewById(R.id.btn_classroom_reg_join).isEnabled());
        later();
        Ui.click(main.findViewById(R.id.btn_classroom_reg_return));

        // 扫到班级：游客加入前先登录，登录后加入，个人中心的班级里有它
        scan(main, base + "/course/classroom?type=1&group=801");
        // Group 801 is a known classroom; its name and teacher line must both appear.
        Ui.awaitText(main, "小一班");
        Ui.awaitText(main, "老师：王老师");
        later();
        // Tapping join as a guest brings up the login dialog first.
        Ui.click(main.findViewById(R.id.btn_classroom_reg_join));
        logIn(main, "13900000001", "123456");
        // The join button is enabled again after login and is then tapped a second time.
        Ui.idleUntil("the join button", () -> main.findViewById(R.id.btn_classroom_reg_join).isEnabled());
        Ui.awaitText(main, "班级人数：24");
        later();
        Ui.click(main.findViewById(R.id.btn_classroom_reg_join));
        // Joining is confirmed by the exact text of the latest toast.
        Ui.idleUntil("joined", () -> "加入班级成功".equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView list = awaitView(main, R.id.rv_classroom);
        Ui.idleUntil("the classroom list", () -> Ui.findText(list, "小一班") != null);

        // 班级在有效期内：它的课程打开详情
        later();
        // Tapping the classroom's course opens its detail, which shows the menu text.
        Ui.click(Ui.findText(list, COURSE));
        Ui.awaitText(main, "目录");
    }

    @Test
    public void theClassroomsShowNothingWhenTheServerCannotBeReached() {
        Activity main = Ui.launch();
        later();
        Ui.click(main.findViewById(R.id.btn_personal));
        Ui.awaitText(main, "我的班级");

        // 服务器连不上：班级请求失败，显示“暂无数据”
        server.stop();
        // The server was stopped just above, so the classroom request made after this tap fails.
        later();
        Ui.clickText(main, "我的班级");
        awaitView(main, R.id.tv_classroom_err);
        // The error view is shown while the list stays hidden.
        assertTrue(!main.findViewById(R.id.rv_classroom).isShown());
    }

    //<editor-fold desc="步骤">
    private Activity openCourseDetail() {
        return openCourseDetail(COURSE);
    }

    /**
     * The steps are: launch, tap the discover button, wait for and tap the course title, then wait
     * for the detail's menu text.
     */
    private Activity openCourseDetail(String course) {
        Activity main = Ui.launch();
        later();
        Ui.click(main.findViewById(R.id.btn_discover));
        Ui.awaitText(main, course);
        later();
        Ui.clickText(main, course);
        Ui.awaitText(main, "目录");
        return main;
    }

    private Activity openCourseSelect() {
        Activity main = openCourseDetail();
        later();
        // The right action button opens the lessons page. The wait needs the fragment to exist and
        // its view to be created.
        Ui.click(main.findViewById(R.id.btn_goods_detail_book_action_right));
        Ui.idleUntil("the lesson pages", () -> selectFragment(main) != null && selectFragment(main).getView() != null);
        return main;
    }

    /**
     * The step taps the lesson and builds the card page it starts.
     */
    private static CourseCardActivity openLesson(Activity main, String lesson) {
        later();
        Ui.click(circle(main, lesson));
        return Ui.follow(main, CourseCardActivity.class);
    }

    // 页上第一课是圆形按钮，其余课点名字
    private static View circle(Activity main, String lesson) {
        View name = Ui.awaitText(main, lesson);
        // The step looks two levels up from the name for the circle button. In a row without one,
        // the name view itself is clicked.
        View circle = ((View) name.getParent().getParent()).findViewById(R.id.cpb_course_select_lesson);
        return circle != null ? circle : name;
    }

    private static void quitCards(CourseCardActivity cards) {
        // Return may raise an exit alert under tag b7. It is confirmed only when present, and the
        // card page must then be finishing.
        Ui.click(cards.findViewById(R.id.btn_course_card_return));
        Fragment alert = cards.getSupportFragmentManager().findFragmentByTag("b7");
        if (alert != null) Ui.click(Ui.findText(alert.requireView(), "退出"));
        Ui.idleUntil("the cards to close", cards::isFinishing);
    }

    private static CourseCardActivity openFavourites(Activity main) {
        later();
        // The right button shows a choice dialog under FRAG_COURSE_FAV_SELECT. Its view must exist
        // before its text can be found and clicked.
        Ui.click(main.findViewById(R.id.btn_course_select_right));
        Fragment[] dialog = new Fragment[1];
        Ui.idleUntil("the favourites choice", () -> (dialog[0] = ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag("FRAG_COURSE_FAV_SELECT")) != null && dialog[0].getView() != null);
        later();
        Ui.click(Ui.findText(dialog[0].requireView(), "收藏卡片"));
        return Ui.follow(main, CourseCardActivity.class);
    }

    // 扫码页里输入二维码内容（本机没有相机），结果交回书城
    private static void scan(Activity main, String code) {
        later();
        Ui.click(main.findViewById(R.id.views_stb_scan));
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        Ui.idleUntil("the scanner", () -> (next[0] = shadowOf(main).getNextStartedActivityForResult()) != null);
        // The scanner is built from the intent the store started for a result. It is not added to
        // Ui's opened list and is destroyed by hand after its result is taken.
        ActivityController<QRCodeActivity> qr = Robolectric.buildActivity(QRCodeActivity.class, next[0].intent).setup();
        ((EditText) qr.get().findViewById(R.id.et_qr_content)).setText(code);
        later();
        Ui.click(qr.get().findViewById(R.id.btn_qr_confirm));
        assertTrue(qr.get().isFinishing());
        // receiveResult hands the scanner's result code and intent back to the store, which calls
        // its onActivityResult.
        shadowOf(main).receiveResult(next[0].intent, shadowOf(qr.get()).getResultCode(), shadowOf(qr.get()).getResultIntent());
        qr.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void logIn(Activity main, String account, String password) {
        View[] dialog = new View[1];
        // The login dialog is the latest Dialog whose window shows the sts_12048 text. That text's
        // parent holds the image that leads to the account form.
        String vvp = main.getString(R.string.sts_12048);
        Ui.idleUntil("the login dialog", () -> ShadowDialog.getLatestDialog() != null
                && Ui.findText(dialog[0] = ShadowDialog.getLatestDialog().getWindow().getDecorView(), vvp) != null);
        ViewGroup button = (ViewGroup) Ui.findText(dialog[0], vvp).getParent();
        later();
        // Every ImageView child of that parent is clicked.
        for (int i = 0; i < button.getChildCount(); i++) {
            if (button.getChildAt(i) instanceof ImageView) Ui.click(button.getChildAt(i));
        }
        Ui.idleUntil("the account login", () -> dialog[0].findViewById(R.id.et_login_account) != null
                && dialog[0].findViewById(R.id.et_login_account).isShown());
        ((EditText) dialog[0].findViewById(R.id.et_login_account)).setText(account);
        ((EditText) dialog[0].findViewById(R.id.et_login_password)).setText(password);
        later();
        Ui.click(dialog[0].findViewById(R.id.btn_login_login));
        // Login is treated as done once the application's member is no longer a guest.
        Ui.idleUntil("the login", () -> !VVPApplication.instance.member.isGuest());
    }

    private static <T extends View> T awaitView(Activity activity, int id) {
        // The resource entry name of the id makes the failure message readable.
        Ui.idleUntil("view " + activity.getResources().getResourceEntryName(id), () -> activity.findViewById(id) != null
                && activity.findViewById(id).isShown());
        return activity.findViewById(id);
    }

    /**
     * This works like Ui.follow but returns the controller and leaves it out of Ui's opened list,
     * so the caller must destroy it.
     */
    private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
        Intent[] next = new Intent[1];
        Ui.idleUntil(cls.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, next[0]).setup();
    }

    // 像网页一样从替身取一个地址
    private static String get(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // This is a plain GET on the stub. An error status makes getInputStream throw before the
        // status assertion runs.
        try (InputStream in = c.getInputStream()) {
            assertEquals(200, c.getResponseCode());
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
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
            // Pages are tagged with their position. The front WebView counts as ready once
            // loadDataWithBaseURL has been called on it.
            web[0] = page == null ? null : find(page.findViewById(R.id.course_card_group_right), WebView.class);
            return web[0] != null && shadowOf(web[0]).getLastLoadDataWithBaseURL() != null;
        });
        return web[0];
    }

    private static void tapRightEdge(View view) {
        long t = SystemClock.uptimeMillis();
        // The tap point is 5 px inside the right edge, at half the view's height.
        float x = view.getWidth() - 5, y = view.getHeight() / 2f;
        // Down and up come 50 ms apart at the same point, so the gesture reads as a tap, not a
        // swipe.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // 两次点击之间过了防连点的间隔（UITool.quickClick 按真实时钟）
    private static void later() {
        try {
            // The sleep is in real time so the app's quick-click check passes. The extra 20 ms
            // keeps it safely past the limit.
            Thread.sleep(VVPApplication.instance.clickAbleTime + 20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // The looper clock is then advanced by the same span, so posts delayed by up to
        // clickAbleTime also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(VVPApplication.instance.clickAbleTime));
    }

    private static String html(WebView web) {
        // This returns the data last passed to loadDataWithBaseURL, which awaitCardFront waits for
        // before html is read.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    // root 下看得见的第一个 cls
    private static <T extends View> T find(View root, Class<T> cls) {
        // A hidden root ends the search for its whole subtree.
        if (!root.isShown()) return null;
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
