/*
 * Connects the multimedia screen to the bound MultimediaService, in both directions. Service
 * events reach the view through an anonymous controller that forwards each callback. User actions
 * go back to the service, and each one is skipped or returns a default while no service is
 * attached. The expected order is: the constructor registers the presenter, subscribe locks the
 * controls, attachService connects and unlocks them, detachService unregisters, and unsubscribe
 * drops pending Rx work. Book, series, course and free type come from static service getters, so
 * they can be read without a bound service.
 */
package com.bravano.vvportal.multimedia;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Surface;

import com.bravano.vvportal.database.dao.viewer.ViewerDAO;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.download.DownloadHelper;
import com.bravano.vvportal.download.thread.DownloadThreadManager;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.image.ImageDownloadBlurUtil;
import com.bravano.vvportal.multimedia.course.Course;
import com.bravano.vvportal.multimedia.course.Lesson;
import com.bravano.vvportal.multimedia.course.ViewerCourseState;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.multimedia.playback.MultimediaViewController;
import com.bravano.vvportal.multimedia.subtitle.VVPLrc;
import com.bravano.vvportal.multimedia.subtitle.VVPSubtitleModel;
import com.bravano.vvportal.util.DigestUtil;
import com.bravano.vvportal.util.FileTool;
import com.bravano.vvportal.viewer.pdf.entity.download.DownloadInfo;
import com.bravano.vvportal.worker.uiworker.VideoAudioWorker;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

class MultimediaPresenter implements MultimediaContract.Presenter {

    /**
     * Assigned once in the constructor and never reset, so the controller callbacks and the async
     * callbacks below always reach the same view.
     */
    private MultimediaContract.View mView;
    /**
     * Null until attachService and again after detachService; forwarding methods test it before
     * use.
     */
    private MultimediaService mMultimediaService;
    /**
     * Holds the surface retry timer and the processProgressError stream so that unsubscribe can
     * cancel both with one clear call.
     */
    private final CompositeDisposable mCompositeDisposable;

    /**
     * 播放过程中监听
     */
    private MultimediaViewController mMultimediaViewController = new MultimediaViewController() {

        @Override
        public void disablePlaybackBtn() {
            mView.disablePlaybackBtn();
        }

        @Override
        public void enablePlaybackBtn() {
            mView.enablePlaybackBtn();
        }

        @Override
        public void onPlayerStart() {
            mView.onPlayerStart();
        }

        @Override
        public void onPlayerPause() {
            mView.onPlayerPause();
        }

        @Override
        public void onPlayerRelease() {
            mView.onPlayerRelease();
        }

        @Override
        public void onPlayerPrepared() {
            mView.onPlayerPrepared();
        }

        @Override
        public void onPlayerError(boolean error) {
            mView.onPlayerError(error);
        }

        @Override
        public void onPublishBuffer(int percent) {
            mView.onPublishBuffer(percent);
        }

        @Override
        public void publishProgress(int progress) {
            mView.publishProgress(progress);
        }

        @Override
        public void tipsFirstLesson() {
            mView.tipsFirstLesson();
        }

        @Override
        public void tipsLastLesson() {
            mView.tipsLastLesson();
        }

        @Override
        public void onPlayLesson(Lesson lesson) {
            mView.onPlayLesson(lesson);
        }

        @Override
        public void onCompleteAndPlayNext() {
            mView.onCompleteAndPlayNext();
        }

        @Override
        public void doLogin() {
            mView.doLogin();
        }

        @Override
        public void doBuy(Lesson currentLesson) {
            mView.doBuyAction(currentLesson);
        }

        @Override
        public void loadingTips() {
        }

        @Override
        public void onLessonPlayCompleted(Lesson lesson) {
            mView.onLessonPlayCompleted(lesson);
        }

        @Override
        public void setSurfaceHolderSize(int videoWidth, int videoHeight) {
            mView.setSurfaceHolderSize(videoWidth, videoHeight);
        }

        @Override
        public void enableVideoDisplay() {
            mView.enableVideoDisplay();
        }

        // The service asks the view for its zoom state through this callback and gets back
        // whatever the view reports.
        @Override
        public boolean isZoomIn() {
            return mView.isZoomIn();
        }

        // Reads book and course from static getters, but only while a service is attached, so a
        // detached presenter never pushes a new book to the view.
        @Override
        public void onQueryNewBook() {
            if (mMultimediaService != null) {
                Book book = MultimediaService.getBook();
                Course course = MultimediaService.getCourse();

                mView.onQueryNewBook(book, course);
            }
        }

        @Override
        public void onClearLrc() {
            mView.onClearLrc();
        }

        @Override
        public void onLrcHide() {
            mView.onLrcHide();
        }

        @Override
        public void onLrcShow() {
            mView.onLrcShow();
        }

        @Override
        public void onGetLrcIndex(Integer index) {
            mView.onGetLrcIndex(index);
        }

        @Override
        public void onParseLrcFile(VVPLrc vvpLrc, Lesson currentLesson) {
            mView.onParseLrcFile(vvpLrc, currentLesson);
        }

        @Override
        public void onSrtShow() {
            mView.onSrtShow();
        }

        @Override
        public void onSrtHide() {
            mView.onSrtHide();
        }

        @Override
        public void onClearSrt() {
            mView.onClearSrt();
        }

        @Override
        public void onGetSrt(VVPSubtitleModel vvpSubtitleModel) {
            mView.onGetSrt(vvpSubtitleModel);
        }

        @Override
        public void changeDownloadStatusAndView(int showType) {
            mView.changeDownloadStatusAndView(showType);
        }

        @Override
        public void setVideoBtnDownloadStop(int resId) {
            mView.setVideoBtnDownloadStop(resId);
        }

        @Override
        public void setVideoBtnDownloadDef(int resId) {
            mView.setVideoBtnDownloadDef(resId);
        }

        @Override
        public void setVideoBtnDownloadHide(int visibility) {
            mView.setVideoBtnDownloadHide(visibility);
        }

        @Override
        public void setVideoTvDownloadStatus(int visibility) {
            mView.setVideoTvDownloadStatus(visibility);
        }

        @Override
        public void setSeekBarSecondaryProgress(int maxPro) {
            mView.setSeekBarSecondaryProgress(maxPro);
        }

        @Override
        public void onUpdateProgress(int percent) {
            mView.onUpdateProgress(percent);
        }

        // Lets the service ask whether the view's surface is ready before it uses it.
        @Override
        public boolean surfaceIsPrepared() {
            return mView.surfaceIsPrepared();
        }
    };

