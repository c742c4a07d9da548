/*
 * Fans each MultimediaViewController callback out to every controller in the given set, calling
 * them one after another in the set's iteration order. The void methods forward their arguments
 * unchanged, and an empty set means no controller is called. isZoomIn and surfaceIsPrepared
 * instead return true as soon as any controller answers true, and false when none does or the set
 * is empty. A controller that throws stops the loop, so controllers later in the order miss that
 * call.
 */
package com.bravano.vvportal.multimedia.playback;

import com.bravano.vvportal.multimedia.course.Lesson;
import com.bravano.vvportal.multimedia.subtitle.VVPLrc;
import com.bravano.vvportal.multimedia.subtitle.VVPSubtitleModel;

import java.util.Set;

/**
 * 多媒体播放服务的辅助回调类
 * */
public class MultimediaServiceHelper {

    //MultimediaViewController接口方法代理
    public static void onQueryNewBook(Set<MultimediaViewController> controllers) {
        // Takes no arguments; each controller is notified once per call, in iteration order.
        for (MultimediaViewController controller : controllers) {
            controller.onQueryNewBook();
        }
    }

    public static void onPlayerRelease(Set<MultimediaViewController> controllers) {
        for (MultimediaViewController controller : controllers) {
            controller.onPlayerRelease();
        }
    }

    public static void onPlayerPause(Set<MultimediaViewController> controllers) {
        for (MultimediaViewController controller : controllers) {
            controller.onPlayerPause();
        }
    }

    public static void onPlayerStart(Set<MultimediaViewController> controllers) {
        for (MultimediaViewController controller : controllers) {
            controller.onPlayerStart();
        }
    }

    public static void onPlayerError(Set<MultimediaViewController> controllers, boolean needPrompt) {
        // needPrompt is the same for every controller, so all of them either prompt or do not for
        // this error.
        for (MultimediaViewController controller : controllers) {
            controller.onPlayerError(needPrompt);
        }
    }

    public static void tipsFirstLesson(Set<MultimediaViewController> controllers) {
        for (MultimediaViewController controller : controllers) {
            controller.tipsFirstLesson();
        }
    }

    public static void tipsLastLesson(Set<MultimediaViewController> controllers) {
        for (MultimediaViewController controller : controllers) {
            controller.tipsLastLesson();
        }
    }

    public static void onPlayLesson(Set<MultimediaViewController> controllers, Lesson lesson) {
        // Every controller receives the same Lesson reference, so a change one controller makes to
        // it is visible to the controllers called after it.
        for (MultimediaViewController controller : controllers) {
            controller.onPlayLesson(lesson);
        }
    }

    public static void enablePlaybackBtn(Set<MultimediaViewController> controllers) {
        // enablePlaybackBtn and disablePlaybackBtn have no arguments and keep no state here; the
        // last of them called decides what the controllers were told.
        for (MultimediaViewController controller : controllers) {
            controller.enablePlaybackBtn();
        }
    }

    public static void disablePlaybackBtn(Set<MultimediaViewController> controllers) {
        for (MultimediaViewController controller : controllers) {
            controller.disablePlaybackBtn();
        }
    }

    /**
     * Answers true if at least one controller reports zoomed in.
     */
    public static boolean isZoomIn(Set<MultimediaViewController> controllers) {
        for (MultimediaViewController controller : controllers) {
            // Returns on the first true, so with controllers answering false, true, false, the
            // third is never asked.
            if (controller.isZoomIn()) return true;
        }
        // Reached only when no controller said true, which includes an empty set.
        return false;
    }

    /**
     * Follows the same any-true rule: one controller with a prepared surface makes the result
     * true.
     */
    public static boolean surfaceIsPrepared(Set<MultimediaViewController> controllers) {
        for (MultimediaViewController controller : controllers) {
            if (controller.surfaceIsPrepared()) return true;
        }
        return false;
    }

    public static void enableVideoDisplay(Set<MultimediaViewController> controllers) {
        for (MultimediaViewController controller : controllers) {
            controller.enableVideoDisplay();
        }
    }

    public static void onParseLrcFile(Set<MultimediaViewController> controllers, VVPLrc vvpLrc, Lesson currentPlayerLesson) {
        // Both the parsed VVPLrc and the lesson are passed as shared references to every
        // controller.
        for (MultimediaViewController controller : controllers) {
            controller.onParseLrcFile(vvpLrc, currentPlayerLesson);
        }
    }

    public static void setVideoBtnDownloadStop(Set<MultimediaViewController> controllers, int curView) {
        // The same curView value goes to every controller. The four download-view methods below
        // forward it the same way and do not change it.
        for (MultimediaViewController controller : controllers) {
            controller.setVideoBtnDownloadStop(curView);
        }
    }

    public static void setVideoBtnDownloadDef(Set<MultimediaViewController> controllers, int curView) {
        for (MultimediaViewController controller : controllers) {
            controller.setVideoBtnDownloadDef(curView);
        }
    }

