/*
 * Plays one PDF-linked video full screen: either a fresh video from a local file or URL, or the
 * embedded video view taken from BookActivity and enlarged. onCreate reads the intent extras,
 * attaches the view, registers a local broadcast receiver and EventBus, then loads subtitles and
 * starts the video. onPrepared seeks and plays, and a Handler loop refreshes progress and
 * subtitles every 500 ms while playing. The toolbar fragment reports clicks and seek gestures back
 * through the listener interface, while download status arrives through broadcasts and
 * LessonDownloadOKEvent. finishVideo detaches the view and either broadcasts position and play
 * state back to the reader (zoom case) or stops playback.
 */
package com.bravano.vvportal.pdf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseActivity;
import com.bravano.vvportal.download.DownloadManager;
import com.bravano.vvportal.download.event.LessonDownloadOKEvent;
import com.bravano.vvportal.download.util.DownloadSubtitleFileTask;
import com.bravano.vvportal.multimedia.subtitle.SubtitleWorker;
import com.bravano.vvportal.multimedia.subtitle.VVPSubtitle;
import com.bravano.vvportal.multimedia.subtitle.VVPSubtitleModel;
import com.bravano.vvportal.multimedia.video.VideoToolbarFragment;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.util.FileTool;
import com.bravano.vvportal.util.FileUtil;
import com.bravano.vvportal.viewer.pdf.constants.ViewerBookConstants;
import com.bravano.vvportal.viewer.video.ParseSubtitleTask;
import com.bravano.vvportal.viewer.video.view.FullScreenVideoView;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * PDF 页面链接的全屏视频（全屏链接视频，或内嵌视频放大）
 */