    /**
     * Registering with the view here means the view holds its presenter before subscribe or
     * attachService can be called.
     */
    MultimediaPresenter(MultimediaContract.View view) {
        this.mView = view;
        this.mCompositeDisposable = new CompositeDisposable();
        mView.setPresenter(this);
    }

    /**
     * Controls stay unclickable until attachService turns them back on, so taps made before
     * binding never reach a null service.
     */
    @Override
    public void subscribe() {
        mView.setBtnCtrlClickable(false);
        initData();
    }

    private void initData() {

    }

    /**
     * Disposes pending work but keeps the container usable, because clear does not dispose the
     * CompositeDisposable itself.
     */
    @Override
    public void unsubscribe() {
        mCompositeDisposable.clear();
    }

    /**
     * The field must be set before connectToService, because setCourseCover and
     * setCourseLessonName called from there read mMultimediaService and would do nothing or show
     * no next lesson if it were still null.
     */
    @Override
    public void attachService(MultimediaService multimediaService) {
        this.mMultimediaService = multimediaService;
        connectToService(mMultimediaService);
        mView.setBtnCtrlClickable(true);
    }

    /**
     * Unregistering the controller stops the service from calling into this view after the screen
     * has let go of the service; calling this twice is harmless because of the null check.
     */
    @Override
    public void detachService() {
        if (mMultimediaService != null) {
            mMultimediaService.removeViewController(mMultimediaViewController);
            mMultimediaService = null;
        }
    }

    @Override
    public void playAudioAtPosition(int index) {
        if (mMultimediaService != null) {
            mMultimediaService.playAudioAtPosition(index);
        }
    }

    @Override
    public void maybeRestoreVideoPlayback() {
        if (mMultimediaService != null) {
            mMultimediaService.maybeRestoreVideoPlayback();
        }
    }

    @Override
    public void maybePauseVideoPlayback() {
        if (mMultimediaService != null) {
            mMultimediaService.maybePauseVideoPlayback();
        }
    }

    @Override
    public void setBackgroundPlayState(boolean playBackgroundState) {
        if (mMultimediaService != null) {
            mMultimediaService.setBackgroundState(playBackgroundState);
        }
    }

    /**
     * Returns false rather than failing when no service is attached, and isPlaying and isShowLrc
     * follow the same pattern.
     */
    @Override
    public boolean currentLessonIsVideo() {
        return mMultimediaService != null && mMultimediaService.currentIsVideo();
    }

    @Override
    public Lesson getCurrentLesson() {
        return mMultimediaService == null ? null : mMultimediaService.getCurrentLesson();
    }

