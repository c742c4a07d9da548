/*
 * Robolectric end-to-end tests of multimedia courses opened from the store against the stub API
 * server. Each test starts the stub server and MediaHost in setUp; tearDown closes the UI, tears
 * down MediaHost and then stops the server. The course has three lessons: 春晓 is an audio lesson
 * with a downloaded file and lyric lines, 静夜思 a video lesson played from its download through a
 * local HLS server with subtitles, and 登鹳雀楼 a lesson whose file is missing. One test opens an
 * issue of a subscription column instead. Player state is read from the MediaPlayer shadow and the
 * current lesson from MultimediaService.
 */
package com.bravano.vvportal.multimedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bravano.stub.server.StubApiServer;
import com.bravano.vvportal.R;
import com.bravano.vvportal.Ui;
import com.bravano.vvportal.loading.ViewerLoadingActivity;
import com.bravano.vvportal.multimedia.course.Lesson;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.network.StubApi;
import com.bravano.vvportal.util.FileTool;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HexFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * 多媒体课程：从书城打开免费的音视频课，课程页、播放与暂停、上一节下一节、歌词与字幕、缺文件的课；专栏的一期
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MultimediaActivityTest {

    /**
     * Stub API server started per test and stopped last in tearDown, after the UI and MediaHost.
     */
    private StubApiServer server;

    @Before
    public void setUp() throws Exception {
        server = StubApi.start();
        MediaHost.setUp();
    }

    @After
    public void tearDown() {
        Ui.close();
        MediaHost.tearDown();
        StubApi.stop(server);
    }

    @Test
    public void coursePageShowsTheLessonAndItsPlaylist() {
        // Opening 春晓 shows the course title and the next-lesson hint naming the second lesson; the
        // playlist panel opened by its button lists all three lessons.
        MultimediaActivity activity = MediaHost.openCourse("春晓");

        assertNotNull(Ui.findText(activity.getWindow().getDecorView(), "古诗声律课"));
        Ui.awaitText(activity, "下一节：静夜思");
        Ui.click(activity.findViewById(R.id.btn_multimedia_playlist));
        View playlist = activity.findViewById(R.id.rv_multimedia_playlist);
        for (String lesson : new String[]{"春晓", "静夜思", "登鹳雀楼"}) {
            assertNotNull(lesson, Ui.findText(playlist, lesson));
        }
    }

    @Test
    public void audioLessonPlaysItsDownloadedFileAndPausesOnThePageAndOnTheStoreBar() {
        MultimediaActivity activity = MediaHost.openCourse("春晓");
        // Playback starts by itself once the page opens; the test waits on the service's state
        // rather than on the player.
        MediaHost.await("the audio to play", () -> MediaHost.service().isInPlayingState());
        // The path comes from the app's own FileTool for book 335 and the remote path, so the
        // assertion checks that the player got the local file rather than a remote address.
        File file = FileTool.getLocalFileByUrl(335, "files/c901bravano/media/b335/3351.wav");
        assertEquals(DataSource.toDataSource(activity, Uri.fromFile(file)), MediaHost.player().getDataSource());

        // The play button toggles: STARTED to PAUSED on the first click, back to STARTED on the
        // second.
        Ui.click(activity.findViewById(R.id.btn_multimedia_play));
        assertEquals(ShadowMediaPlayer.State.PAUSED, MediaHost.player().getState());
        Ui.click(activity.findViewById(R.id.btn_multimedia_play));
        assertEquals(ShadowMediaPlayer.State.STARTED, MediaHost.player().getState());

        // 离开播放页，音频在后台继续，书城显示控制条
        Ui.click(activity.findViewById(R.id.btn_multimedia_return));
        // Return finishes the course page while the service keeps playing, and the store then
        // shows its control bar with the lesson name.
        assertTrue(activity.isFinishing());
        View bar = MediaHost.store.findViewById(R.id.container_store_ctl);
        // Waits until the name appears anywhere in the store, then checks that it is inside the
        // control bar.
        Ui.awaitText(MediaHost.store, "春晓");
        assertNotNull(Ui.findText(bar, "春晓"));
        assertTrue(MediaHost.service().isInPlayingState());
        Ui.click(bar.findViewById(R.id.btn_multimedia_ctl_play));
        assertEquals(ShadowMediaPlayer.State.PAUSED, MediaHost.player().getState());
    }

    @Test
    public void downloadedVideoLessonPlaysThroughTheLocalHlsServerAndPauses() throws Exception {
        MultimediaActivity activity = MediaHost.openCourse("春晓");
        Ui.click(activity.findViewById(R.id.btn_multimedia_playlist));
        // The title's grandparent view is the playlist row; its action button starts the download
        // that the wait below polls.
        View row = (View) Ui.findText(activity.findViewById(R.id.rv_multimedia_playlist), "静夜思").getParent().getParent();
        Ui.click(row.findViewById(R.id.ic_course_menu_lesson_action));
        Lesson video = MultimediaService.getCourse().mLessons.get(1);
        // Index 1 is the second lesson, 静夜思; the wait ends when its lessonDownloadState becomes 3.
        MediaHost.await("the video lesson to download", () -> video.lessonDownloadState == 3);

        Ui.clickText(activity, "静夜思");
        // The video surface is faked before waiting for playback to start.
        MediaHost.surfaceCreated(activity);
        MediaHost.await("the video to play", () -> MediaHost.service().isInPlayingState());
        String m3u8 = MediaHost.source();
        // The player is given a loopback URL rather than the downloaded file path: the downloaded
        // video is served over a local HTTP server.
        assertTrue(m3u8, m3u8.startsWith("http://127.0.0.1:"));

        // 像播放器一样经本地 HLS 服务器取 m3u8、密钥和分片，解密出 MPEG-TS
        String list = new String(get(m3u8), StandardCharsets.UTF_8);
        // Takes the key URI and a 32-hex-digit IV, the form in which an HLS key line carries them.
        Matcher key = Pattern.compile("URI=\"([^\"]+)\",IV=0x(\\p{XDigit}{32})").matcher(list);
        assertTrue(list, key.find());
        // First line that is a segment URL under /vsts/ on the loopback server; MULTILINE makes ^
        // and $ match at each line.
        Matcher seg = Pattern.compile("^(http://127\\.0\\.0\\.1:\\d+/vsts/.+)$", Pattern.MULTILINE).matcher(list);
        assertTrue(list, seg.find());
        // Decrypts the segment with AES-CBC using the fetched key bytes and the parsed IV, as a
        // player would.
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(get(key.group(1)), "AES"),
                new IvParameterSpec(HexFormat.of().parseHex(key.group(2))));
        byte[] ts = aes.doFinal(get(seg.group(1)));
        // MPEG-TS packets are 188 bytes and each starts with sync byte 0x47, so bytes 0 and 188
        // both being 0x47 show the output is a transport stream.
        assertEquals(0x47, ts[0]);
        assertEquals(0x47, ts[188]);
        // 本地服务器只把密钥交给签名对得上的请求（换了用户就不给）
        String otherUser = key.group(1).replaceFirst("userId=\\d+", "userId=1");
        // Makes sure the replacement really changed the URL, so the 404 below answers a different
        // user id and not the same request.
        assertNotEquals(key.group(1), otherUser);
        assertEquals(404, ((HttpURLConnection) new URL(otherUser).openConnection()).getResponseCode());

        // The video toolbar's play button pauses the video's player.
        Ui.click(activity.findViewById(R.id.btn_content_video_play));
        assertEquals(ShadowMediaPlayer.State.PAUSED, MediaHost.player().getState());
    }

    @Test
    public void nextAndPreviousFollowThePlaylistAndStopAtItsEnds() {
        MultimediaActivity activity = MediaHost.openCourse("春晓");

        // Previous on the first lesson only shows a toast and stays on it.
        Ui.click(activity.findViewById(R.id.btn_multimedia_previous));
        assertTrue(ShadowToast.showedToast("已是第一节"));
        Ui.click(activity.findViewById(R.id.btn_multimedia_next));
        // Next moves to 静夜思, and the hint then names the third lesson.
        Ui.awaitText(activity, "下一节：登鹳雀楼");
        assertEquals("静夜思", MediaHost.service().getCurrentLesson().lessonName);

        // 视频课用视频工具栏的下一节
        Ui.click(activity.findViewById(R.id.btn_content_video_next));
        assertEquals("登鹳雀楼", MediaHost.service().getCurrentLesson().lessonName);
        // Next on the last lesson only shows a toast; previous from it returns to the middle
        // lesson.
        Ui.click(activity.findViewById(R.id.btn_multimedia_next));
        assertTrue(ShadowToast.showedToast("已是最后一节"));
        Ui.click(activity.findViewById(R.id.btn_multimedia_previous));
        assertEquals("静夜思", MediaHost.service().getCurrentLesson().lessonName);
    }

    @Test
    public void lyricAndSubtitleFollowThePlayingPosition() {
        MultimediaActivity activity = MediaHost.openCourse("春晓");
        MediaHost.await("the audio to play", () -> MediaHost.service().isInPlayingState());
        // The lit lyric line is recognised by its text color, R.color.blue.
        int selected = activity.getResources().getColor(R.color.blue);
        TextView first = Ui.awaitText(activity, "春眠不觉晓");
        MediaHost.await("the first line to be lit", () -> first.getCurrentTextColor() == selected);

        // idleFor moves the shadow clock 3.2 s ahead and runs the messages due in that span, so
        // playback reaches the second lyric line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
        assertEquals(selected, Ui.findText(activity.getWindow().getDecorView(), "夜来风雨声").getCurrentTextColor());
        // Only one line is lit at a time: the first is no longer blue.
        assertNotEquals(selected, first.getCurrentTextColor());

        // 视频课的字幕
        Ui.click(activity.findViewById(R.id.btn_multimedia_next));
        // Next moves to the video lesson, which gets its faked surface before playback is awaited.
        MediaHost.surfaceCreated(activity);
        MediaHost.await("the video to play", () -> MediaHost.service().isInPlayingState());
        TextView srt = activity.findViewById(R.id.tv_multimedia_srt);
        // contentEquals compares the CharSequence directly; the same 3.2 s step afterwards reaches
        // the second subtitle.
        MediaHost.await("the first subtitle", () -> "床前明月光".contentEquals(srt.getText()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
        assertEquals("疑是地上霜", srt.getText().toString());
    }

    @Test
    public void lessonWhoseFileIsMissingShowsThePlayError() {
        // The third lesson has no file: playback fails with a toast, its download state becomes 5,
        // and the play button stays enabled.
        MultimediaActivity activity = MediaHost.openCourse("登鹳雀楼");

        MediaHost.await("the play error", () -> ShadowToast.showedToast("播放失败，请稍后再试"));
        assertEquals(5, MediaHost.service().getCurrentLesson().lessonDownloadState);
        assertTrue(activity.findViewById(R.id.btn_multimedia_play).isEnabled());
        // No MediaPlayer is created at all for the lesson whose file is missing.
        assertTrue(MediaHost.players.isEmpty());
    }

    @Test
    public void anIssueTappedInTheSubscriptionColumnPlaysItsDownloadedAudio() {
        // Kept in MediaHost.store as openCourse does, but here the issue is reached through the
        // subscription column in the discover list.
        Activity main = MediaHost.store = Ui.launch();
        Ui.clickText(main, "发现");
        Ui.click(Ui.scrollToText(main.findViewById(R.id.rv_discover), "每日故事会"));
        // findViewById is called again on each poll because the issue list only exists once the
        // column's page has loaded.
        MediaHost.await("the issues", () -> main.findViewById(R.id.rv_special_detail) != null
                && Ui.findText(main.findViewById(R.id.rv_special_detail), "第2期 月亮船") != null);
        Ui.click(Ui.findText(main.findViewById(R.id.rv_special_detail), "第2期 月亮船"));

        MultimediaActivity activity = Ui.follow(Ui.follow(main, ViewerLoadingActivity.class), MultimediaActivity.class);
        MediaHost.await("the issue to play", () -> MediaHost.service().isInPlayingState());
        assertEquals("第2期 月亮船", MediaHost.service().getCurrentLesson().lessonName);
        // Column issues are stored under a column path, here for book 311.
        File file = FileTool.getLocalFileByUrl(311, "files/c901bravano/column/b311/3112.wav");
        assertEquals(DataSource.toDataSource(activity, Uri.fromFile(file)), MediaHost.player().getDataSource());

        // 播完接着播最后一期；它也播完后离开，记下的位置回到开头而不是结尾
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MediaHost.MEDIA_DURATION));
        MediaHost.await("the last issue to play", () -> MediaHost.service().isInPlayingState()
                && "第1期 小熊请客".equals(MediaHost.service().getCurrentLesson().lessonName));
        // Keeps the lesson object so its lastPosition can be checked after the page is left.
        Lesson last = MediaHost.service().getCurrentLesson();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MediaHost.MEDIA_DURATION));
        MediaHost.await("the last issue to end", () -> !MediaHost.service().isInPlayingState());
        Ui.click(activity.findViewById(R.id.btn_multimedia_return));
        // An issue played to its end records position 0, so it starts from the beginning next
        // time.
        assertEquals(0, last.lastPosition);
    }

    /**
     * GETs a URL and returns the whole body; any status other than 200 fails with the URL as the
     * message.
     */
    private static byte[] get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