public class PDFVideoActivity extends VVPBaseActivity implements VideoToolbarFragment.OnVideoToolbarClickListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        FullScreenVideoView.FSVVGestureListener, ParseSubtitleTask.ParseSubtitleCallback,
        DownloadSubtitleFileTask.LoadSingleFileListener {

    private static final String TAG_FRAG_VIDEO_TOOLBAR = "tag_frag_video_toolbar";
    /**
     * Period of the progress and subtitle refresh loop while the video plays.
     */
    private static final long PROGRESS_INTERVAL = 500L;
    /**
     * The toolbar hides itself this long after the last showToolbar call.
     */
    private static final long TOOLBAR_HIDE_DELAY = 3000L;

    // 字幕是否显示
    public boolean subtitleEnable = true;
    // 视频总时长(毫秒)
    public int duration;
    // 进度条最大值
    public int maxPro;

    private FullScreenVideoView videoView;
    private RelativeLayout rlVideo;
    private ImageView ivFirstImage;
    private TextView tvSubtitle;
    private View pbLoading;
    private View flToolbar;
    private VideoToolbarFragment toolbarFragment;

    private Handler mHandler;
    /**
     * Kept as one instance so removeCallbacks can cancel exactly the pending refresh and no second
     * loop starts.
     */
    private final Runnable progressRunnable = this::refreshProgress;
    private final Runnable hideToolbarRunnable = () -> flToolbar.setVisibility(View.GONE);

    private int bookId;
    private int mediaId;
    private int linkId;
    /**
     * Download state as used here: broadcasts set 1 (start or progress), 2 (stop), 4 (wait), 5
     * (error), and a finished download sets 3.
     */
    private int fileStatus;
    /**
     * 1 means playing or should play once prepared; 2 means paused.
     */
    private int playState;
    private int startPosition;
    private boolean isOffline;
    private boolean isZoom;
    /**
     * True once a path or URI has been given to the view, or when the borrowed view already had
     * one; cleared on error so a play click can call startVideo again.
     */
    private boolean isSetDataSource;
    private boolean hasSubtitle;
    private String subtitleUrl;
    private String videoLocalPath;
    private String videoNetPath;

    private boolean isPrepared;
    private boolean isTracking;
    /**
     * Guards onStart so the toolbar is set up only on the first start, not after every return to
     * the foreground.
     */
    private boolean toolbarStateInit;

    private VVPSubtitle subtitle;
    private ParseSubtitleTask parseSubtitleTask;
    private DownloadSubtitleFileTask downloadSubtitleTask;
    private VideoReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_video);

        // Must run first: initToolbar passes isZoom to the fragment and initVideoView may override
        // isSetDataSource.
        readIntent(getIntent());
        // Seek bar scale used to convert between milliseconds and progress in both directions.
        maxPro = getResources().getInteger(R.integer.seek_bar_max);
        // Created on the main thread, so the progress and toolbar runnables touch views on that
        // thread.
        mHandler = new Handler();

        rlVideo = findViewById(R.id.rl_pdf_video);
        ivFirstImage = findViewById(R.id.iv_pdf_video_first_image);
        tvSubtitle = findViewById(R.id.tv_pdf_video_subtitle);
        pbLoading = findViewById(R.id.pb_pdf_video_loading);
        flToolbar = findViewById(R.id.fl_pdf_video_toolbar);
        showFirstImage(getIntent());

        initToolbar();
        initVideoView();
        initReceiver();
        EventBus.getDefault().register(this);

        // Subtitles load in the background; showSubtitle ignores them until parsing has finished.
        if (hasSubtitle) loadSubtitle();
        startVideo();
    }

    private void readIntent(Intent intent) {
        // The caller passes an int, and only 1 counts as having subtitles.
        hasSubtitle = intent.getIntExtra("KEY_HAS_SUBTITLE", 0) == 1;
        subtitleUrl = intent.getStringExtra("KEY_SUBTITLE_URL");
        fileStatus = intent.getIntExtra("KEY_FILE_STATUS", 0);
        bookId = intent.getIntExtra("KEY_BOOK_ID", -1);
        // Defaults to 1, so the video plays on its own unless the caller says it was paused.
        playState = intent.getIntExtra("KEY_PLAY_STATE", 1);
        startPosition = intent.getIntExtra("KEY_CURRENT_MEDIA_POSITION", 0);
        isOffline = intent.getBooleanExtra("KEY_OFFLINE_READ", false);
        mediaId = intent.getIntExtra("KEY_MEDIA_ID", 0);
        linkId = intent.getIntExtra("KEY_LINK_ID", -1);
        isZoom = intent.getBooleanExtra("KEY_PDF_VIDEO_ZOOM", false);
        videoLocalPath = intent.getStringExtra("KEY_VIDEO_LOCAL_PATH");
        videoNetPath = intent.getStringExtra("KEY_VIDEO_NTE_PATH");
        isSetDataSource = intent.getBooleanExtra("KEY_VIDEO_IS_SET_DATA_SOURCE", false);
    }

    private void showFirstImage(Intent intent) {
        String imageLocalPath = intent.getStringExtra("KEY_IMAGE_LOCAL_PATH");
        String imageUrl = intent.getStringExtra("KEY_IMAGE_URL");
        // A local image is used only if the file really exists; otherwise the URL; with neither,
        // the image view stays empty.
        if (!TextUtils.isEmpty(imageLocalPath) && new File(imageLocalPath).exists()) {
            Glide.with(this).load(new File(imageLocalPath)).into(ivFirstImage);
        } else if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(this).load(imageUrl).into(ivFirstImage);
        }
    }

    private void initToolbar() {
        // After the activity is recreated the fragment is found by tag rather than added twice;
        // the listener is set again because it points at the new activity.
        toolbarFragment = (VideoToolbarFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAG_VIDEO_TOOLBAR);
        if (toolbarFragment == null) {
            toolbarFragment = VideoToolbarFragment.newInstance(true, isZoom);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_pdf_video_toolbar, toolbarFragment, TAG_FRAG_VIDEO_TOOLBAR)
                    .commitAllowingStateLoss();
        }
        toolbarFragment.setOnVideoToolbarClickListener(this);
    }

    private void initVideoView() {
        // Reuses the reader's embedded view if one exists; a new view has no source yet, so the
        // flag is reset.
        videoView = BookActivity.getPdfVideoView();
        if (videoView == null) {
            videoView = new FullScreenVideoView(this);
            isSetDataSource = false;
        }

        ViewGroup parent = (ViewGroup) videoView.getParent();
        // A view can have only one parent, so it must leave the reader's layout before being added
        // here.
        if (parent != null) parent.removeView(videoView);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Index 0 draws the video below the first image, subtitle and toolbar siblings.
        rlVideo.addView(videoView, 0, lp);
        videoView.setVisibility(View.VISIBLE);

        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setFSVVGestureListener(this);
    }

    private void initReceiver() {
        receiver = new VideoReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("pdf_fullscreen_video_stop");
        filter.addAction("pdf_fullscreen_video_pause");
        filter.addAction("lesson_download_start");
        filter.addAction("lesson_download_stop");
        filter.addAction("lesson_download_wait");
        filter.addAction("lesson_download_error");
        filter.addAction("lesson_download_update_progress");
        BroadcastTool.registerLocalReceiver(receiver, filter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!toolbarStateInit) {
            toolbarStateInit = true;
            toolbarFragment.setDownloadStatus(fileStatus);
            if (hasSubtitle) {
                toolbarFragment.showBtnSubtitle();
            } else {
                toolbarFragment.hideBtnSubtitle();
            }
            if (playState == 1) toolbarFragment.startState();
            showToolbar();
        }
    }

    @Override
    protected void onPause() {
        // Saves the position and sets playState to 2, so the video does not restart by itself and
        // finishVideo still has a position if the player is no longer prepared.
        if (isPrepared && videoView.isPlaying()) {
            startPosition = videoView.getCurrentPosition();
            pauseVideo();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        BroadcastTool.unregisterLocalReceiver(receiver);
        EventBus.getDefault().unregister(this);
        // Background tasks may finish after destroy, so their callbacks are cut to keep them from
        // touching this activity.
        if (parseSubtitleTask != null) parseSubtitleTask.setCallback(null);
        if (downloadSubtitleTask != null) downloadSubtitleTask.resetCompleteListener(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back goes through finishVideo so a zoomed view is handed back to the reader instead of
        // being dropped.
        finishVideo();
    }

    // ===== 播放 =====

    private void startVideo() {
        if (isSetDataSource) {
            // 内嵌视频已设置数据源，加入新界面后会重新 prepare
            pbLoading.setVisibility(View.VISIBLE);
            return;
        }

        // A local file is preferred over the network address.
        if (FileUtil.checkFileExist(videoLocalPath)) {
            videoView.setVideoPath(videoLocalPath);
        } else if (!TextUtils.isEmpty(videoNetPath)) {
            // When mobile data is refused, the method returns before isSetDataSource is set, so a
            // later play click tries again.
            if (RequestWorker.isMobileDenyAndSendNotify()) {
                Toast.makeText(VVPApplication.instance, R.string.err_toast_network, Toast.LENGTH_SHORT).show();
                return;
            }
            VVPApplication.instance.videoOnlinePlayback = true;
            videoView.setVideoURI(Uri.parse(videoNetPath));
        } else {
            // With no local file and no URL nothing is set and no loading indicator appears.
            return;
        }
        isSetDataSource = true;
        pbLoading.setVisibility(View.VISIBLE);
    }

    private void playVideo() {
        // Playing before preparation is not possible; onPrepared calls this again when playState
        // is 1.
        if (!isPrepared) return;
        playState = 1;
        videoView.start();
        toolbarFragment.startState();
        // Removing before posting keeps only one refresh loop running.
        mHandler.removeCallbacks(progressRunnable);
        mHandler.post(progressRunnable);
    }

    private void pauseVideo() {
        playState = 2;
        if (videoView.isPlaying()) videoView.pause();
        toolbarFragment.pauseState();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        isPrepared = true;
        duration = mp.getDuration();
        pbLoading.setVisibility(View.GONE);
        toolbarFragment.setTotalTime(duration);

        // Resumes where the reader or an earlier pause left off.
        if (startPosition > 0) videoView.seekTo(startPosition);
        if (playState == 1) {
            ivFirstImage.setVisibility(View.GONE);
            playVideo();
        } else {
            // When paused, progress is drawn once; refreshProgress only reposts itself while
            // playing.
            refreshProgress();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playState = 2;
        // Reset so the next play and any handover start from the beginning.
        startPosition = 0;
        toolbarFragment.pauseState();
        toolbarFragment.resetSeekBar();
        toolbarFragment.setCurTime(0);
        showToolbar();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        isPrepared = false;
        isSetDataSource = false;
        playState = 2;
        pbLoading.setVisibility(View.GONE);
        toolbarFragment.pauseState();
        Toast.makeText(VVPApplication.instance, R.string.viewer_video_play_error, Toast.LENGTH_SHORT).show();
        // Returning true marks the error handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    private void refreshProgress() {
        mHandler.removeCallbacks(progressRunnable);
        if (!isPrepared) return;

        int position = videoView.getCurrentPosition();
        // While the user drags the seek bar, the bar is not moved under the finger.
        if (!isTracking) {
            // The long cast keeps position times maxPro from overflowing; e.g. 30000 ms of 120000
            // ms with maxPro 1000 gives 250.
            toolbarFragment.setProgress(duration > 0 ? (int) ((long) position * maxPro / duration) : 0);
            toolbarFragment.setCurTime(position);
            // Buffer percentage 0 to 100 is scaled, e.g. 40% with maxPro 1000 gives 400.
            toolbarFragment.setBuffer(videoView.getBufferPercentage() * maxPro / 100);
        }
        showSubtitle(position);

        // The loop ends when playback stops; playVideo starts it again.
        if (videoView.isPlaying()) {
            mHandler.postDelayed(progressRunnable, PROGRESS_INTERVAL);
        }
    }

    /**
     * 退出全屏：放大的内嵌视频交还给阅读页，全屏链接视频直接停止
     */
    private void finishVideo() {
        mHandler.removeCallbacksAndMessages(null);
        // If the player never prepared, the position from the intent or onPause is handed back
        // instead.
        int position = isPrepared ? videoView.getCurrentPosition() : startPosition;
        boolean isPlaying = playState == 1;

        // Listeners are cleared so the view, which the reader may reuse, no longer calls into this
        // finishing activity.
        videoView.setOnPreparedListener(null);
        videoView.setOnCompletionListener(null);
        videoView.setOnErrorListener(null);
        videoView.setFSVVGestureListener(null);
        rlVideo.removeView(videoView);

        // For a zoomed video the view keeps its player, and the reader gets link, play state,
        // position and toolbar visibility to continue from.
        if (isZoom) {
            Intent intent = new Intent(ViewerBookConstants.BROADCAST_EXIST_FULLSCREEN_VIDEO);
            intent.putExtra("KEY_LINK_ID", linkId);
            intent.putExtra(ViewerBookConstants.KEY_MEDIA_PLAY_STATE, isPlaying ? 1 : 2);
            intent.putExtra(ViewerBookConstants.KEY_MEDIA_PLAY_POSITION, position);
            intent.putExtra(ViewerBookConstants.KEY_MEDIA_SHOW_TOOL_BAR, flToolbar.getVisibility() == View.VISIBLE);
            BroadcastTool.sendLocalBroadcast(intent);
        } else {
            videoView.stopPlayback();
        }
        finish();
    }

    // ===== 工具条 =====

    private void showToolbar() {
        flToolbar.setVisibility(View.VISIBLE);
        // Each interaction restarts the auto-hide timer from zero.
        mHandler.removeCallbacks(hideToolbarRunnable);
        mHandler.postDelayed(hideToolbarRunnable, TOOLBAR_HIDE_DELAY);
    }

    @Override
    public void onSingleTap() {
        if (flToolbar.getVisibility() == View.VISIBLE) {
            mHandler.removeCallbacks(hideToolbarRunnable);
            flToolbar.setVisibility(View.GONE);
        } else {
            showToolbar();
        }
    }

    @Override
    public void onReturnClick() {
        finishVideo();
    }

    @Override
    public void toolbarZoomClick() {
        finishVideo();
    }

    @Override
    public void onPlayClick() {
        // Three cases: playing pauses, prepared starts at once, otherwise the source is set and
        // onPrepared will start play since playState is now 1.
        if (playState == 1) {
            pauseVideo();
        } else if (isPrepared) {
            ivFirstImage.setVisibility(View.GONE);
            playVideo();
        } else {
            playState = 1;
            startVideo();
        }
        showToolbar();
    }

    @Override
    public void onSubtitleClick() {
        subtitleEnable = !subtitleEnable;
        if (subtitleEnable) {
            toolbarFragment.subtitleEnableState();
            tvSubtitle.setVisibility(View.VISIBLE);
        } else {
            toolbarFragment.subtitleDisableState();
            tvSubtitle.setVisibility(View.GONE);
        }
        showToolbar();
    }

    @Override
    public void onPlayNext() {
        // 单个视频，没有下一集
    }

    @Override
    public void onPlaylistClick() {
        // 单个视频，没有播放列表
    }

    @Override
    public void onShareClick() {
        // PDF 视频不单独分享
    }

    @Override
    public void toolbarDownloadClick() {
        // Statuses 0, 2 and 5 start a download and show waiting (4); 1 and 4 stop it (2); 3 and
        // any other value do nothing.
        switch (fileStatus) {
            case 0:
            case 2:
            case 5:
                DownloadManager.getInstance().singleVideoJump(bookId, isOffline, mediaId);
                // Shown right away; later download broadcasts overwrite it.
                fileStatus = 4;
                toolbarFragment.setDownloadStatus(fileStatus);
                toolbarFragment.initDownloadProgress();
                break;
            case 1:
            case 4:
                DownloadManager.getInstance().singleVideoStop(bookId, mediaId);
                fileStatus = 2;
                toolbarFragment.setDownloadStatus(fileStatus);
                break;
        }
        showToolbar();
    }

    @Override
    public void onProgressBarChange(int progress, boolean fromUser) {
        if (fromUser) showToolbar();
    }

    @Override
    public void startTackingTouch() {
        isTracking = true;
        // The toolbar must not hide while the user is dragging.
        mHandler.removeCallbacks(hideToolbarRunnable);
    }

    @Override
    public void stopTackingTouch() {
        isTracking = false;
        showToolbar();
    }

    @Override
    public void onUserChangeProgress(int progress) {
        // Guards against dividing by zero and seeking before preparation.
        if (!isPrepared || maxPro <= 0) return;
        // Reverse of refreshProgress: progress 250 with maxPro 1000 and 120000 ms duration seeks
        // to 30000 ms.
        int position = (int) ((long) progress * duration / maxPro);
        videoView.seekTo(position);
        showSubtitle(position);
    }

    // ===== 字幕 =====

    private void loadSubtitle() {
        if (TextUtils.isEmpty(subtitleUrl)) return;
        // A cached file is parsed directly; otherwise it is downloaded first and parsed in
        // singleFileLoadCompleted.
        File file = FileTool.getSubtitleFile(bookId, subtitleUrl);
        if (file != null && file.exists()) {
            parseSubtitle();
        } else {
            downloadSubtitleTask = new DownloadSubtitleFileTask(bookId, subtitleUrl, this);
            downloadSubtitleTask.executeOnExecutor(VVPApplication.instance.executorService);
        }
    }

    private void parseSubtitle() {
        parseSubtitleTask = new ParseSubtitleTask(bookId, subtitleUrl, this);
        parseSubtitleTask.executeOnExecutor(VVPApplication.instance.executorService);
    }

    @Override
    public void singleFileLoadCompleted(int bookId, String url) {
        downloadSubtitleTask = null;
        parseSubtitle();
    }

    @Override
    public void singleFileLoadError(int bookId, String url) {
        // On a download error subtitle stays null, so no subtitles are shown.
        downloadSubtitleTask = null;
    }

    @Override
    public void onSubtitleParseFinish(int bookId, String url, VVPSubtitle subtitle) {
        parseSubtitleTask = null;
        this.subtitle = subtitle;
    }

    private void showSubtitle(int position) {
        if (!subtitleEnable || subtitle == null) return;
        VVPSubtitleModel model = SubtitleWorker.getSubtitleByPosForce(subtitle, position);
        // With no cue at this position the text is cleared rather than left showing the last line.
        tvSubtitle.setText(model == null ? "" : model.content);
    }

    // ===== 下载 =====

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLessonDownloadOk(LessonDownloadOKEvent event) {
        // Only the completion for this book's PDF media counts.
        if (event.isPdf && event.courseId == bookId && event.mediaId == mediaId) {
            fileStatus = 3;
            toolbarFragment.setDownloadStatus(fileStatus);
        }
    }

    private class VideoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;

            switch (action) {
                case "pdf_fullscreen_video_stop":
                    // The stop and pause broadcasts act only on the matching link.
                    if (intent.getIntExtra("KEY_LINK_ID", -1) == linkId) {
                        // Pausing first sets playState to 2, so finishVideo hands the video back
                        // as paused.
                        pauseVideo();
                        finishVideo();
                    }
                    return;
                case "pdf_fullscreen_video_pause":
                    if (intent.getIntExtra("KEY_LINK_ID", -1) == linkId) pauseVideo();
                    return;
            }

            // Download broadcasts for other media are dropped; a missing extra reads as -1.
            if (intent.getIntExtra("KEY_BOOK_ID", -1) != bookId || intent.getIntExtra("KEY_MEDIA_ID", -1) != mediaId) return;

            switch (action) {
                case "lesson_download_start":
                    fileStatus = 1;
                    break;
                case "lesson_download_stop":
                    fileStatus = 2;
                    break;
                case "lesson_download_wait":
                    fileStatus = 4;
                    break;
                case "lesson_download_error":
                    fileStatus = 5;
                    break;
                case "lesson_download_update_progress":
                    fileStatus = 1;
                    float progress = intent.getFloatExtra("KEY_SINGLE_VIDEO_PROGRESS", 0f);
                    // The float is truncated, e.g. 42.7 shows as "42%".
                    toolbarFragment.setDownloadProgress(String.format(Locale.getDefault(), "%d%%", (int) progress));
                    break;
            }
            // Reached only by the five download actions, each of which sets fileStatus above.
            toolbarFragment.setDownloadStatus(fileStatus);
        }
    }
}
