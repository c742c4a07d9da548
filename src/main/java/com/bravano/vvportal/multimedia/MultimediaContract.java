/*
 * Pairs a View and a Presenter interface, each typed to the other through BaseView<Presenter>. The
 * View receives results as callbacks: cover bitmaps, playback and buffer progress, parsed LRC and
 * SRT subtitle models, int download status codes, and lessons passed to its purchase and
 * completion callbacks. The Presenter takes user actions such as play, next, previous and seek. It
 * exposes getters for the series, book, course and current lesson, and is bound to a
 * MultimediaService through attachService and detachService. Both are interfaces only, so any
 * required call order is set by their implementations.
 */
package com.bravano.vvportal.multimedia;

import android.graphics.Bitmap;
import android.view.Surface;

import com.bravano.vvportal.BasePresenter;
import com.bravano.vvportal.BaseView;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.multimedia.course.Course;
import com.bravano.vvportal.multimedia.course.Lesson;
import com.bravano.vvportal.multimedia.course.ViewerCourseState;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.multimedia.subtitle.VVPLrc;
import com.bravano.vvportal.multimedia.subtitle.VVPSubtitleModel;

public interface MultimediaContract {

    /**
     * Every method here returns void except isZoomIn and surfaceIsPrepared, so through this
     * interface the presenter can read view state only from those two booleans.
     */
    interface View extends BaseView<Presenter> {
        boolean isZoomIn();

        void setBtnCtrlClickable(boolean can);

        void setSurfaceHolderSize(int width, int height);

        boolean surfaceIsPrepared();

        void setCourseCover(Bitmap bitmap);

        void setCourseCoverBlur(Bitmap bitmap);

        void enableVideoDisplay();

        void onLrcShow();

        void onLrcHide();

        void onSrtShow();

        void onSrtHide();

        void doBuyAction(Lesson lesson);

        void doLogin();

        void onUpdateProgress(int progress);

        void publishProgress(int position);

        void disablePlaybackBtn();

        void enablePlaybackBtn();

        void onPlayerError(boolean release);

        void setCourseCoverDefault();

        void changePagerStateAfterClick();

        void tipsFirstLesson();

        void tipsLastLesson();

        void onLessonPlayCompleted(Lesson lesson);

        void onPlayLesson(Lesson lesson);

        void onGetSrt(VVPSubtitleModel subtitleModel);

        /**
         * Takes a boxed Integer where the other methods take int, so a null index can legally be
         * passed and must be handled by the implementation.
         */
        void onGetLrcIndex(Integer integer);

        /**
         * The final modifier on bookNewly has no effect on implementers; an implementing method
         * may declare the parameter with or without it.
         */
        void onQueryNewBook(final Book bookNewly, Course course);

        void onParseLrcFile(VVPLrc vvpLrc, Lesson lesson);

        void onConnectToService();

        void onClearLrc();

        void onClearSrt();

        void changeDownloadStatusAndView(int status);

        void setCourseLessonName(String courseName, String lessonName, String lessonNum);

        void setVideoBtnDownloadDef(int result);

        void setVideoBtnDownloadStop(int result);

        void setVideoBtnDownloadHide(int result);

        void setVideoTvDownloadStatus(int result);

        void onProcessProgressError(Course course);

        void setSeekBarSecondaryProgress(int bufferPercent);

        void onPublishBuffer(int percent);

        void onPlayerPause();

        void onPlayerStart();

        void onPlayerPrepared();

        void onPlayerRelease();

        void onCompleteAndPlayNext();
    }

    /**
     * Combines getters, action handlers that take raw ints such as progress and playlist index,
     * and lifecycle hooks; getVVPLrc returns the same VVPLrc type that View.onParseLrcFile
     * receives.
     */
    interface Presenter extends BasePresenter {
        void attachService(MultimediaService mService);

        void detachService();

        ViewerCourseState getCourseState();

        Series getSeries();

        Book getBook();

        Course getCourse();

        void setCourseCover();

        void setCourseLessonName();

        Lesson getCurrentLesson();

        void onBuySuccess(int seriesId, int bookId);

        void onPlayClick();

        void onNextClick();

        void onPreviousClick();

        int getCurrentLessonIndex();

        void playAudioAtPosition(int index);

        int onChangeProgress(int progress);

        void onStopTrackingTouch(int progress);

        void insertRecord();

        boolean isShowLrc();

        void setBackgroundPlayState(boolean backgroundPlayState);

        void onLoginSuccess();

        int getCurPosition();

        void changePagerState();

        boolean currentLessonIsVideo();

        void maybeRestoreVideoPlayback();

        void maybePauseVideoPlayback();

        /**
         * Receives an android.view.Surface rather than a SurfaceHolder, whatever the method name
         * says.
         */
        void setMediaPlayerSurfaceHolder(Surface surfaceHolder);

        void resetSubtitle();

        void processProgressError();

        void pausePlayer();

        void initLrcAndSrt();

        boolean isPlaying();

        void onPlayLesson();

        int getFreeType();

        int getCurrentLessonNo();

        void onPlaylistPlayClick(Lesson lesson);

        int calculatePercentOnConnect();

        VVPLrc getVVPLrc();

        void computeSrt();

        void computeLrc();
    }
}
