package com.bravano.vvportal.multimedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;

import com.bravano.stub.server.StubApiServer;
import com.bravano.vvportal.R;
import com.bravano.vvportal.Ui;
import com.bravano.vvportal.network.StubApi;
import com.bravano.vvportal.util.FileTool;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * 多媒体课程：从书城打开免费的音视频课，课程页、播放与暂停、上一节下一节、歌词与字幕、缺文件的课
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MultimediaActivityTest {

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
        MediaHost.await("the audio to play", () -> MediaHost.service().isInPlayingState());
        File file = FileTool.getLocalFileByUrl(335, "files/c901bravano/media/b335/3351.wav");
        assertEquals(DataSource.toDataSource(activity, Uri.fromFile(file)), MediaHost.player().getDataSource());

        Ui.click(activity.findViewById(R.id.btn_multimedia_play));
        assertEquals(ShadowMediaPlayer.State.PAUSED, MediaHost.player().getState());
        Ui.click(activity.findViewById(R.id.btn_multimedia_play));
        assertEquals(ShadowMediaPlayer.State.STARTED, MediaHost.player().getState());

        // 离开播放页，音频在后台继续，书城显示控制条
        Ui.click(activity.findViewById(R.id.btn_multimedia_return));
        assertTrue(activity.isFinishing());
        View bar = MediaHost.store.findViewById(R.id.container_store_ctl);
        Ui.awaitText(MediaHost.store, "春晓");
        assertNotNull(Ui.findText(bar, "春晓"));
        assertTrue(MediaHost.service().isInPlayingState());
        Ui.click(bar.findViewById(R.id.btn_multimedia_ctl_play));
        assertEquals(ShadowMediaPlayer.State.PAUSED, MediaHost.player().getState());
    }
}