    @Override
    public boolean isPlaying() {
        return mMultimediaService != null && mMultimediaService.isInPlayingState();
    }

    /**
     * Uses a static service method, so a purchase can be reported even while the presenter is
     * detached.
     */
    @Override
    public void onBuySuccess(int type, int contentId) {
        MultimediaService.notifyBuySuccess(type, contentId);
    }

    @Override
    public VVPLrc getVVPLrc() {
        return mMultimediaService == null ? null : mMultimediaService.getVVPLrc();
    }

    /**
     * If the surface becomes ready before binding finishes, one delayed attempt is scheduled; if
     * the service is still missing after the delay, the surface is not passed on again.
     */
    @Override
    public void setMediaPlayerSurfaceHolder(Surface surface) {
        if (mMultimediaService != null) {
            mMultimediaService.setMediaPlayerSurfaceHolder(surface);
        } else {
            // service not bound yet, retry once after a second
            mCompositeDisposable.add(Flowable.timer(1, TimeUnit.SECONDS).subscribe(aLong -> {
                // Copies the field into a local so that a detachService running between the check
                // and the call cannot turn it into a null dereference; Flowable.timer emits on the
                // computation scheduler by default, so this runs off the main thread.
                MultimediaService service = mMultimediaService;
                if (service != null) {
                    service.setMediaPlayerSurfaceHolder(surface);
                }
            }, throwable -> {
            }));
        }
    }

    @Override
    public void pausePlayer() {
        if (mMultimediaService != null) {
            mMultimediaService.pausePlayer();
        }
    }

    /**
     * These static getters work without a bound service, unlike most other methods, which return
     * defaults when detached.
     */
    @Override
    public Book getBook() {
        return MultimediaService.getBook();
    }

    @Override
    public Series getSeries() {
        return MultimediaService.getSeries();
    }

    @Override
    public Course getCourse() {
        return MultimediaService.getCourse();
    }

    @Override
    public ViewerCourseState getCourseState() {
        return MultimediaService.getCourseState();
    }

    @Override
    public void initLrcAndSrt() {
        if (mMultimediaService != null) {
            mMultimediaService.initLrcAndSrt();
        }
    }

    @Override
    public int getCurPosition() {
        return mMultimediaService == null ? 0 : mMultimediaService.getCurPosition();
    }

    /**
     * Registers the controller first, so that callbacks fired by the workflow calls below already
     * reach the view.
     */
    private void connectToService(MultimediaService ms) {
        ms.addViewController(mMultimediaViewController);
        // Clears the background flag before the branch below reads it through getBackgroundState.
        ms.setBackgroundState(false);

        // A disabled service only runs its disabled workflow and leaves the play button as it is.
        if (!ms.getEnable()) {
            ms.mediaDisableWorkFlow();
        } else {
            // A video lesson marked for restore resumes with seekAndStart, while every other
            // enabled case, including audio, runs the normal enabled workflow.
            if (ms.currentIsVideo() && ms.isMaybeRestorePlayback() && !ms.getBackgroundState()) {
                ms.seekAndStart();
            } else {
                ms.mediaEnabledWorkFlow();
            }
            mView.enablePlaybackBtn();
        }

        // Runs for both enabled and disabled services, after playback setup, and is followed by a
        // refresh of the cover and lesson names.
        mView.onConnectToService();
        setCourseCover();
        setCourseLessonName();
    }

    /**
     * Needs both a current lesson and a static course; otherwise the view's names are left
     * unchanged.
     */
    @Override
    public void setCourseLessonName() {
        Lesson currentLesson = getCurrentLesson();
        if (currentLesson != null) {
            Course course = MultimediaService.getCourse();
            if (course != null) {
                // The next name is null when the service is detached or reports no next lesson,
                // and the view receives that null as is.
                Lesson nextLesson = mMultimediaService == null ? null : mMultimediaService.getNextLesson();
                String next = nextLesson != null ? nextLesson.lessonName : null;
                mView.setCourseLessonName(course.courseAuthor, currentLesson.lessonName, next);
            }
        }
    }

