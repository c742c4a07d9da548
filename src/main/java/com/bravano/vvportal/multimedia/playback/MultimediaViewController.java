/*
 * Declares the calls a playback screen accepts from whatever drives it: zoom state, playback and
 * buffer progress, download button and status views, prompts at the first or last lesson, login
 * and purchase requests, surface sizing, player lifecycle events, and showing, hiding or clearing
 * lyric and subtitle content. Only signatures are fixed here, so the implementing class decides
 * what each call shows and in which order calls are valid.
 */
package com.bravano.vvportal.multimedia.playback;

import com.bravano.vvportal.multimedia.course.Lesson;
import com.bravano.vvportal.multimedia.subtitle.VVPLrc;
import com.bravano.vvportal.multimedia.subtitle.VVPSubtitleModel;

public interface MultimediaViewController {

    boolean isZoomIn();

    void publishProgress(int seekTo);

    void setSeekBarSecondaryProgress(int bufferPercentage);

    void onPublishBuffer(int percent);

    void changeDownloadStatusAndView(int status);

    void setVideoBtnDownloadDef(int videoBtnActionType);

    void setVideoTvDownloadStatus(int textRsrId);

    void setVideoBtnDownloadHide(int videoTvActionVisibility);

    void setVideoBtnDownloadStop(int videoBtnDownloadVisibility);

    void tipsFirstLesson();

    void doLogin();

    void doBuy(Lesson lesson);

    void tipsLastLesson();

    void onQueryNewBook();

    boolean surfaceIsPrepared();

    void enableVideoDisplay();

    void setSurfaceHolderSize(int videoWidth, int videoHeight);

    void onPlayLesson(Lesson lesson);

    void loadingTips();

    void onLessonPlayCompleted(Lesson lesson);

    void onPlayerError(boolean needQueryList);

    void onUpdateProgress(int currentPosition);

    void onPlayerPrepared();

    void onPlayerStart();

    void onPlayerPause();

    void onPlayerRelease();

    /**
     * The index is a boxed Integer, so a caller can pass null, and an implementation must check
     * for that before unboxing it.
     */
    void onGetLrcIndex(Integer index);

    void onLrcHide();

    void onLrcShow();

    void onParseLrcFile(VVPLrc vvp, Lesson currentLesson);

    void onGetSrt(VVPSubtitleModel subtitleModel);

    void onClearLrc();

    void onClearSrt();

    void onSrtShow();

    void onSrtHide();

    void onCompleteAndPlayNext();

    void enablePlaybackBtn();

    void disablePlaybackBtn();
}
