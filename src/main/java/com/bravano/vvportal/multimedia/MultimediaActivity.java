/*
 * Player screen for the audio and video lessons of one course. It starts and binds
 * MultimediaService, and on connection hands the service to the presenter. From then the presenter
 * drives the screen through the MultimediaContract.View callbacks, such as onConnectToService,
 * onPlayLesson, publishProgress and the player-state callbacks. Buttons, the seek bar, the
 * playlist fragment and the video toolbar fragment all forward user input to the presenter.
 * applyMode switches between the audio layout and the video layout. applyVideoLayout then fills
 * the screen when a video lesson is shown in landscape.
 */
package com.bravano.vvportal.multimedia;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.bravano.vvportal.R;
import com.bravano.vvportal.activity.ViewerBaseActivity;
import com.bravano.vvportal.customview.multimedia.MultimediaCircleIndicator;
import com.bravano.vvportal.download.DownloadManager;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.interfaces.MultimediaPlaylistClickListener;
import com.bravano.vvportal.multimedia.course.Course;
import com.bravano.vvportal.multimedia.course.Lesson;
import com.bravano.vvportal.multimedia.course.ViewerCourseState;
import com.bravano.vvportal.multimedia.event.CreateMediaCtlEvent;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.multimedia.playlist.MultimediaPlaylistFragment;
import com.bravano.vvportal.multimedia.subtitle.MultimediaLrcFragment;
import com.bravano.vvportal.multimedia.subtitle.VVPLrc;
import com.bravano.vvportal.multimedia.subtitle.VVPSubtitleModel;
import com.bravano.vvportal.multimedia.video.VideoToolbarFragment;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.statistic.StatisticService;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.util.UITool;
import com.bravano.vvportal.util.ViewPagerTool;
import com.bravano.vvportal.viewer.interfaces.MultimediaMainFragCallback;
import com.bravano.vvportal.worker.uiworker.DialogFragmentWorker;
import com.bravano.vvportal.worker.uiworker.VideoAudioWorker;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 音频/视频课程播放页：绑定 MultimediaService，音频课显示封面和歌词，视频课显示画面、字幕和视频工具栏
 */
