/*
 * Plays audio and video course lessons from a bound service, keeping the session's book, series,
 * course and course state in static fields that other screens read or replace without a binding.
 * Static setters post initSession to the main-thread handler; it resets playback when the book id
 * changes and otherwise re-finds the current lesson in the new course. openLesson applies login
 * and purchase rules, saves the old position, then either queues a jump download when no playable
 * uri exists or builds a player that onPlayerPrepared seeks and starts. State reaches every
 * registered MultimediaViewController through MultimediaServiceHelper, while EventBus events and a
 * local broadcast receiver bring login, purchase and download changes back in.
 */
package com.bravano.vvportal.multimedia.playback;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dao.bookshelf.BookStoreAndSetDAO;
import com.bravano.vvportal.database.dao.viewer.ViewerDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.download.DownloadHelper;
import com.bravano.vvportal.download.DownloadManager;
import com.bravano.vvportal.download.event.LessonDownloadOKEvent;
import com.bravano.vvportal.download.util.DownloadSrtLrcFile;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.login.event.LoginCancelEvent;
import com.bravano.vvportal.multimedia.MultimediaWorker;
import com.bravano.vvportal.multimedia.course.Course;
import com.bravano.vvportal.multimedia.course.Lesson;
import com.bravano.vvportal.multimedia.course.ViewerCourseConstants;
import com.bravano.vvportal.multimedia.course.ViewerCourseState;
import com.bravano.vvportal.multimedia.event.LoginNotifyEvent;
import com.bravano.vvportal.multimedia.event.MediaCTLBookChangeEvent;
import com.bravano.vvportal.multimedia.event.NotifyServiceBuyEvent;
import com.bravano.vvportal.multimedia.event.NotifyServiceLogoutEvent;
import com.bravano.vvportal.multimedia.event.RefreshCtlViewEvent;
import com.bravano.vvportal.multimedia.playback.player.AudioFocusHelper;
import com.bravano.vvportal.multimedia.playback.player.MediaPlayerManager;
import com.bravano.vvportal.multimedia.subtitle.SubtitleWorker;
import com.bravano.vvportal.multimedia.subtitle.VVPLrc;
import com.bravano.vvportal.multimedia.subtitle.VVPSubtitle;
import com.bravano.vvportal.multimedia.subtitle.VVPSubtitleModel;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.statistic.StatisticWorker;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.util.FileTool;
import com.bravano.vvportal.worker.uiworker.VideoAudioWorker;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 多媒体课程播放服务：持有当前课程会话（书、课程、当前课），播放音频/视频课，
 * 课未下载时插队下载，加密HLS课经本地HLSServer播放；界面通过 MultimediaViewController 接收播放状态
 */