    public static void setVideoBtnDownloadHide(Set<MultimediaViewController> controllers, int curView) {
        for (MultimediaViewController controller : controllers) {
            controller.setVideoBtnDownloadHide(curView);
        }
    }

    public static void setVideoTvDownloadStatus(Set<MultimediaViewController> controllers, int curView) {
        for (MultimediaViewController controller : controllers) {
            controller.setVideoTvDownloadStatus(curView);
        }
    }

    public static void setSeekBarSecondaryProgress(Set<MultimediaViewController> controllers, int position) {
        // The position is passed as given, with no scaling or clamping, to each controller.
        for (MultimediaViewController controller : controllers) {
            controller.setSeekBarSecondaryProgress(position);
        }
    }

    public static void onUpdateProgress(Set<MultimediaViewController> controllers, int position) {
        // Forwards the raw position. publishProgress below forwards its own position value the
        // same way.
        for (MultimediaViewController controller : controllers) {
            controller.onUpdateProgress(position);
        }
    }

    public static void changeDownloadStatusAndView(Set<MultimediaViewController> controllers, int curView) {
        for (MultimediaViewController controller : controllers) {
            controller.changeDownloadStatusAndView(curView);
        }
    }

    public static void onPublishBuffer(Set<MultimediaViewController> controllers, int percent) {
        // The percent value is not range-checked here; each controller gets exactly what the
        // caller passed.
        for (MultimediaViewController controller : controllers) {
            controller.onPublishBuffer(percent);
        }
    }

    public static void publishProgress(Set<MultimediaViewController> controllers, int curPublishPosition) {
        for (MultimediaViewController controller : controllers) {
            controller.publishProgress(curPublishPosition);
        }
    }

    public static void setSurfaceHolderSize(Set<MultimediaViewController> controllers, int width, int height) {
        // Width and height are forwarded in that order and unchanged.
        for (MultimediaViewController controller : controllers) {
            controller.setSurfaceHolderSize(width, height);
        }
    }

    public static void onPlayerPrepared(Set<MultimediaViewController> controllers) {
        for (MultimediaViewController controller : controllers) {
            controller.onPlayerPrepared();
        }
    }

    public static void onLessonPlayCompleted(Set<MultimediaViewController> controllers, Lesson lesson) {
        // Like onPlayLesson, passes the same Lesson reference to all controllers.
        for (MultimediaViewController controller : controllers) {
            controller.onLessonPlayCompleted(lesson);
        }
    }

    public static void onSrtShow(Set<MultimediaViewController> controllers) {
        for (MultimediaViewController controller : controllers) {
            controller.onSrtShow();
        }
    }

    public static void onSrtHide(Set<MultimediaViewController> controllers) {
        for (MultimediaViewController controller : controllers) {
            controller.onSrtHide();
        }
    }

    public static void onGetSrt(Set<MultimediaViewController> controllers, VVPSubtitleModel vvpSubtitleModel) {
        // One VVPSubtitleModel instance is shared by every controller that receives it.
        for (MultimediaViewController controller : controllers) {
            controller.onGetSrt(vvpSubtitleModel);
        }
    }

    public static void onClearSrt(Set<MultimediaViewController> controllers) {
        for (MultimediaViewController controller : controllers) {
            controller.onClearSrt();
        }
    }

    public static void onClearLrc(Set<MultimediaViewController> controllers) {
        for (MultimediaViewController controller : controllers) {
            controller.onClearLrc();
        }
    }

    public static void onLrcShow(Set<MultimediaViewController> controllers) {
        for (MultimediaViewController controller : controllers) {
            controller.onLrcShow();
        }
    }

    public static void onLrcHide(Set<MultimediaViewController> controllers) {
        for (MultimediaViewController controller : controllers) {
            controller.onLrcHide();
        }
    }

    public static void onGetLrcIndex(Set<MultimediaViewController> controllers, Integer index) {
        // The boxed Integer index is handed on as is, without unboxing here.
        for (MultimediaViewController controller : controllers) {
            controller.onGetLrcIndex(index);
        }
    }

    public static void doLogin(Set<MultimediaViewController> controllers) {
        for (MultimediaViewController controller : controllers) {
            controller.doLogin();
        }
    }


    public static void doBuy(Set<MultimediaViewController> controllers, Lesson lesson) {
        // Each controller gets the same Lesson reference for the purchase request.
        for (MultimediaViewController controller : controllers) {
            controller.doBuy(lesson);
        }
    }

    public static void onCompleteAndPlayNext(Set<MultimediaViewController> controllers) {
        for (MultimediaViewController controller : controllers) {
            controller.onCompleteAndPlayNext();
        }
    }

    public static void loadingTips(Set<MultimediaViewController> controllers) {
        // Takes no arguments; it is the last of the fan-out calls and follows the same in-order
        // loop.
        for (MultimediaViewController controller : controllers) {
            controller.loadingTips();
        }
    }
}