public class MultimediaActivity extends ViewerBaseActivity implements MultimediaContract.View,
        MultimediaPlaylistClickListener, VideoToolbarFragment.OnVideoToolbarClickListener,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, SurfaceHolder.Callback, ViewPager.OnPageChangeListener {

    /**
     * Fragment tags. They let restoreFragmentListeners and the getters find the same fragments
     * again after recreation.
     */
    private static final String TAG_FRAG_PLAYLIST = "FRAG_MULTIMEDIA_PLAYLIST";
    private static final String TAG_FRAG_VIDEO_TOOLBAR = "FRAG_MULTIMEDIA_VIDEO_TOOLBAR";
    // 视频工具栏自动隐藏的延时
    private static final long TOOLBAR_HIDE_DELAY = 3000;

    private MultimediaContract.Presenter mPresenter;
    private MultimediaMainFragCallback mMultimediaCallback;
    /**
     * True only if bindService succeeded. It guards the single unbindService call in onDestroy.
     */
    private boolean mBound;

    /**
     * Main-thread handler that runs the delayed toolbar hide. onDestroy clears every pending
     * callback on it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The task hides the toolbar only while playing, so a paused video keeps its controls.
     */
    private final Runnable mHideToolbarTask = this::hideToolbarWhenPlaying;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            MultimediaService service = ((MultimediaService.MediaBinder) binder).getService();
            // All service access goes through the presenter; the activity keeps no reference to
            // the service itself.
            mPresenter.attachService(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mPresenter.detachService();
        }
    };

    // views
    private ImageView ivBg;
    private View groupHeader;
    private TextView tvTitle;
    private ViewPager pager;
    private MultimediaCircleIndicator indicator;
    private View groupProgress;
    private SeekBar seekBar;
    private TextView tvCurTime;
    private TextView tvTotalTime;
    private View groupCtrl;
    private ImageView btnPlay;
    private ImageView btnPrevious;
    private ImageView btnNext;
    private ImageView btnPlaylist;
    private FrameLayout groupVideo;
    private SurfaceView surfaceView;
    private TextView tvSrt;
    private View containerToolbar;

    /**
     * Creation time in whole seconds. It is passed to every StatisticService scheduler call from
     * this screen.
     */
    private String bv;
    /**
     * Set only on a fresh launch with the extra. It is cleared after the first connection, so the
     * playlist opens once.
     */
    private boolean openPlaylistOnConnect;
    /**
     * True between surfaceCreated and surfaceDestroyed. The presenter reads it through
     * surfaceIsPrepared.
     */
    private boolean surfacePrepared;
    /**
     * User subtitle toggle. Subtitle text shows only when this is on and the presenter has called
     * onSrtShow.
     */
    private boolean srtEnable = true;
    /**
     * While a drag is in progress, publishProgress leaves the bars alone, so playback updates do
     * not move the thumb under the finger.
     */
    private boolean userTracking;
    /**
     * Last toolbar drag position. stopTackingTouch sends it, because the toolbar callback carries
     * no value.
     */
    private int userProgress;
    /**
     * Video size is 0 until setSurfaceHolderSize is called. Until then fitSurface stretches the
     * surface over its container.
     */
    private int videoWidth, videoHeight;

    /**
     * life cycle ********************************************************************************************************
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multimedia);

        // The book comes from the service's static state, so bookId and bookType are known before
        // the service connects.
        Book book = MultimediaService.getBook();
        if (book != null) {
            bookId = book.id;
            bookType = book.type;
        }
        bv = String.valueOf(System.currentTimeMillis() / 1000);
        openPlaylistOnConnect = savedInstanceState == null && getIntent().getBooleanExtra("KEY_MEDIA_OPEN_PLAYLIST", false);

        // mPresenter is assigned only in setPresenter. Everything after this line assumes it is
        // already set.
        new MultimediaPresenter(this);

        getViews();
        setViews();
        // After recreation, the playlist and toolbar fragments come back without their listeners,
        // so the listeners are reattached here.
        restoreFragmentListeners();

        mPresenter.subscribe();

        Intent intent = new Intent(this, MultimediaService.class);
        // Starting the service as well as binding it keeps it running after unbind. quitPlayer
        // relies on this to leave audio playing in the background.
        startService(intent);
        mBound = bindService(intent, mConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void initContainerId() {
        // Full-screen container ids used by the base activity.
        fullContainerId = R.id.container_multimedia_full;
        fullContainerIdTop = R.id.container_multimedia_full_top;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // While the screen is visible, playback is not treated as background, and a paused video
        // may resume.
        mPresenter.setBackgroundPlayState(false);
        mPresenter.maybeRestoreVideoPlayback();
    }

    @Override
    protected void onStop() {
        // When the screen is hidden, the presenter is told it is in the background, a playing
        // video may be paused, and a study record is written.
        mPresenter.setBackgroundPlayState(true);
        mPresenter.maybePauseVideoPlayback();
        mPresenter.insertRecord();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending toolbar hide so it cannot run after the views are gone.
        mHandler.removeCallbacksAndMessages(null);
        surfaceView.getHolder().removeCallback(this);
        // The presenter lets go of the service before unbinding, and is unsubscribed last.
        mPresenter.detachService();
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
        mPresenter.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-decides full screen and surface size for the new orientation.
        applyVideoLayout();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open playlist, then leaves landscape video for portrait, and only
        // then quits.
        if (closePlaylist()) return;

        if (isZoomIn()) {
            UITool.setScreenPort(this);
            return;
        }

        quitPlayer();
    }

    private void quitPlayer() {
        mPresenter.insertRecord();
        // Audio that is playing keeps going and the store shows a control bar. Video, or anything
        // not playing, is paused.
        if (mPresenter.isPlaying() && !mPresenter.currentLessonIsVideo()) {
            // 音频继续在后台播放，书城显示控制条
            EventBus.getDefault().post(new CreateMediaCtlEvent());
        } else {
            mPresenter.pausePlayer();
        }
        sendQuitViewerBroadcast();
        resetViewVar();
        finish();
    }

    @Override
    protected void doStudyStaStart() {
        // The viewer scheduler starts whenever the book and bv exist. The lesson scheduler starts
        // only if there is a current lesson.
        Book book = MultimediaService.getBook();
        if (book != null && bv != null) {
            StatisticService.startViewerScheduler(this, book, null, bv);
            Lesson lesson = getCurrentLesson();
            if (lesson != null) StatisticService.startLessonScheduler(this, book, lesson, bv);
        }
    }

    @Override
    protected void doStudyStaStop() {
        Book book = MultimediaService.getBook();
        if (book != null && bv != null) {
            StatisticService.stopViewerScheduler(this, book, null, bv, getCurrentLesson());
        }
    }

    /**
     * views *************************************************************************************************************
     */

    private void getViews() {
        ivBg = findViewById(R.id.iv_multimedia_bg);
        groupHeader = findViewById(R.id.ll_multimedia_header);
        tvTitle = findViewById(R.id.tv_multimedia_title);
        pager = findViewById(R.id.vp_multimedia);
        indicator = findViewById(R.id.ci_multimedia);
        groupProgress = findViewById(R.id.ll_multimedia_progress);
        seekBar = findViewById(R.id.sb_multimedia);
        tvCurTime = findViewById(R.id.tv_multimedia_cur_time);
        tvTotalTime = findViewById(R.id.tv_multimedia_total_time);
        groupCtrl = findViewById(R.id.ll_multimedia_ctrl);
        btnPlay = findViewById(R.id.btn_multimedia_play);
        btnPrevious = findViewById(R.id.btn_multimedia_previous);
        btnNext = findViewById(R.id.btn_multimedia_next);
        btnPlaylist = findViewById(R.id.btn_multimedia_playlist);
        groupVideo = findViewById(R.id.fl_multimedia_video);
        surfaceView = findViewById(R.id.sv_multimedia_video);
        tvSrt = findViewById(R.id.tv_multimedia_srt);
        containerToolbar = findViewById(R.id.container_multimedia_video_toolbar);
    }

    private void setViews() {
        findViewById(R.id.btn_multimedia_return).setOnClickListener(this);
        findViewById(R.id.btn_multimedia_share).setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        btnPrevious.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnPlaylist.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(this);
        // Both time labels start at zero until the service reports real values.
        MultimediaWorker.setDurTimeMilli(tvCurTime, 0);
        MultimediaWorker.setDurTimeMilli(tvTotalTime, 0);

        pager.setAdapter(new AdapterMultimedia(getSupportFragmentManager()));
        pager.addOnPageChangeListener(this);
        // Syncs the indicator with the pager's first page.
        MultimediaWorker.setIndicator(pager.getCurrentItem(), indicator);

        surfaceView.getHolder().addCallback(this);

        Course course = mPresenter.getCourse();
        if (course != null) TextTool.setText(tvTitle, course.courseName);

        // The first layout is guessed from the course's last lesson. onConnectToService corrects
        // it once the real current lesson is known.
        Lesson lesson = MultimediaWorker.getCourseLastLesson(course);
        applyMode(lesson != null && lesson.isVideoLesson());
        requestScreenOrientation();
    }

    private void restoreFragmentListeners() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment playlist = fm.findFragmentByTag(TAG_FRAG_PLAYLIST);
        if (playlist instanceof MultimediaPlaylistFragment) {
            ((MultimediaPlaylistFragment) playlist).setOnPlaylistClickListener(this);
        }
        Fragment toolbar = fm.findFragmentByTag(TAG_FRAG_VIDEO_TOOLBAR);
        if (toolbar instanceof VideoToolbarFragment) {
            ((VideoToolbarFragment) toolbar).setOnVideoToolbarClickListener(this);
        }
    }

    private MultimediaLrcFragment getLrcFragment() {
        // The lyrics fragment is looked up as page 1 of the pager.
        Fragment f = ViewPagerTool.findFragment(getSupportFragmentManager(), pager, 1);
        return f instanceof MultimediaLrcFragment ? (MultimediaLrcFragment) f : null;
    }

    private MultimediaPlaylistFragment getPlaylistFragment() {
        Fragment f = getSupportFragmentManager().findFragmentByTag(TAG_FRAG_PLAYLIST);
        return f instanceof MultimediaPlaylistFragment ? (MultimediaPlaylistFragment) f : null;
    }

    private VideoToolbarFragment getToolbarFragment() {
        Fragment f = getSupportFragmentManager().findFragmentByTag(TAG_FRAG_VIDEO_TOOLBAR);
        return f instanceof VideoToolbarFragment ? (VideoToolbarFragment) f : null;
    }

    /**
     * commitNow adds the toolbar at once, so later getToolbarFragment calls in the same pass
     * already find it.
     */
    private VideoToolbarFragment ensureToolbarFragment() {
        VideoToolbarFragment toolbar = getToolbarFragment();
        if (toolbar == null) {
            toolbar = VideoToolbarFragment.newInstance(false, false);
            toolbar.setOnVideoToolbarClickListener(this);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container_multimedia_video_toolbar, toolbar, TAG_FRAG_VIDEO_TOOLBAR)
                    .commitNowAllowingStateLoss();
        }
        return toolbar;
    }

    /**
     * 音频模式显示封面、歌词和播放按钮；视频模式显示画面和视频工具栏
     */
    private void applyMode(boolean isVideo) {
        // Video shows the surface group; audio shows the progress row and control row instead.
        groupVideo.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        groupProgress.setVisibility(isVideo ? View.GONE : View.VISIBLE);
        groupCtrl.setVisibility(isVideo ? View.GONE : View.VISIBLE);

        if (isVideo) {
            ensureToolbarFragment();
            containerToolbar.setVisibility(View.VISIBLE);
            // The cover callback may not be set yet, so each call to it is null-checked.
            if (mMultimediaCallback != null) mMultimediaCallback.hideCover();
        } else {
            if (mMultimediaCallback != null) mMultimediaCallback.showCover();
        }
        applyVideoLayout();
    }

    /**
     * 视频横屏时全屏显示
     */
    private void applyVideoLayout() {
        boolean isVideo = groupVideo.getVisibility() == View.VISIBLE;
        boolean full = isVideo && isLandscape();

        int other = full ? View.GONE : View.VISIBLE;
        groupHeader.setVisibility(other);
        pager.setVisibility(other);
        indicator.setVisibility(other);

        ViewGroup.LayoutParams lp = groupVideo.getLayoutParams();
        // Outside full screen the video is 16:9 of the screen width; a width of 1080 gives a
        // height of 607.
        lp.height = full ? ViewGroup.LayoutParams.MATCH_PARENT : getResources().getDisplayMetrics().widthPixels * 9 / 16;
        groupVideo.setLayoutParams(lp);

        if (full) {
            // Full screen also hides the status bar; any other case clears the flag again.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        fitSurface();
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 按视频宽高比在容器内居中显示画面
     */
    private void fitSurface() {
        // Posted so the container has been laid out with its new size. Example: a 1080x607
        // container and a 640x480 video give scale min(1.6875, 1.2646), so the surface is 809x607,
        // centered.
        groupVideo.post(() -> {
            int cw = groupVideo.getWidth();
            int ch = groupVideo.getHeight();
            FrameLayout.LayoutParams lp;
            // An unknown video size or an unmeasured container falls back to filling the
            // container.
            if (videoWidth <= 0 || videoHeight <= 0 || cw <= 0 || ch <= 0) {
                lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                float scale = Math.min(cw * 1f / videoWidth, ch * 1f / videoHeight);
                lp = new FrameLayout.LayoutParams((int) (videoWidth * scale), (int) (videoHeight * scale));
            }
            lp.gravity = Gravity.CENTER;
            surfaceView.setLayoutParams(lp);
        });
    }

    private void showToolbar() {
        // Toolbar touches only matter in video mode. Each touch restarts the hide timer.
        if (groupVideo.getVisibility() != View.VISIBLE) return;
        containerToolbar.setVisibility(View.VISIBLE);
        enableToolbarDelayHidden();
    }

    private void hideToolbarWhenPlaying() {
        if (mPresenter.isPlaying()) {
            containerToolbar.setVisibility(View.GONE);
        }
    }

    private void setPlayBtnState(boolean playing) {
        // The play button and toolbar switch together, so both controls agree.
        btnPlay.setImageResource(playing ? R.mipmap.btn_video_pause : R.mipmap.btn_video_play);
        VideoToolbarFragment toolbar = getToolbarFragment();
        if (toolbar != null) {
            if (playing) toolbar.startState();
            else toolbar.pauseState();
        }
    }

    private void setTotalTime(Lesson lesson) {
        // A null lesson shows a total time of 0.
        int duration = lesson == null ? 0 : lesson.lessonDuration;
        MultimediaWorker.setDurTimeMilli(tvTotalTime, duration);
        VideoToolbarFragment toolbar = getToolbarFragment();
        if (toolbar != null) toolbar.setTotalTime(duration);
    }

    private int getLessonDuration() {
        Lesson lesson = getCurrentLesson();
        return lesson == null ? 0 : lesson.lessonDuration;
    }

    private void showPlaylist() {
        Course course = mPresenter.getCourse();
        Book book = mPresenter.getBook();
        // A playlist opens only when both course and book are known and none is already showing.
        if (course == null || book == null || getPlaylistFragment() != null) return;

        // Progress errors are processed before the fragment is created from the course.
        mPresenter.processProgressError();
        MultimediaPlaylistFragment fragment = MultimediaPlaylistFragment.newInstance(course, book, mPresenter.getCurrentLessonNo(), false);
        fragment.setOnPlaylistClickListener(this);
        // It is added to the back stack, so closePlaylist and the system back button remove it
        // with popBackStack.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container_multimedia_playlist, fragment, TAG_FRAG_PLAYLIST)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    private boolean closePlaylist() {
        if (getPlaylistFragment() != null) {
            getSupportFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    private void shareBook() {
        Book book = mPresenter.getBook();
        if (book != null) {
            DialogFragmentWorker.showShareDialog(getSupportFragmentManager(), book);
        }
    }

    private void downloadLesson(Lesson lesson) {
        Book book = mPresenter.getBook();
        // Nothing happens without a book or lesson, or when the lesson's download state is 3.
        if (book == null || lesson == null || lesson.lessonDownloadState == 3) return;

        if (RequestWorker.networkIsAvailable()) {
            ViewerCourseState state = mPresenter.getCourseState();
            // Offline mode comes from the course state and is false when there is no state.
            DownloadManager.getInstance().courseLessonJump(book.id, book.type, lesson.lessonDownloadState,
                    state != null && state.isOffLineRead, lesson.lessonNo);
        } else {
            // Without network only an error toast is shown.
            errToastNetwork();
        }
    }

    private void stopDownloadLesson(Lesson lesson) {
        Book book = mPresenter.getBook();
        if (book != null && lesson != null) {
            DownloadManager.getInstance().courseLessonStop(book.id, lesson.lessonNo);
        }
    }

    /**
     * A part purchase with a known course opens goods payment over a copy of all lessons. Anything
     * else falls back to buying the whole item with its series.
     */
    private void payLesson(boolean isPartBuy, Lesson lesson) {
        Book book = mPresenter.getBook();
        Course course = mPresenter.getCourse();
        if (book == null) return;

        if (isPartBuy && course != null) {
            showGoodsPayUI(book, new ArrayList<>(course.mLessons), lesson);
        } else {
            mediaBuyClick(book, mPresenter.getSeries());
        }
    }

    /**
     * 被其它页面调用 ****************************************************************************************************
     */

    public void setMultimediaCallback(MultimediaMainFragCallback callback) {
        mMultimediaCallback = callback;
    }

    /**
     * These public entry points check for a missing presenter and then do nothing or return null
     * or false.
     */
    public void setCourseCover() {
        if (mPresenter != null) mPresenter.setCourseCover();
    }

    public void setCourseLessonName() {
        if (mPresenter != null) mPresenter.setCourseLessonName();
    }

    public VVPLrc getVVPLrc() {
        return mPresenter == null ? null : mPresenter.getVVPLrc();
    }

    public Book getBook() {
        return mPresenter == null ? null : mPresenter.getBook();
    }

    public Lesson getCurrentLesson() {
        return mPresenter == null ? null : mPresenter.getCurrentLesson();
    }

    public void playAudioAtPos(int position) {
        // No null check here; callers must wait until onCreate has run.
        mPresenter.playAudioAtPosition(position);
    }

    public boolean currentLessonIsVideo() {
        return mPresenter != null && mPresenter.currentLessonIsVideo();
    }

    /**
     * 视频课可随重力旋转（横屏全屏），音频课竖屏
     */
    public void requestScreenOrientation() {
        // Video may follow the sensor for landscape full screen. Audio stays in portrait.
        if (currentLessonIsVideo() || groupVideo.getVisibility() == View.VISIBLE) {
            UITool.setScreenUnspecified(this);
        } else {
            UITool.setScreenPort(this);
        }
    }

    /**
     * ViewerBaseActivity ************************************************************************************************
     */

    @Override
    protected void onDispatchTouchEvent() {
        // In video mode, any touch on the screen shows the toolbar.
        showToolbar();
    }

    @Override
    protected void loginSuccess() {
        // After login the presenter updates its state, then the course and lesson names shown on
        // the cover.
        mPresenter.onLoginSuccess();
        mPresenter.setCourseLessonName();
    }

    @Override
    protected void buySuccess(int itemId, int itemType) {
        mPresenter.onBuySuccess(itemId, itemType);
    }

    @Override
    public int[] getSearchBtnPosition() {
        // 播放页没有搜索按钮
        return new int[5];
    }

    @Override
    public void enableToolbarDelayHidden() {
        // Restarting the timer hides the toolbar 3 seconds after the last touch or play start.
        mHandler.removeCallbacks(mHideToolbarTask);
        mHandler.postDelayed(mHideToolbarTask, TOOLBAR_HIDE_DELAY);
    }

    /**
     * click *************************************************************************************************************
     */

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_multimedia_return) {
            onBackPressed();
        } else if (id == R.id.btn_multimedia_share) {
            shareBook();
        } else if (id == R.id.btn_multimedia_play) {
            mPresenter.onPlayClick();
        } else if (id == R.id.btn_multimedia_previous) {
            mPresenter.onPreviousClick();
        } else if (id == R.id.btn_multimedia_next) {
            mPresenter.onNextClick();
        } else if (id == R.id.btn_multimedia_playlist) {
            showPlaylist();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek. The progress value is turned into a time in ms from the
        // seek bar max and the lesson duration.
        if (fromUser) {
            mPresenter.onChangeProgress(progress);
            MultimediaWorker.setDurTimeMilli(tvCurTime, VideoAudioWorker.getMediaPosition(progress, seekBar.getMax(), getLessonDuration()));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        userTracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        userTracking = false;
        // The final seek uses the bar's own progress once the finger lifts.
        mPresenter.onStopTrackingTouch(seekBar.getProgress());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the indicator on the page the user swiped to.
        MultimediaWorker.setIndicator(position, indicator);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * SurfaceHolder.Callback ********************************************************************************************
     */

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfacePrepared = true;
        // The new surface goes to the player, and a video interrupted by the surface loss may
        // resume.
        mPresenter.setMediaPlayerSurfaceHolder(holder.getSurface());
        mPresenter.maybeRestoreVideoPlayback();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfacePrepared = false;
        // The player gets no surface while none exists.
        mPresenter.setMediaPlayerSurfaceHolder(null);
    }

    /**
     * VideoToolbarFragment.OnVideoToolbarClickListener ******************************************************************
     */

    @Override
    public void onReturnClick() {
        onBackPressed();
    }

    @Override
    public void onPlayClick() {
        mPresenter.onPlayClick();
    }

    @Override
    public void onSubtitleClick() {
        // The toggle updates both the toolbar icon and the subtitle text.
        srtEnable = !srtEnable;
        VideoToolbarFragment toolbar = getToolbarFragment();
        if (toolbar != null) {
            if (srtEnable) toolbar.subtitleEnableState();
            else toolbar.subtitleDisableState();
        }
        tvSrt.setVisibility(srtEnable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPlayNext() {
        mPresenter.onNextClick();
    }

    @Override
    public void onPlaylistClick() {
        showPlaylist();
    }

    @Override
    public void onShareClick() {
        shareBook();
    }

    @Override
    public void toolbarDownloadClick() {
        Lesson lesson = getCurrentLesson();
        if (lesson == null) return;
        // Download states 1 and 4 stop the download; any other state starts one.
        if (lesson.lessonDownloadState == 1 || lesson.lessonDownloadState == 4) {
            stopDownloadLesson(lesson);
        } else {
            downloadLesson(lesson);
        }
    }

    @Override
    public void toolbarZoomClick() {
        // Zoom flips the orientation: landscape goes to portrait, and portrait goes to sensor
        // landscape.
        if (isLandscape()) {
            UITool.setScreenPort(this);
        } else {
            UITool.setScreenSensorLandscape(this);
        }
    }

    @Override
    public void onProgressBarChange(int progress, boolean fromUser) {
        if (fromUser) {
            VideoToolbarFragment toolbar = getToolbarFragment();
            if (toolbar != null) {
                // The toolbar time uses the activity seek bar's max as the scale for the toolbar's
                // progress.
                toolbar.setCurTime(VideoAudioWorker.getMediaPosition(progress, seekBar.getMax(), getLessonDuration()));
            }
        }
    }

    @Override
    public void startTackingTouch() {
        userTracking = true;
        // The toolbar stays visible during the drag.
        mHandler.removeCallbacks(mHideToolbarTask);
    }

    @Override
    public void stopTackingTouch() {
        userTracking = false;
        // Seeks to the last position recorded by onUserChangeProgress, then restarts the hide
        // timer.
        mPresenter.onStopTrackingTouch(userProgress);
        enableToolbarDelayHidden();
    }

    @Override
    public void onUserChangeProgress(int progress) {
        userProgress = progress;
        mPresenter.onChangeProgress(progress);
    }

    /**
     * MultimediaPlaylistClickListener ***********************************************************************************
     */

    @Override
    public void onMultimediaPlaylistCloseClick() {
        closePlaylist();
    }

    @Override
    public void onProgressUpdate(int firstVisiblePosition) {
    }

    @Override
    public void onPlaylistOpenViewer(Book book, Lesson lesson) {
        // Opening a lesson from the playlist is handled the same way as pressing play on it.
        mPresenter.onPlaylistPlayClick(lesson);
    }

    @Override
    public void onPlaylistPayClick(boolean isPartBuy, Lesson lesson) {
        payLesson(isPartBuy, lesson);
    }

    @Override
    public void onPlaylistPauseClick(Lesson lesson) {
        stopDownloadLesson(lesson);
    }

    @Override
    public void onPlaylistPlayClick(Lesson lesson) {
        mPresenter.onPlaylistPlayClick(lesson);
    }

    @Override
    public void onPlaylistLoginClick() {
        clickBtnLogin();
    }

    @Override
    public void onPlaylistDownloadClick(Lesson lesson) {
        downloadLesson(lesson);
    }

    /**
     * MultimediaContract.View *******************************************************************************************
     */

    @Override
    public void setPresenter(MultimediaContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public boolean isZoomIn() {
        // Counts as zoomed in only for a video lesson in landscape.
        return isLandscape() && currentLessonIsVideo();
    }

    @Override
    public void setBtnCtrlClickable(boolean can) {
        // Enables or disables all audio controls and the seek bar together.
        btnPlay.setEnabled(can);
        btnPrevious.setEnabled(can);
        btnNext.setEnabled(can);
        btnPlaylist.setEnabled(can);
        seekBar.setEnabled(can);
    }

    @Override
    public void setSurfaceHolderSize(int width, int height) {
        // The surface is resized as soon as the video size is known.
        videoWidth = width;
        videoHeight = height;
        fitSurface();
    }

    @Override
    public boolean surfaceIsPrepared() {
        return surfacePrepared;
    }

    @Override
    public void setCourseCover(Bitmap bitmap) {
        if (mMultimediaCallback != null) {
            mMultimediaCallback.setMultimediaCover(bitmap);
            // The cover is set always but shown only for audio lessons.
            if (!currentLessonIsVideo()) mMultimediaCallback.showCover();
        }
    }

    @Override
    public void setCourseCoverBlur(Bitmap bitmap) {
        ivBg.setImageBitmap(bitmap);
    }

    @Override
    public void setCourseCoverDefault() {
        if (mMultimediaCallback != null) {
            mMultimediaCallback.setMultimediaImageResource(R.mipmap.bg_def_multimedia);
            if (!currentLessonIsVideo()) mMultimediaCallback.showCover();
        }
    }

    @Override
    public void enableVideoDisplay() {
        // applyMode is skipped when already in video mode, so the toolbar is not re-applied.
        if (groupVideo.getVisibility() != View.VISIBLE) {
            applyMode(true);
        }
        surfaceView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLrcShow() {
        // Show and hide both let the lyrics fragment choose between lyrics and intro.
        MultimediaLrcFragment lrc = getLrcFragment();
        if (lrc != null) lrc.selectLrcOrIntro();
    }

    @Override
    public void onLrcHide() {
        MultimediaLrcFragment lrc = getLrcFragment();
        if (lrc != null) lrc.selectLrcOrIntro();
    }

    @Override
    public void onSrtShow() {
        VideoToolbarFragment toolbar = getToolbarFragment();
        if (toolbar != null) toolbar.showBtnSubtitle();
        // The subtitle button appears, but the text stays hidden if the user turned subtitles off.
        tvSrt.setVisibility(srtEnable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSrtHide() {
        VideoToolbarFragment toolbar = getToolbarFragment();
        if (toolbar != null) toolbar.hideBtnSubtitle();
        tvSrt.setVisibility(View.GONE);
    }

    @Override
    public void doBuyAction(Lesson lesson) {
        Book book = mPresenter.getBook();
        // Part purchase is chosen only if the book's default group sells parts.
        payLesson(book != null && book.defPG != null && book.defPG.isSalePart(), lesson);
    }

    @Override
    public void doLogin() {
        clickBtnLogin();
    }

    @Override
    public void onUpdateProgress(int progress) {
        VideoToolbarFragment toolbar = getToolbarFragment();
        // The download progress is shown as a percentage text, for example "45%".
        if (toolbar != null) toolbar.setDownloadProgress(progress + "%");
    }

    @Override
    public void publishProgress(int position) {
        if (!userTracking) {
            // The bars show the presenter's computed percent, and the labels show the position in
            // ms.
            int percent = mPresenter.calculatePercentOnConnect();
            seekBar.setProgress(percent);
            MultimediaWorker.setDurTimeMilli(tvCurTime, position);

            VideoToolbarFragment toolbar = getToolbarFragment();
            if (toolbar != null) {
                toolbar.setProgress(percent);
                toolbar.setCurTime(position);
            }
        }
    }

    @Override
    public void disablePlaybackBtn() {
        // The playlist button is left enabled here, unlike in setBtnCtrlClickable.
        btnPlay.setEnabled(false);
        btnPrevious.setEnabled(false);
        btnNext.setEnabled(false);
    }

    @Override
    public void enablePlaybackBtn() {
        btnPlay.setEnabled(true);
        btnPrevious.setEnabled(true);
        btnNext.setEnabled(true);
    }

    @Override
    public void onPlayerError(boolean release) {
        if (release) {
            // The error toast appears only when the player was released. The network state picks
            // between the play-error and network-error message.
            showToast(RequestWorker.networkIsAvailable() ? R.string.multimedia_play_error : R.string.err_toast_network);
        }
        setPlayBtnState(false);
    }

    @Override
    public void changePagerStateAfterClick() {
        // Returns the pager to its first page.
        pager.setCurrentItem(0);
    }

    @Override
    public void tipsFirstLesson() {
        showToast(R.string.multimedia_first_lesson);
    }

    @Override
    public void tipsLastLesson() {
        showToast(R.string.sts_17004);
    }

    @Override
    public void onLessonPlayCompleted(Lesson lesson) {
        setPlayBtnState(false);
        // A finished lesson shows a full bar with the play button in the paused state.
        seekBar.setProgress(seekBar.getMax());
    }

    @Override
    public void onPlayLesson(Lesson lesson) {
        mPresenter.onPlayLesson();
        // Each new lesson re-applies the layout, orientation and duration, and resets both
        // progress values.
        applyMode(lesson.isVideoLesson());
        requestScreenOrientation();
        setTotalTime(lesson);
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);

        MultimediaPlaylistFragment playlist = getPlaylistFragment();
        if (playlist != null) playlist.setPlayListPlaying(lesson.lessonNo);

        Book book = mPresenter.getBook();
        // The lesson scheduler starts only while the screen is at least STARTED, so lessons that
        // change in the background are not timed here.
        if (book != null && bv != null && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            StatisticService.startLessonScheduler(this, book, lesson, bv);
        }
    }

    @Override
    public void onGetSrt(VVPSubtitleModel subtitleModel) {
        // A null subtitle clears the line.
        tvSrt.setText(subtitleModel == null ? "" : subtitleModel.content);
    }

    @Override
    public void onGetLrcIndex(Integer integer) {
        MultimediaLrcFragment lrc = getLrcFragment();
        // A null index leaves the lyrics position unchanged.
        if (lrc != null && integer != null) lrc.setLrcPos(integer);
    }

    @Override
    public void onQueryNewBook(Book bookNewly, Course course) {
        if (bookNewly != null) {
            // A newly queried book replaces the base activity's bookId and bookType, and the
            // playlist is refreshed with it.
            bookId = bookNewly.id;
            bookType = bookNewly.type;
        }
        if (course != null) TextTool.setText(tvTitle, course.courseName);

        MultimediaPlaylistFragment playlist = getPlaylistFragment();
        if (playlist != null) playlist.refreshItemObj(bookNewly, course);
        mPresenter.setCourseLessonName();
    }

    @Override
    public void onParseLrcFile(VVPLrc vvpLrc, Lesson lesson) {
        MultimediaLrcFragment lrc = getLrcFragment();
        if (lrc != null) {
            lrc.setIndexDef();
            lrc.setNewData(vvpLrc);
            lrc.selectLrcOrIntro();
        }
    }

    @Override
    public void onConnectToService() {
        // On connection the whole screen is rebuilt from the presenter: ids, title, mode,
        // duration, progress, play state, then lyrics and subtitles.
        Book book = mPresenter.getBook();
        if (book != null) {
            bookId = book.id;
            bookType = book.type;
        }
        Course course = mPresenter.getCourse();
        if (course != null) TextTool.setText(tvTitle, course.courseName);

        Lesson lesson = mPresenter.getCurrentLesson();
        if (lesson != null) {
            applyMode(lesson.isVideoLesson());
            requestScreenOrientation();
            setTotalTime(lesson);
        }
        seekBar.setProgress(mPresenter.calculatePercentOnConnect());
        MultimediaWorker.setDurTimeMilli(tvCurTime, mPresenter.getCurPosition());
        setPlayBtnState(mPresenter.isPlaying());
        mPresenter.initLrcAndSrt();

        // The playlist opens only after the first connection, because showPlaylist needs the
        // course and book.
        if (openPlaylistOnConnect) {
            openPlaylistOnConnect = false;
            showPlaylist();
        }
    }

    @Override
    public void onClearLrc() {
        MultimediaLrcFragment lrc = getLrcFragment();
        if (lrc != null) {
            // Clears the lyrics and resets their index.
            lrc.clear();
            lrc.setIndexDef();
        }
    }

    @Override
    public void onClearSrt() {
        tvSrt.setText("");
    }

    @Override
    public void changeDownloadStatusAndView(int status) {
        VideoToolbarFragment toolbar = getToolbarFragment();
        if (toolbar != null) {
            toolbar.setDownloadStatus(status);
            // States 1 and 4 also reset the toolbar's download progress.
            if (status == 1 || status == 4) toolbar.initDownloadProgress();
        }
    }

    @Override
    public void setCourseLessonName(String courseName, String lessonName, String lessonNum) {
        if (mMultimediaCallback != null) {
            mMultimediaCallback.setCourseName(courseName, lessonName, lessonNum);
        }
    }

    @Override
    public void setVideoBtnDownloadDef(int result) {
        VideoToolbarFragment toolbar = getToolbarFragment();
        if (toolbar != null) toolbar.setDownloadImg(result);
    }

    @Override
    public void setVideoBtnDownloadStop(int result) {
        VideoToolbarFragment toolbar = getToolbarFragment();
        if (toolbar != null) toolbar.setDownloadImg(result);
    }

    @Override
    public void setVideoBtnDownloadHide(int result) {
        VideoToolbarFragment toolbar = getToolbarFragment();
        // Any non-visible result puts the toolbar in state 3, so the button and text are hidden.
        if (toolbar != null && result != View.VISIBLE) {
            // 3: 下载完成，按钮和文字都不显示
            toolbar.setDownloadStatus(3);
        }
    }

    @Override
    public void setVideoTvDownloadStatus(int result) {
        VideoToolbarFragment toolbar = getToolbarFragment();
        // The result is a string resource id.
        if (toolbar != null) toolbar.setDownloadProgress(getString(result));
    }

    @Override
    public void onProcessProgressError(Course course) {
        MultimediaPlaylistFragment playlist = getPlaylistFragment();
        // A null book tells the playlist to refresh only from the course.
        if (playlist != null) playlist.refreshItemObj(null, course);
    }

    @Override
    public void setSeekBarSecondaryProgress(int bufferPercent) {
        seekBar.setSecondaryProgress(bufferPercent);
        VideoToolbarFragment toolbar = getToolbarFragment();
        if (toolbar != null) toolbar.setBuffer(bufferPercent);
    }

    @Override
    public void onPublishBuffer(int percent) {
        // Scales a 0 to 100 percent to the seek bar range; with a max of 1000, 40 percent gives
        // 400.
        setSeekBarSecondaryProgress(percent * seekBar.getMax() / 100);
    }

    @Override
    public void onPlayerPause() {
        setPlayBtnState(false);
        mHandler.removeCallbacks(mHideToolbarTask);
        // When paused, the hide timer is cancelled and the video toolbar stays visible.
        if (groupVideo.getVisibility() == View.VISIBLE) containerToolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlayerStart() {
        setPlayBtnState(true);
        // Starting playback arms the auto-hide.
        enableToolbarDelayHidden();
    }

    @Override
    public void onPlayerPrepared() {
        // Seeking is allowed only once the player is prepared.
        seekBar.setEnabled(true);
    }

    @Override
    public void onPlayerRelease() {
        // After release, both bars and the time labels go back to zero.
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        MultimediaWorker.setDurTimeMilli(tvCurTime, 0);
        VideoToolbarFragment toolbar = getToolbarFragment();
        if (toolbar != null) {
            toolbar.resetSeekBar();
            toolbar.setCurTime(0);
        }
    }

    @Override
    public void onCompleteAndPlayNext() {
        // Auto-advance to the next lesson lets the presenter reset the pager state.
        mPresenter.changePagerState();
    }
}