public class MultimediaService extends Service implements MediaPlayerManager.PlayerManagerCallback,
        AudioFocusHelper.AudioFocusChangeCallBack {

    // 播放进度刷新间隔
    private static final long PROGRESS_INTERVAL = 500;

    // 下载状态 1: 下载中, 2: 停止, 3: 完成, 4: 等待, 5: 错误
    private static final int LESSON_DOWNLOADING = 1;
    /**
     * Only these download states are named; the receiver writes stop (2) and wait (4) as literals.
     */
    private static final int LESSON_DOWNLOAD_OK = 3;
    private static final int LESSON_DOWNLOAD_ERROR = 5;

    /**
     * 当前会话数据
     */
    private static Book sBook;
    private static Series sSeries;
    private static Course sCourse;
    private static ViewerCourseState sCourseState;
    /**
     * -1 means no requested lesson. consumeInitLesson reads and resets it, so a request is acted
     * on at most once.
     */
    private static int sInitLessonId = -1;

    /**
     * Set in onCreate, and cleared in onDestroy only while it still points at that instance.
     * Static helpers copy it into a local once and treat null as no running service.
     */
    private static MultimediaService sInstance;

    public class MediaBinder extends Binder {
        public MultimediaService getService() {
            return MultimediaService.this;
        }
    }

    private final MediaBinder mBinder = new MediaBinder();
    /**
     * Copy-on-write, so helper loops over controllers keep working while a controller is added or
     * removed during a callback; adding the same controller twice has no effect.
     */
    private final Set<MultimediaViewController> mControllers = new CopyOnWriteArraySet<>();
    /**
     * Holds the io-thread lyric, subtitle and book queries; clearing it in onDestroy disposes them
     * so their main-thread callbacks no longer run.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * Main-looper handler: runs mProgressTask and receives the initSession posts from the static
     * setters, so the session is rebuilt on the main thread whichever thread calls them.
     */
    private Handler mHandler;
    private MediaPlayerManager mPlayerManager;
    private HLSServer mHLSServer;
    private LessonDownloadReceiver mReceiver;
    /**
     * Last surface handed over by the view; kept because every lesson gets a new player that must
     * be given the display again in onPlayerPrepared.
     */
    private Surface mSurface;

    // 正在播放的会话的书
    private Book mSessionBook;
    private Lesson mCurrentLesson;
    // 等待下载完成后播放的课
    private Lesson mPendingLesson;
    // 等待登录后播放的课
    private Lesson mLoginLesson;

    /**
     * True from onPlayerPrepared until release or completion; starting, seeking and reading the
     * live position only touch the player while it holds.
     */
    private boolean mPrepared;
    /**
     * Set by openLesson so that onPlayerPrepared starts playback; pausePlayer and releasePlayer
     * clear it, so a pause issued during preparation keeps the player idle.
     */
    private boolean mPlayWhenPrepared;
    /**
     * Set by getLessonUri for local files and HLS served locally; such media show a full secondary
     * progress bar.
     */
    private boolean mIsLocalMedia;
    private int mDuration;
    /**
     * Remembered position: used whenever the player is not prepared or reports 0, and as the seek
     * target once a new player is prepared.
     */
    private int mCurPosition;

    /**
     * Set by the view; while true, a prepared video is not started automatically but flagged for
     * restore.
     */
    private boolean mBackgroundState;
    /**
     * Marks a video that was paused for the background, or prepared without a usable surface, so
     * maybeRestoreVideoPlayback may resume it; releasePlayer and seekAndStart clear it.
     */
    private boolean mMaybeRestorePlayback;
    /**
     * True only after a transient focus loss paused playback; onGainAudioFocus resumes only in
     * that case, and startPlayer clears it.
     */
    private boolean mPausedByFocus;

    private VVPLrc mVVPLrc;
    /**
     * -1 makes the next computeLrc publish whatever index it finds.
     */
    private int mLrcIndex = -1;
    private VVPSubtitle mVVPSubtitle;
    private VVPSubtitleModel mSubtitleModel;

    /**
     * Every 500 ms while playing, publishes the position and updates the lyric line and subtitle.
     * It stops rescheduling itself once playback stops, and start, pause and release remove
     * pending runs so at most one chain is active.
     */
    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            if (isInPlayingState()) {
                mCurPosition = mPlayerManager.getCurrentPosition();
                MultimediaServiceHelper.publishProgress(mControllers, mCurPosition);
                computeLrc();
                computeSrt();
                mHandler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    /**
     * static ************************************************************************************************************
     */

    public static void setModels(Book book, Series series, Course course, ViewerCourseState courseState) {
        // Models are stored even when no service is running; onCreate later calls initSession on
        // them. With a live service the refresh is posted rather than run directly.
        sBook = book;
        sSeries = series;
        sCourse = course;
        sCourseState = courseState;

        MultimediaService service = sInstance;
        if (service != null) {
            service.mHandler.post(service::initSession);
        }
    }

    public static void setInitLessonId(int lessonId) {
        // Only positive ids are honoured. The value is consumed by the next initSession or
        // mediaEnabledWorkFlow, whichever comes first.
        sInitLessonId = lessonId;
    }

    public static Book getBook() {
        return sBook;
    }

    public static Series getSeries() {
        return sSeries;
    }

    public static Course getCourse() {
        return sCourse;
    }

    public static void setCourse(Course course) {
        // Replacing only the course keeps the book, so initSession re-finds the current lesson by
        // id instead of resetting the session.
        sCourse = course;

        MultimediaService service = sInstance;
        if (service != null) {
            service.mHandler.post(service::initSession);
        }
    }

    public static ViewerCourseState getCourseState() {
        return sCourseState;
    }

    public static int getFreeType() {
        // With no book this reports 2, the value getLessonFreeType treats as needing purchase.
        return sBook == null ? 2 : UIHelper.getFreeType(sBook.chargeType, sBook.periodAuthorized);
    }

    public static void notifyBuySuccess(int id, int type) {
        // Sent through EventBus so a registered service handles it on the main thread in
        // onNotifyBuy; with no service the event has no effect here.
        EventBus.getDefault().post(new NotifyServiceBuyEvent(id, type));
    }

    public static void notifyLogoutSuccess() {
        EventBus.getDefault().post(new NotifyServiceLogoutEvent());
    }

    /**
     * 播放中的课
     */
    public static Lesson getPlayingWebLesson() {
        MultimediaService service = sInstance;
        // The static handle is read once, so a concurrent onDestroy cannot null it between the
        // check and the field access.
        return service == null ? null : service.mCurrentLesson;
    }

    /**
     * 是否正在播放
     */
    public static boolean isSimplePlayback() {
        MultimediaService service = sInstance;
        return service != null && service.isInPlayingState();
    }

    public static void destroyMediaSession() {
        // Works with or without a running service. stopSession saves the record and stops the
        // service, then the static models are cleared and every lesson is marked STOP so controls
        // refresh to an empty state.
        MultimediaService service = sInstance;
        if (service != null) {
            service.stopSession();
        }
        if (sCourse != null && sCourse.mLessons != null) {
            for (Lesson l : sCourse.mLessons) {
                l.playState = ViewerCourseConstants.LessonPlayStatus.STOP;
            }
        }
        sBook = null;
        sSeries = null;
        sCourse = null;
        sCourseState = null;
        sInitLessonId = -1;
        EventBus.getDefault().post(new RefreshCtlViewEvent());
    }

    public static void destroyMediaSessionByBookId(int bookId) {
        // Only ends the session when it belongs to the given book, for example when that book is
        // removed.
        if (sBook != null && sBook.id == bookId) {
            destroyMediaSession();
        }
    }

    /**
     * life cycle ********************************************************************************************************
     */

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler must exist before sInstance is published, because the static setters post to
        // service.mHandler once they can see the instance.
        mHandler = new Handler(Looper.getMainLooper());
        mPlayerManager = new MediaPlayerManager(this, this, this);
        sInstance = this;

        mReceiver = new LessonDownloadReceiver();
        IntentFilter filter = new IntentFilter();
        // The receiver's switch handles these same five action strings.
        filter.addAction("lesson_download_start");
        filter.addAction("lesson_download_stop");
        filter.addAction("lesson_download_update_progress");
        filter.addAction("lesson_download_wait");
        filter.addAction("lesson_download_error");
        BroadcastTool.registerLocalReceiver(mReceiver, filter);

        EventBus.getDefault().register(this);
        // Picks up models set through setModels before the service was created.
        initSession();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without models there is nothing to play, so the service stops itself. START_NOT_STICKY
        // keeps the system from recreating it without a fresh start.
        if (sBook == null || sCourse == null) {
            stopSelf();
        } else {
            initSession();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        BroadcastTool.unregisterLocalReceiver(mReceiver);
        // The record is saved before the player is released, because insertRecord reads the live
        // position only while mPrepared is still true.
        insertRecord();
        releasePlayer();
        stopHLSServer();
        mHandler.removeCallbacksAndMessages(null);
        mCompositeDisposable.clear();
        mControllers.clear();
        mCurrentLesson = null;
        mPendingLesson = null;
        // Clears the static handle only if a newer instance has not already replaced it.
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
    }

    /**
     * 新会话开始或会话数据更新：换书时重置播放，否则按id找回当前课
     */
    private void initSession() {
        if (sBook == null || sCourse == null) return;

        // First or different book: the old lesson's position is saved under the old mSessionBook,
        // which is reassigned only below, before the player, lyrics and subtitles are dropped.
        if (mSessionBook == null || mSessionBook.id != sBook.id) {
            insertRecord();
            releasePlayer();
            clearLrc();
            clearSrt();
            mCurrentLesson = null;
            mPendingLesson = null;
            mLoginLesson = null;
            mCurPosition = 0;
            EventBus.getDefault().post(new MediaCTLBookChangeEvent());
        }
        mSessionBook = sBook;

        if (mCurrentLesson != null) {
            // The new course may hold fresh Lesson objects, so the current lesson is matched by
            // lessonId and swapped for its copy; if the id no longer exists, the old object stays
            // current.
            Lesson same = MultimediaWorker.getLessonById(sCourse, mCurrentLesson.lessonId);
            if (same != null) {
                setCurrentLesson(same);
            }
        }

        Lesson init = consumeInitLesson();
        // A requested lesson replaces the current one only when its id differs; a matching id
        // leaves the current playback untouched.
        if (init != null && (mCurrentLesson == null || init.lessonId != mCurrentLesson.lessonId)) {
            // 指定的课：停止当前播放，连接界面时从记录位置开始播放
            insertRecord();
            releasePlayer();
            mPendingLesson = null;
            setCurrentLesson(init);
            mCurPosition = init.lastPosition;
        }

        // Fallback order: the course's last studied lesson, then index 0. With neither,
        // mCurrentLesson stays null and getEnable reports false.
        if (mCurrentLesson == null) {
            Lesson lesson = MultimediaWorker.getCourseLastLesson(sCourse);
            if (lesson == null) {
                lesson = MultimediaWorker.getLessonByIndex(sCourse, 0);
            }
            if (lesson != null) {
                setCurrentLesson(lesson);
                mCurPosition = lesson.lastPosition;
            }
        }
        notifyCtl();
    }

    private Lesson consumeInitLesson() {
        // Reset before the lookup, so an id is used at most once even if it matches no lesson; ids
        // of 0 or below mean none.
        int lessonId = sInitLessonId;
        sInitLessonId = -1;
        return lessonId > 0 ? MultimediaWorker.getLessonById(sCourse, lessonId) : null;
    }

    private void setCurrentLesson(Lesson lesson) {
        // Compares by identity, so only an object taken from sCourse.mLessons is marked PLAYING;
        // all others become STOP, and the lesson is recorded as the course's last one.
        mCurrentLesson = lesson;
        if (sCourse != null && sCourse.mLessons != null) {
            for (Lesson l : sCourse.mLessons) {
                l.playState = l == lesson
                        ? ViewerCourseConstants.LessonPlayStatus.PLAYING
                        : ViewerCourseConstants.LessonPlayStatus.STOP;
            }
            sCourse.lastLessonNo = lesson.lessonNo;
            sCourse.lastLessonIndex = lesson.index;
        }
    }

    private void stopSession() {
        // Unlike a book change, this also stops the HLS server and the service itself. The
        // onDestroy that follows finds no lesson, so no second record is written.
        insertRecord();
        releasePlayer();
        stopHLSServer();
        clearLrc();
        clearSrt();
        mCurrentLesson = null;
        mPendingLesson = null;
        mLoginLesson = null;
        mSessionBook = null;
        MultimediaServiceHelper.disablePlaybackBtn(mControllers);
        stopSelf();
    }

    /**
     * view controller ***************************************************************************************************
     */

    public void addViewController(MultimediaViewController controller) {
        // A new controller is not sent the current state here; mediaEnabledWorkFlow or syncViews
        // does that.
        mControllers.add(controller);
    }

    public void removeViewController(MultimediaViewController controller) {
        mControllers.remove(controller);
    }

    public void setBackgroundState(boolean backgroundState) {
        mBackgroundState = backgroundState;
    }

    public boolean getBackgroundState() {
        return mBackgroundState;
    }

    public boolean getEnable() {
        // Playback controls are usable only when both models and a current lesson are present.
        return sBook != null && sCourse != null && mCurrentLesson != null;
    }

    public void mediaDisableWorkFlow() {
        MultimediaServiceHelper.onPlayerRelease(mControllers);
        MultimediaServiceHelper.disablePlaybackBtn(mControllers);
    }

    /**
     * 界面连接后：有指定的课则播放它；播放器空闲时开始播放当前课；否则把当前状态同步给界面
     */
    public void mediaEnabledWorkFlow() {
        Lesson init = consumeInitLesson();
        if (init != null && init.lessonId != mCurrentLesson.lessonId) {
            openLesson(init, false);
            return;
        }

        // While a jump download is pending, controls stay disabled with a loading tip until the
        // download finishes or fails.
        if (mPendingLesson != null) {
            syncViews();
            MultimediaServiceHelper.disablePlaybackBtn(mControllers);
            MultimediaServiceHelper.loadingTips(mControllers);
        } else if (!mPlayerManager.playerNotNull()) {
            openLesson(mCurrentLesson, false);
        } else {
            syncViews();
        }
    }

    private void syncViews() {
        // Replays the full state to the controllers in order: lesson, prepared state and video
        // size, buffer bar, download state, position, then play or pause.
        Lesson lesson = mCurrentLesson;
        if (lesson == null) return;

        MultimediaServiceHelper.onPlayLesson(mControllers, lesson);
        if (mPrepared) {
            MultimediaServiceHelper.onPlayerPrepared(mControllers);
            if (lesson.isVideoLesson()) {
                MultimediaServiceHelper.enableVideoDisplay(mControllers);
                MultimediaServiceHelper.setSurfaceHolderSize(mControllers, mPlayerManager.getVideoWidth(), mPlayerManager.getVideoHeight());
            }
        }
        if (mIsLocalMedia) {
            MultimediaServiceHelper.setSeekBarSecondaryProgress(mControllers, getMaxPro());
        }
        syncDownloadView(lesson);
        MultimediaServiceHelper.publishProgress(mControllers, getCurPosition());
        if (isInPlayingState()) {
            MultimediaServiceHelper.onPlayerStart(mControllers);
        } else {
            MultimediaServiceHelper.onPlayerPause(mControllers);
        }
    }

    private void syncDownloadView(Lesson lesson) {
        // Only video lessons drive the download widgets: state 1 also shows progress, and state 5
        // shows the error text.
        if (lesson.isVideoLesson()) {
            MultimediaServiceHelper.changeDownloadStatusAndView(mControllers, lesson.lessonDownloadState);
            if (lesson.lessonDownloadState == LESSON_DOWNLOADING) {
                MultimediaServiceHelper.onUpdateProgress(mControllers, lesson.lessonDownloadProgress);
            } else if (lesson.lessonDownloadState == LESSON_DOWNLOAD_ERROR) {
                MultimediaServiceHelper.setVideoTvDownloadStatus(mControllers, R.string.sts_18007);
            }
        } else {
            // 音频课没有下载按钮
            MultimediaServiceHelper.setVideoBtnDownloadHide(mControllers, View.INVISIBLE);
        }
    }

    /**
     * lesson ************************************************************************************************************
     */

    public Lesson getCurrentLesson() {
        return mCurrentLesson;
    }

    public int getCurrentLessonIndex() {
        return mCurrentLesson == null ? -1 : mCurrentLesson.index;
    }

    public int getCurrentLessonNo() {
        return mCurrentLesson == null ? -1 : mCurrentLesson.lessonNo;
    }

    public boolean currentIsVideo() {
        return mCurrentLesson != null && mCurrentLesson.isVideoLesson();
    }

    public Lesson getNextLesson() {
        if (sCourse == null || sCourse.mLessons == null || mCurrentLesson == null) return null;
        // Scans forward, skipping lessons that are neither audio nor video, and treats each
        // lesson's index as its position in mLessons.
        for (int i = mCurrentLesson.index + 1; i < sCourse.mLessons.size(); i++) {
            Lesson l = sCourse.mLessons.get(i);
            if (l.isAudioLesson() || l.isVideoLesson()) return l;
        }
        return null;
    }

    private Lesson getPreviousLesson() {
        if (sCourse == null || sCourse.mLessons == null || mCurrentLesson == null) return null;
        // Math.min clamps the start when the index is past the list end. Example: index 5 with 3
        // lessons starts the scan at 2.
        for (int i = Math.min(mCurrentLesson.index, sCourse.mLessons.size()) - 1; i >= 0; i--) {
            Lesson l = sCourse.mLessons.get(i);
            if (l.isAudioLesson() || l.isVideoLesson()) return l;
        }
        return null;
    }

    public boolean playNextLesson() {
        Lesson next = getNextLesson();
        if (next == null) {
            MultimediaServiceHelper.tipsLastLesson(mControllers);
            return false;
        }
        return openLesson(next, false);
    }

    public boolean playPreviousLesson() {
        Lesson previous = getPreviousLesson();
        if (previous == null) {
            MultimediaServiceHelper.tipsFirstLesson(mControllers);
            return false;
        }
        return openLesson(previous, false);
    }

    /**
     * @param fromStart true 从头播放，false 从上次记录的位置播放
     */
    public boolean playLessonByIndex(int index, boolean fromStart) {
        // An index with no lesson yields null, which openLesson rejects with false.
        return openLesson(MultimediaWorker.getLessonByIndex(sCourse, index), fromStart);
    }

    /**
     * 0 可播放，1 需要登录，2 需要购买
     */
    private int getLessonFreeType(Lesson lesson) {
        if (sBook == null) return 2;
        // The book-level type is overridden to 0 for media or special-column books whose
        // authorizedLessons include this id. Types 1 and 2 apply only past the trial range:
        // courses compare trialLessonNo with trialPage, other books compare lessonNo. Example:
        // trialPage 3 with type 2 gives lessonNo 2 → 0 and lessonNo 4 → 2.
        int freeType = getFreeType();
        if ((sBook.isMedia() || sBook.isSpecialColumn()) && sBook.authorizedLessons != null
                && sBook.authorizedLessons.contains(String.valueOf(lesson.lessonId))) {
            freeType = 0;
        }
        boolean needPay = (freeType == 1 || freeType == 2) &&
                (ItemTypeHelper.isCourse(sBook) ? lesson.trialLessonNo > sBook.trialPage : lesson.lessonNo > sBook.trialPage);
        return needPay ? freeType : 0;
    }

    private boolean openLesson(Lesson lesson, boolean fromStart) {
        // Only audio and video lessons play; any other lesson, or a missing book, is refused with
        // false.
        if (lesson == null || sBook == null || (!lesson.isAudioLesson() && !lesson.isVideoLesson())) return false;

        int freeType = getLessonFreeType(lesson);
        if (freeType == 1) {
            // Remembered so that queryNewBook can open this lesson once a login succeeds;
            // loginCancel drops it.
            mLoginLesson = lesson;
            MultimediaServiceHelper.doLogin(mControllers);
            return false;
        } else if (freeType == 2) {
            MultimediaServiceHelper.doBuy(mControllers, lesson);
            return false;
        }

        // The same lesson object is already prepared, so the player is reused rather than rebuilt;
        // fromStart only seeks to 0.
        if (lesson == mCurrentLesson && mPrepared) {
            if (fromStart) seekToPosition(0);
            if (!isInPlayingState()) startPlayer();
            return true;
        }

        // The outgoing lesson's position is saved before release and before mCurrentLesson
        // changes, because insertRecord reads both.
        insertRecord();
        releasePlayer();
        mPendingLesson = null;
        setCurrentLesson(lesson);
        mCurPosition = fromStart ? 0 : lesson.lastPosition;

        MultimediaServiceHelper.onPlayLesson(mControllers, lesson);
        syncDownloadView(lesson);
        clearLrc();
        clearSrt();
        initLrcAndSrt();
        notifyCtl();
        StatisticWorker.clickLesson(lesson, sBook);

        Uri uri = getLessonUri(lesson);
        if (uri == null) {
            // 未下载：插队下载，下载完成后播放
            if (!RequestWorker.networkIsAvailable()) {
                MultimediaServiceHelper.onPlayerError(mControllers, true);
                // Returns true because the lesson did become current; only the playback error is
                // reported.
                return true;
            }
            // onLessonDownloadOK reopens this lesson when its download completes; the receiver
            // clears the wait if the download stops or fails.
            mPendingLesson = lesson;
            boolean offline = sCourseState != null && sCourseState.isOffLineRead;
            DownloadManager.getInstance().courseLessonJump(sBook.id, sBook.type, lesson.lessonDownloadState, offline, lesson.lessonNo);
            MultimediaServiceHelper.disablePlaybackBtn(mControllers);
            MultimediaServiceHelper.loadingTips(mControllers);
            return true;
        }

        MultimediaServiceHelper.disablePlaybackBtn(mControllers);
        // onPlayerPrepared consumes this flag to start playback; a pause before preparation clears
        // it.
        mPlayWhenPrepared = true;
        mPlayerManager.setDataSourceCreatePlayer(uri);
        // Prepares only when the manager actually created a player for the uri.
        if (mPlayerManager.playerNotNull()) {
            mPlayerManager.prepareOriginalMedia();
        }
        return true;
    }

    /**
     * 课的播放地址：已下载用本地文件（HLS经本地服务器），视频未下载在线播放，音频未下载返回null
     */
    private Uri getLessonUri(Lesson lesson) {
        // Reset first, so every return path leaves the flag false unless local media is chosen.
        mIsLocalMedia = false;
        if (TextUtils.isEmpty(lesson.lessonFileUrl)) return null;

        boolean downloaded = lesson.lessonDownloadState == LESSON_DOWNLOAD_OK;
        try {
            // Encrypted HLS: a downloaded lesson plays through the local HLSServer when its
            // database file exists and the server is running. The lesson is registered on the
            // server before its local url, built with the server's listening port, is returned.
            if (lesson.isHLSEnc()) {
                File dir = FileTool.getLessonHLSDir(sBook.id, lesson.lessonFileUrl);
                if (downloaded && FileTool.getLessonHLSDBFile(dir).exists() && startHLSServer()) {
                    mHLSServer.setLesson(lesson, sBook.id, sBook.identifier, sBook.companyId);
                    mIsLocalMedia = true;
                    return Uri.parse(Lesson.getLessonHLSLocalUrl(lesson.lessonId, sBook.id, sBook.identifier,
                            sBook.companyId, mHLSServer.getListeningPort()));
                }
                // Online HLS is used only for video and only when onlinePlayAllowed passes; audio
                // falls through to null and so to a jump download.
                if (lesson.isVideoLesson() && onlinePlayAllowed()) {
                    return Uri.parse(Lesson.getLessonHLSUrl(lesson.lessonId, sBook.id, sBook.identifier, sBook.companyId));
                }
                return null;
            }

            File local = FileTool.getLocalFileByUrl(sBook.id, lesson.lessonFileUrl);
            // A lesson marked downloaded still needs its file on disk; otherwise it is treated as
            // not downloaded.
            if (downloaded && local.exists()) {
                mIsLocalMedia = true;
                return Uri.fromFile(local);
            }
            if (lesson.isVideoLesson() && onlinePlayAllowed()) {
                return Uri.parse(DownloadHelper.getServerUrl(lesson.lessonFileUrl));
            }
        } catch (Exception e) {
            LogTool.error(e);
        }
        return null;
    }

    private boolean onlinePlayAllowed() {
        VVPApplication.instance.videoOnlinePlayback = true;
        return RequestWorker.networkIsAvailable() && !RequestWorker.isMobileDenyAndSendNotify();
    }

    private boolean startHLSServer() {
        // A live server is reused across lessons. A failed start leaves mHLSServer null, so the
        // lesson falls back to online play or a download.
        if (mHLSServer != null && mHLSServer.isAlive()) return true;
        try {
            mHLSServer = new HLSServer(0);
            mHLSServer.start();
            return true;
        } catch (Exception e) {
            LogTool.error(e);
            mHLSServer = null;
            return false;
        }
    }

    private void stopHLSServer() {
        if (mHLSServer != null) {
            mHLSServer.stop();
            mHLSServer = null;
        }
    }

    /**
     * playback **********************************************************************************************************
     */

    public boolean isInPlayingState() {
        return mPlayerManager != null && mPlayerManager.isInPlaying();
    }

    public void onPlayClick() {
        // Toggles playback: playing pauses, prepared starts, and an idle player reopens the
        // current lesson. While a download is pending, the click does nothing.
        if (isInPlayingState()) {
            pausePlayer();
        } else if (mPrepared) {
            startPlayer();
        } else if (mPendingLesson == null) {
            openLesson(mCurrentLesson, false);
        }
    }

    private void startPlayer() {
        // Does nothing until the player is prepared.
        if (!mPrepared) return;
        mPausedByFocus = false;
        mPlayerManager.requestAudioFocus();
        mPlayerManager.setVolume(1.0f, 1.0f);
        mPlayerManager.start();

        // Removing before posting ensures repeated starts never run two progress chains.
        mHandler.removeCallbacks(mProgressTask);
        mHandler.post(mProgressTask);

        MultimediaServiceHelper.enablePlaybackBtn(mControllers);
        MultimediaServiceHelper.onPlayerStart(mControllers);
        EventBus.getDefault().post(new MultiMediaPlayStateEvent(MultiMediaPlayStateEvent.START, mCurrentLesson));
        notifyCtl();
    }

    public void pausePlayer() {
        if (isInPlayingState()) {
            // Stored so the position survives a later release of the player.
            mCurPosition = mPlayerManager.getCurrentPosition();
            mPlayerManager.pause();
        }
        mHandler.removeCallbacks(mProgressTask);
        // Clears auto-start so a pause issued during preparation is honoured when onPlayerPrepared
        // arrives.
        mPlayWhenPrepared = false;
        insertRecord();

        MultimediaServiceHelper.onPlayerPause(mControllers);
        EventBus.getDefault().post(new MultiMediaPlayStateEvent(MultiMediaPlayStateEvent.STOP, mCurrentLesson));
        notifyCtl();
    }

    private void releasePlayer() {
        // Resets every per-player flag but keeps mCurPosition, so a reopen or a later record can
        // still use it.
        mHandler.removeCallbacks(mProgressTask);
        if (mPlayerManager != null && mPlayerManager.playerNotNull()) {
            mPlayerManager.release();
        }
        mPrepared = false;
        mPlayWhenPrepared = false;
        mMaybeRestorePlayback = false;
        mDuration = 0;
        MultimediaServiceHelper.onPlayerRelease(mControllers);
    }

    public void seekToPosition(int position) {
        mCurPosition = position;
        // Before preparation, only the remembered position changes; onPlayerPrepared seeks there
        // if it lies inside the duration.
        if (mPrepared) {
            mPlayerManager.seekTo(position);
        }
        MultimediaServiceHelper.publishProgress(mControllers, position);
        computeLrc();
        computeSrt();
    }

    /**
     * 点击歌词：跳到歌词的时间播放
     */
    public void playAudioAtPosition(int position) {
        seekToPosition(position);
        // If prepared and paused, playback starts. If already playing, only the seek applies. If
        // idle with nothing loading, the lesson is opened.
        if (mPrepared && !isInPlayingState()) {
            startPlayer();
        } else if (!mPrepared && !mPlayWhenPrepared && mPendingLesson == null) {
            openLesson(mCurrentLesson, false);
        }
    }

    public void seekAndStart() {
        // Clears the restore flag first; when prepared, syncViews refreshes views that may have
        // been rebuilt before seeking and starting.
        mMaybeRestorePlayback = false;
        if (mPrepared) {
            syncViews();
            mPlayerManager.seekTo(mCurPosition);
            startPlayer();
        } else {
            openLesson(mCurrentLesson, false);
        }
    }

    public boolean isMaybeRestorePlayback() {
        return mMaybeRestorePlayback;
    }

    /**
     * 界面退到后台时暂停视频，回来时恢复
     */
    public void maybePauseVideoPlayback() {
        // Audio keeps playing in the background; only video that is playing gets paused and
        // flagged for restore.
        if (currentIsVideo() && isInPlayingState()) {
            pausePlayer();
            mMaybeRestorePlayback = true;
        }
    }

    public void maybeRestoreVideoPlayback() {
        // Resumes only when a controller reports a prepared surface, so video is never started
        // without a display.
        if (mMaybeRestorePlayback && currentIsVideo() && MultimediaServiceHelper.surfaceIsPrepared(mControllers)) {
            seekAndStart();
        }
    }

    public void setMediaPlayerSurfaceHolder(Surface surface) {
        // Kept for players created later and passed to the current one now.
        mSurface = surface;
        mPlayerManager.setDisplay(surface);
    }

    public int getCurPosition() {
        // Prefers the live player position, but a reading of 0 or less falls back to mCurPosition,
        // so a freshly prepared player does not overwrite a saved position with 0.
        if (mPrepared) {
            int position = mPlayerManager.getCurrentPosition();
            if (position > 0) return position;
        }
        return mCurPosition;
    }

    public void setCurPosition(int position) {
        mCurPosition = position;
    }

    public int getDuration() {
        return mDuration;
    }

    public int getMaxPro() {
        // The seek-bar maximum from resources; it fills the secondary progress for local media.
        return getResources().getInteger(R.integer.seek_bar_max);
    }

    /**
     * 保存当前课的学习位置
     */
    public void insertRecord() {
        Lesson lesson = mCurrentLesson;
        Book book = mSessionBook;
        // Needs a lesson, a session book and a logged-in member. The position is also stored on
        // the Lesson, so reopening it without fromStart resumes there.
        if (lesson == null || book == null || VVPApplication.instance.member == null) return;

        int position = getCurPosition();
        lesson.lastPosition = position;
        VideoAudioWorker.insertCourseReadRecord(book.id, VVPApplication.instance.member.id, lesson.lessonNo, position, book.type);
    }

    private void notifyCtl() {
        EventBus.getDefault().post(new RefreshCtlViewEvent());
    }

    /**
     * MediaPlayerManager.PlayerManagerCallback **************************************************************************
     */

    @Override
    public void onPlayerPrepared(int duration) {
        mPrepared = true;
        mDuration = duration;

        Lesson lesson = mCurrentLesson;
        if (lesson != null && lesson.isVideoLesson()) {
            // Every lesson gets a new player, so the saved surface is attached again here.
            mPlayerManager.setDisplay(mSurface);
            MultimediaServiceHelper.setSurfaceHolderSize(mControllers, mPlayerManager.getVideoWidth(), mPlayerManager.getVideoHeight());
            MultimediaServiceHelper.enableVideoDisplay(mControllers);
        }
        MultimediaServiceHelper.onPlayerPrepared(mControllers);
        MultimediaServiceHelper.enablePlaybackBtn(mControllers);
        if (mIsLocalMedia) {
            MultimediaServiceHelper.setSeekBarSecondaryProgress(mControllers, getMaxPro());
        }

        // Seeks only to a position inside the media. Example: a saved 120000 against a duration of
        // 90000 resets to 0, so playback begins at the start.
        if (mCurPosition > 0 && mCurPosition < duration) {
            mPlayerManager.seekTo(mCurPosition);
        } else {
            mCurPosition = 0;
        }
        MultimediaServiceHelper.publishProgress(mControllers, mCurPosition);

        if (mPlayWhenPrepared) {
            mPlayWhenPrepared = false;
            // Audio always starts. Video starts only in the foreground with a prepared surface;
            // otherwise it is flagged for maybeRestoreVideoPlayback and shown as paused.
            boolean canShowVideo = !currentIsVideo()
                    || (!mBackgroundState && MultimediaServiceHelper.surfaceIsPrepared(mControllers));
            if (canShowVideo) {
                startPlayer();
            } else {
                mMaybeRestorePlayback = true;
                MultimediaServiceHelper.onPlayerPause(mControllers);
            }
        }
    }

    @Override
    public void onPlayerCompletion() {
        // mPrepared is cleared and mCurPosition zeroed before insertRecord, so getCurPosition
        // returns 0 and the finished lesson is saved to restart from the beginning.
        mHandler.removeCallbacks(mProgressTask);
        Lesson lesson = mCurrentLesson;
        mPrepared = false;
        mCurPosition = 0;
        insertRecord();

        MultimediaServiceHelper.onLessonPlayCompleted(mControllers, lesson);
        EventBus.getDefault().post(new MultiMediaPlayStateEvent(MultiMediaPlayStateEvent.STOP, lesson));

        // The next audio or video lesson autoplays from the start. If there is none, or it needs
        // login or purchase, the controls show position 0 and paused.
        Lesson next = getNextLesson();
        if (next != null && openLesson(next, true)) {
            MultimediaServiceHelper.onCompleteAndPlayNext(mControllers);
        } else {
            MultimediaServiceHelper.publishProgress(mControllers, 0);
            MultimediaServiceHelper.onPlayerPause(mControllers);
            notifyCtl();
        }
    }

    @Override
    public void onPlayerError() {
        onPlayerError(0, 0);
    }

    @Override
    public void onPlayerError(int code, int extra) {
        LogTool.i("MultimediaService player error " + code + " " + extra);
        // The last known position is captured while the player is still prepared, because
        // releasePlayer clears mPrepared; a retry then resumes near the failure point.
        mCurPosition = getCurPosition();
        releasePlayer();
        MultimediaServiceHelper.enablePlaybackBtn(mControllers);
        MultimediaServiceHelper.onPlayerError(mControllers, true);
        MultimediaServiceHelper.onPlayerPause(mControllers);
        EventBus.getDefault().post(new MultiMediaPlayStateEvent(MultiMediaPlayStateEvent.STOP, mCurrentLesson));
        notifyCtl();
    }

    @Override
    public void onPlayerVideoSizeChanged() {
        MultimediaServiceHelper.setSurfaceHolderSize(mControllers, mPlayerManager.getVideoWidth(), mPlayerManager.getVideoHeight());
    }

    @Override
    public void onPlayerBufferingUpdate() {
        MultimediaServiceHelper.onPublishBuffer(mControllers, mPlayerManager.getBufferPercentage());
    }

    /**
     * AudioFocusHelper.AudioFocusChangeCallBack *************************************************************************
     */

    @Override
    public void onGainAudioFocus() {
        // Restores volume after ducking, and resumes only when the pause came from a transient
        // loss.
        mPlayerManager.setVolume(1.0f, 1.0f);
        if (mPausedByFocus) {
            startPlayer();
        }
    }

    @Override
    public void onLossAudioFocus() {
        // A permanent loss pauses without setting mPausedByFocus, so regaining focus later does
        // not resume.
        if (isInPlayingState()) {
            pausePlayer();
        }
    }

    @Override
    public void onLossTransientAudioFocus() {
        if (isInPlayingState()) {
            pausePlayer();
            mPausedByFocus = true;
        }
    }

    @Override
    public void onLossTransientCanDuckAudioFocus() {
        if (isInPlayingState()) {
            // Ducks to 10% volume; onGainAudioFocus restores it to full.
            mPlayerManager.setVolume(0.1f, 0.1f);
        }
    }

    /**
     * lrc & srt *********************************************************************************************************
     */

    public VVPLrc getVVPLrc() {
        return mVVPLrc;
    }

    public boolean isShowLrc() {
        // Lyrics show only for an audio lesson whose id matches the parsed lyrics.
        return mVVPLrc != null && mCurrentLesson != null && mCurrentLesson.isAudioLesson()
                && mVVPLrc.lessonId == mCurrentLesson.lessonId;
    }

    /**
     * 音频课解析歌词，视频课解析字幕；字幕文件不存在时先下载
     */
    public void initLrcAndSrt() {
        final Lesson lesson = mCurrentLesson;
        if (lesson == null || sBook == null) return;

        final boolean isAudio = lesson.isAudioLesson();
        // Without a subtitle, the panel matching the lesson type is hidden.
        if (!lesson.hasSubtitle() || TextUtils.isEmpty(lesson.lessonSubtitleUrl)) {
            if (isAudio) {
                MultimediaServiceHelper.onLrcHide(mControllers);
            } else {
                MultimediaServiceHelper.onSrtHide(mControllers);
            }
            return;
        }

        // Data already parsed for this lesson is reused without parsing again.
        if (isAudio && mVVPLrc != null && mVVPLrc.lessonId == lesson.lessonId) {
            MultimediaServiceHelper.onParseLrcFile(mControllers, mVVPLrc, lesson);
            MultimediaServiceHelper.onLrcShow(mControllers);
            return;
        }
        if (!isAudio && mVVPSubtitle != null && mVVPSubtitle.lessonId == lesson.lessonId) {
            MultimediaServiceHelper.onSrtShow(mControllers);
            return;
        }

        final int bookId = sBook.id;
        final String url = lesson.lessonSubtitleUrl;
        if (isAudio) {
            // Downloads the file if missing and parses it on an io thread. The main-thread result
            // is dropped if another lesson became current in the meantime.
            mCompositeDisposable.add(Maybe.fromCallable(() -> {
                prepareSubtitleFile(bookId, url);
                return SubtitleWorker.parseLrcFile(bookId, lesson.lessonId, url);
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(vvpLrc -> {
                        if (lesson == mCurrentLesson) {
                            mVVPLrc = vvpLrc;
                            mLrcIndex = -1;
                            MultimediaServiceHelper.onParseLrcFile(mControllers, vvpLrc, lesson);
                            MultimediaServiceHelper.onLrcShow(mControllers);
                            computeLrc();
                        }
                    }, LogTool::error, () -> {
                        // A null from the callable completes the Maybe without a value, which
                        // hides the lyric panel.
                        if (lesson == mCurrentLesson) MultimediaServiceHelper.onLrcHide(mControllers);
                    }));
        } else {
            mCompositeDisposable.add(Maybe.fromCallable(() -> {
                prepareSubtitleFile(bookId, url);
                VVPSubtitle subtitle = SubtitleWorker.parseSrtFile(bookId, lesson.lessonId, url);
                // An empty subtitle list becomes null, so the Maybe completes empty and the
                // subtitle panel is hidden.
                return subtitle.mVVPSubtitleModelList.isEmpty() ? null : subtitle;
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subtitle -> {
                        if (lesson == mCurrentLesson) {
                            mVVPSubtitle = subtitle;
                            mSubtitleModel = null;
                            MultimediaServiceHelper.onSrtShow(mControllers);
                            computeSrt();
                        }
                    }, LogTool::error, () -> {
                        if (lesson == mCurrentLesson) MultimediaServiceHelper.onSrtHide(mControllers);
                    }));
        }
    }

    private static void prepareSubtitleFile(int bookId, String url) {
        File file = FileTool.getSubtitleFile(bookId, url);
        if (file != null && !file.exists() && RequestWorker.networkIsAvailable()) {
            // Blocks the io thread until the download finishes, so the parse that follows reads
            // the complete file.
            DownloadSrtLrcFile.start(bookId, url).blockingGet();
        }
    }

    public void computeLrc() {
        // Static lyrics carry no timing, so no line is highlighted; an index is published only
        // when it changes.
        if (mVVPLrc == null || mVVPLrc.isStatic || mVVPLrc.lrcList.isEmpty()) return;
        int index = SubtitleWorker.getIndex(getCurPosition(), mVVPLrc);
        if (index != mLrcIndex) {
            mLrcIndex = index;
            MultimediaServiceHelper.onGetLrcIndex(mControllers, index);
        }
    }

    public void computeSrt() {
        if (mVVPSubtitle == null) return;
        // Compared by identity, so controllers are notified only when a different subtitle entry
        // applies.
        VVPSubtitleModel model = SubtitleWorker.getSubtitleByPosForce(mVVPSubtitle, getCurPosition());
        if (model != mSubtitleModel) {
            mSubtitleModel = model;
            MultimediaServiceHelper.onGetSrt(mControllers, model);
        }
    }

    public void clearLrc() {
        mVVPLrc = null;
        mLrcIndex = -1;
        MultimediaServiceHelper.onClearLrc(mControllers);
    }

    public void clearSrt() {
        mVVPSubtitle = null;
        mSubtitleModel = null;
        MultimediaServiceHelper.onClearSrt(mControllers);
    }

    /**
     * 购买、登录后重新读取书和课程
     */
    private void queryNewBook() {
        final Book book = sBook;
        if (book == null) return;
        final boolean offline = sCourseState != null && sCourseState.isOffLineRead;

        // Both databases are opened on the io thread and closed in finally, even when a query
        // throws.
        mCompositeDisposable.add(Maybe.fromCallable(() -> {
            BookshelfDBMP dbBookshelf = BookshelfDBM.getInstance().openDatabase();
            ViewerDBMP dbViewer = ViewerDBM.getInstance().openDatabase();
            try {
                Book newBook = BookStoreAndSetDAO.getInstance().getMyBookForViewer(dbBookshelf, dbViewer, book.id);
                Course newCourse = ViewerDAO.getInstance().getCourseInfoByIdForViewer(dbViewer, book.id, book.type);
                return new Object[]{newBook, newCourse};
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
                ViewerDBM.getInstance().closeDatabase();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    Book newBook = (Book) result[0];
                    Course newCourse = (Course) result[1];
                    // The result is dropped if the session was cleared, or switched to another
                    // book, while the query ran.
                    if (sBook == null || newBook == null || newCourse == null || sBook.id != newBook.id) return;

                    // A fresh course state is built with a new serial number, keeping the offline
                    // flag captured before the query.
                    ViewerCourseState state = new ViewerCourseState();
                    ViewerCourseState.setVCS(newBook, newCourse, state);
                    state.serialNo = System.currentTimeMillis();
                    state.isOffLineRead = offline;

                    sBook = newBook;
                    sCourse = newCourse;
                    sCourseState = state;
                    // The book id is unchanged, so initSession keeps the current lesson and only
                    // swaps in its new copy.
                    initSession();

                    MultimediaServiceHelper.onQueryNewBook(mControllers);

                    // A lesson that was waiting for login is opened only now and only with a
                    // member logged in, found by id in the new course.
                    Lesson loginLesson = mLoginLesson;
                    mLoginLesson = null;
                    if (loginLesson != null && VVPApplication.instance.member != null) {
                        openLesson(MultimediaWorker.getLessonById(sCourse, loginLesson.lessonId), false);
                    }
                }, LogTool::error));
    }

    /**
     * EventBus **********************************************************************************************************
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyLogin(LoginNotifyEvent event) {
        // After a login the book and course are read again, so the entitlements in
        // getLessonFreeType reflect the new account.
        queryNewBook();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyLogout(NotifyServiceLogoutEvent event) {
        // 退出登录后不再播放该账号的内容
        destroyMediaSession();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyBuy(NotifyServiceBuyEvent event) {
        if (sBook == null) return;
        // A purchase matches either this book's id or, for non-book item types, the session series
        // id.
        boolean isThisBook = ItemTypeHelper.isBook(event.type) ? event.id == sBook.id
                : sSeries != null && event.id == sSeries.id;
        if (isThisBook) {
            queryNewBook();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginCancel(LoginCancelEvent event) {
        // Cancelling drops the waiting lesson and re-enables the controls that openLesson's caller
        // may have disabled.
        mLoginLesson = null;
        MultimediaServiceHelper.enablePlaybackBtn(mControllers);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLessonDownloadOK(LessonDownloadOKEvent event) {
        // Ignores downloads that do not belong to the session course.
        if (!LessonDownloadOKEvent.isEventValid(event, sCourse)) return;

        Lesson lesson = MultimediaWorker.getLessonByNo(sCourse, event.lessonNo);
        if (lesson == null) return;

        // Forced to OK with progress 100, so getLessonUri will pick the local file.
        lesson.lessonDownloadState = LESSON_DOWNLOAD_OK;
        lesson.lessonDownloadProgress = 100;
        if (lesson == mCurrentLesson) {
            syncDownloadView(lesson);
        }
        // The awaited lesson is opened from its saved position, now from disk.
        if (lesson == mPendingLesson) {
            mPendingLesson = null;
            openLesson(lesson, false);
        }
    }

    /**
     * 课下载状态广播：更新课的状态，当前课同步到界面
     */
    private class LessonDownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only lessons of the session course are updated, matched by courseId and lessonNo.
            if (action == null || sCourse == null) return;
            int courseId = intent.getIntExtra("KEY_PARAM_COURSE_ID", -1);
            int lessonNo = intent.getIntExtra("KEY_PARAM_LESSON_NO", -1);
            if (courseId != sCourse.courseId || lessonNo == -1) return;

            Lesson lesson = MultimediaWorker.getLessonByNo(sCourse, lessonNo);
            if (lesson == null) return;

            switch (action) {
                case "lesson_download_start":
                    lesson.lessonDownloadState = LESSON_DOWNLOADING;
                    break;
                case "lesson_download_stop":
                    // 2 and 4 are the stop and wait states from the constant comment above.
                    lesson.lessonDownloadState = 2;
                    break;
                case "lesson_download_wait":
                    lesson.lessonDownloadState = 4;
                    break;
                case "lesson_download_error":
                    lesson.lessonDownloadState = LESSON_DOWNLOAD_ERROR;
                    break;
                case "lesson_download_update_progress":
                    // Progress changes no state, so only the current lesson's progress bar is
                    // updated and the method returns early.
                    lesson.lessonDownloadProgress = intent.getIntExtra("KEY_PARAM_LESSON_PROGRESS", 0);
                    if (lesson == mCurrentLesson) {
                        MultimediaServiceHelper.onUpdateProgress(mControllers, lesson.lessonDownloadProgress);
                    }
                    return;
            }

            if (lesson == mCurrentLesson) {
                syncDownloadView(lesson);
            }
            // A stop or error on the download the user is waiting for ends the wait and reports a
            // playback error.
            if (lesson == mPendingLesson && (lesson.lessonDownloadState == LESSON_DOWNLOAD_ERROR || lesson.lessonDownloadState == 2)) {
                mPendingLesson = null;
                MultimediaServiceHelper.enablePlaybackBtn(mControllers);
                MultimediaServiceHelper.onPlayerError(mControllers, true);
            }
        }
    }
}