    /**
     * An empty cover URL shows the default cover right away without any download; a non-empty one
     * goes through the download-and-blur helper, which reports the full image and the blurred
     * image separately.
     */
    @Override
    public void setCourseCover() {
        if (mMultimediaService != null) {
            Course course = MultimediaService.getCourse();
            if (course != null) {
                if (TextUtils.isEmpty(course.courseCoverUrl)) {
                    mView.setCourseCoverDefault();
                } else {
                    try {
                        String coverUrl = DownloadHelper.getServerUrl(course.courseCoverUrl);
                        // The cache key is the MD5 of the resolved server URL with ".course"
                        // appended, so the same URL always maps to the same cached entry.
                        String provideKey = DigestUtil.md5(coverUrl + ".course");
                        String bigImagePath = FileTool.getLocalFileByUrl(course.courseId, course.courseCoverUrl)
                                .getAbsolutePath();

                        // The service is passed in as the helper's context argument; a failed blur
                        // is ignored, so only the sharp cover or the default shows in that case.
                        ImageDownloadBlurUtil.doWorkFlow(coverUrl, provideKey, bigImagePath, true, mMultimediaService,
                                3, 2,
                                new ImageDownloadBlurUtil.Callback() {

                                    @Override
                                    public void findImage(Bitmap bigImage) {
                                        if (mView != null) {
                                            mView.setCourseCover(bigImage);
                                        }
                                    }

                                    @Override
                                    public void findImageError() {
                                        if (mView != null) {
                                            mView.setCourseCoverDefault();
                                        }
                                    }

                                    @Override
                                    public void findBlurImage(Bitmap blurImage) {
                                        if (mView != null) {
                                            mView.setCourseCoverBlur(blurImage);
                                        }
                                    }

                                    @Override
                                    public void findBlurError() {
                                    }
                                });
                    } catch (Exception e) {
                        // Any failure while building the URL, key or path is only logged, and the
                        // view keeps whatever cover it already shows.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Both subtitle kinds are cleared before initLrcAndSrt so that text from the previous lesson
     * is not left behind when new subtitles load.
     */
    @Override
    public void resetSubtitle() {
        clearSrt();
        clearLrc();
        initLrcAndSrt();
    }

    /**
     * Returns 0 when there is no current lesson; it gets the seek bar value from the current
     * position, the duration and the seek bar maximum.
     */
    @Override
    public int calculatePercentOnConnect() {
        int seekBarPercent = 0;
        Lesson currentLesson = getCurrentLesson();
        if (currentLesson != null) {
            int duration = mMultimediaService == null ? 0 : mMultimediaService.getDuration();
            // The player reports 0 before it is prepared, so the lesson's stored duration is used
            // instead; for example, a service duration of 0 with lessonDuration 300000 uses
            // 300000.
            duration = duration == 0 ? currentLesson.lessonDuration : duration;
            int curPosition = mMultimediaService == null ? 0 : mMultimediaService.getCurPosition();
            int maxPro = mMultimediaService == null ? 0 : mMultimediaService.getMaxPro();
            // Argument order here is position, duration, maximum; onStopTrackingTouch passes the
            // same helper a seek bar value, the maximum and then the duration.
            seekBarPercent = MultimediaWorker.convertProgressAndPosition(curPosition, duration, maxPro);
        }
        return seekBarPercent;
    }

    private void clearSrt() {
        if (mMultimediaService != null) {
            mMultimediaService.clearSrt();
        }
    }

    private void clearLrc() {
        if (mMultimediaService != null) {
            mMultimediaService.clearLrc();
        }
    }

    /**
     * Returns -1 when detached, which onPlaylistPlayClick then compares against lesson.index;
     * getCurrentLessonNo uses the same sentinel.
     */
    @Override
    public int getCurrentLessonIndex() {
        return mMultimediaService == null ? -1 : mMultimediaService.getCurrentLessonIndex();
    }

    @Override
    public int getCurrentLessonNo() {
        return mMultimediaService == null ? -1 : mMultimediaService.getCurrentLessonNo();
    }

    /**
     * Runs on the io scheduler and delivers on the main thread; on completion the view gets
     * MultimediaService.getCourse(), whether or not a fresh course was loaded.
     */
    @Override
    public void processProgressError() {
        mCompositeDisposable.add(Flowable.create((FlowableOnSubscribe<Course>) emitter -> {
            Book book = getBook();
            Course course = getCourse();
            Course c = null;
            if (book != null && course != null) {
                DownloadInfo downloadInfo = DownloadThreadManager.getInstance().getDownloadInfo();
                ViewerDBMP inData = ViewerDBM.getInstance().openDatabase();

                try {
                    // The reload is considered only when the active download belongs to the
                    // current book and that book's dStatus is not 3.
                    if (downloadInfo != null && downloadInfo.bookId == book.id && book.dStatus != 3) {
                        // Looks for a lesson whose state is not 3 followed by one whose state is
                        // 3; for example, states [3, 0, 3] match at i = 1, so the course is
                        // re-read from the database. Lists with zero or one lesson never enter the
                        // loop.
                        for (int i = 0; i < course.mLessons.size() - 1; i++) {
                            if (course.mLessons.get(i + 1).lessonDownloadState == 3 &&
                                    course.mLessons.get(i).lessonDownloadState != 3) {
                                c = ViewerDAO.getInstance()
                                        .getCourseInfoByIdForViewer(inData, course.courseId, book.type);
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closes the database in finally so that a failed query does not leave it
                    // open; the null book or course path skips both the open and the close.
                    ViewerDBM.getInstance().closeDatabase();
                }
            }
            // Nothing is emitted when no mismatch was found, so the stored course is replaced only
            // by a freshly read one.
            if (c != null) emitter.onNext(c);
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Course>() {
                    // Replaces the shared static course, which the completion action then reads
                    // back.
                    @Override
                    public void accept(Course course) {
                        if (course != null) {
                            MultimediaService.setCourse(course);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                    }
                }, new Action() {
                    // Runs only on normal completion; an error goes to the empty consumer above,
                    // and then the view is not notified.
                    @Override
                    public void run() {
                        Course newCourse = MultimediaService.getCourse();
                        if (newCourse != null) {
                            mView.onProcessProgressError(newCourse);
                        }
                    }
                }));
    }

    @Override
    public int getFreeType() {
        return MultimediaService.getFreeType();
    }

    /**
     * Needs a current lesson and an attached service; tapping the lesson that is already playing
     * does nothing, but a paused or stopped current lesson is restarted.
     */
    @Override
    public void onPlaylistPlayClick(Lesson lesson) {
        if (getCurrentLesson() != null) {
            if (mMultimediaService != null &&
                    (!mMultimediaService.isInPlayingState() || getCurrentLessonIndex() != lesson.index)) {

                // The pager and names update only when the service reports that it switched
                // lessons.
                if (mMultimediaService.playLessonByIndex(lesson.index, false)) {
                    changePagerState();
                }
            }
        }
    }

    /**
     * Updates the pager before the names; onPreviousClick, onNextClick and onPlaylistPlayClick
     * call this only after a successful lesson change.
     */
    @Override
    public void changePagerState() {
        mView.changePagerStateAfterClick();
        setCourseLessonName();
    }

    @Override
    public void insertRecord() {
        if (mMultimediaService != null) {
            mMultimediaService.insertRecord();
        }
    }

    @Override
    public boolean isShowLrc() {
        return mMultimediaService != null && mMultimediaService.isShowLrc();
    }

    @Override
    public void onPreviousClick() {
        if (mMultimediaService != null) {
            if (mMultimediaService.playPreviousLesson()) {
                changePagerState();
            }
        }
    }

    @Override
    public void onNextClick() {
        if (mMultimediaService != null) {
            if (mMultimediaService.playNextLesson()) {
                changePagerState();
            }
        }
    }

    @Override
    public void onPlayClick() {
        if (mMultimediaService != null) {
            mMultimediaService.onPlayClick();
        }
    }

    /**
     * A duration of 0 means the player is not prepared, so the seek is skipped rather than
     * computed against a zero duration.
     */
    @Override
    public void onStopTrackingTouch(int percent) {
        if (mMultimediaService != null && mMultimediaService.getDuration() != 0) {

            // Converts the seek bar value back into a playback position; the maximum comes before
            // the duration here, the reverse of calculatePercentOnConnect.
            int position = MultimediaWorker.convertProgressAndPosition(percent, mMultimediaService.getMaxPro(),
                    mMultimediaService.getDuration());
            mMultimediaService.seekToPosition(position);
        }
    }

    @Override
    public void computeSrt() {
        if (mMultimediaService != null) {
            mMultimediaService.computeSrt();
        }
    }

    @Override
    public void computeLrc() {
        if (mMultimediaService != null) {
            mMultimediaService.computeLrc();
        }
    }

    /**
     * Stores the dragged position in the service without seeking; the real seek happens in
     * onStopTrackingTouch.
     */
    @Override
    public int onChangeProgress(int percent) {
        if (getCurrentLesson() != null) {
            if (mMultimediaService != null) {
                int duration = mMultimediaService.getDuration();
                if (duration != 0) {
                    int position = VideoAudioWorker.getMediaPosition(percent, mMultimediaService.getMaxPro(), duration);
                    mMultimediaService.setCurPosition(position);
                }
            }
        }
        // Returns the service's position even when nothing was set, and returns 0 when detached,
        // so the view always gets a usable value.
        return getCurPosition();
    }

    /**
     * Only the course and lesson names are refreshed when a new lesson starts; the pager is left
     * to changePagerState.
     */
    @Override
    public void onPlayLesson() {
        setCourseLessonName();
    }

    @Override
    public void onLoginSuccess() {

    }
}
