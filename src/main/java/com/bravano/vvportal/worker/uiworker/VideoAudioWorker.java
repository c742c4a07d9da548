/*
 * Static helpers for audio and video course screens, mostly handing work to MultimediaWorker. They
 * format times, map seek-bar progress to media positions, change lessons' download state and
 * progress and refresh the matching playlist rows, and save the lesson and position being played
 * as a read record through ViewerWorker. Lessons are changed in place, so the views showing them
 * only need to be notified.
 */
package com.bravano.vvportal.worker.uiworker;

import android.widget.TextView;

import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.multimedia.MultimediaWorker;
import com.bravano.vvportal.multimedia.course.Course;
import com.bravano.vvportal.multimedia.course.CourseMenu;
import com.bravano.vvportal.multimedia.course.Lesson;
import com.bravano.vvportal.multimedia.playlist.MultimediaPlaylistFragment;
import com.bravano.vvportal.recyclerview.adapter.CourseMenuNodeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 音视频课程：时间显示、进度换算、播放列表下载状态刷新、学习记录
 */
public class VideoAudioWorker {

    // 下载状态 1: 下载中, 2: 停止, 3: 完成, 4: 等待, 5: 错误
    private static final int STATUS_LOADING = 1;
    private static final int STATUS_STOP = 2;
    private static final int STATUS_WAIT = 4;

    public static void setDurTimeMilli(TextView tv, int milli) {
        MultimediaWorker.setDurTimeMilli(tv, milli);
    }

    /**
     * 进度条进度换算为媒体位置（毫秒）
     */
    public static int getMediaPosition(int progress, int maxPro, int duration) {
        // A maximum of 0 or less gives position 0 without calling the conversion.
        if (maxPro <= 0) return 0;
        return MultimediaWorker.convertProgressAndPosition(progress, maxPro, duration);
    }

    /**
     * 整本书下载停止或出错时，正在下载和等待中的课改为停止（toWait 为 true 时改为等待）
     */
    public static void stopAllViewDownloadStatus(List<Lesson> lessons, CourseMenuNodeAdapter adapter, boolean toWait) {
        if (lessons == null) return;
        int target = toWait ? STATUS_WAIT : STATUS_STOP;
        boolean changed = false;
        for (Lesson lesson : lessons) {
            // Only downloading and waiting lessons change; finished, stopped and failed ones keep
            // their state. When toWait is true, a waiting lesson already matches and does not
            // count as a change.
            if (lesson.lessonDownloadState == STATUS_LOADING || lesson.lessonDownloadState == STATUS_WAIT) {
                if (lesson.lessonDownloadState != target) {
                    lesson.lessonDownloadState = target;
                    changed = true;
                }
            }
        }
        // The whole list is refreshed once, and only if some lesson actually changed.
        if (changed && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public static void changeStatusAndView(int lessonNo, int targetStatus, Course course, MultimediaPlaylistFragment fragment) {
        Lesson lesson = MultimediaWorker.getLessonByNo(course, lessonNo);
        // An unknown lesson number changes nothing.
        if (lesson == null) return;

        lesson.lessonDownloadState = targetStatus;
        notifyLessonItem(lessonNo, fragment);
    }

    public static void updatePro(int lessonNo, int progress, Book book, Course course, MultimediaPlaylistFragment fragment) {
        if (book == null) return;
        Lesson lesson = MultimediaWorker.getLessonByNo(course, lessonNo);
        if (lesson == null) return;

        // Progress above 100 is capped, so 105 is stored as 100. At 100 or more the state is left
        // unchanged.
        lesson.lessonDownloadProgress = Math.min(progress, 100);
        if (progress < 100) {
            // 收到进度即为下载中
            lesson.lessonDownloadState = STATUS_LOADING;
        }
        notifyLessonItem(lessonNo, fragment);
    }

    private static void notifyLessonItem(int lessonNo, MultimediaPlaylistFragment fragment) {
        if (fragment == null) return;
        ArrayList<CourseMenu> nodes = fragment.getPlaylistNodes();
        // Only this lesson's row is redrawn; an index of -1 means the lesson has no row in the
        // playlist nodes.
        int index = MultimediaWorker.findMenuNodeIndexByLessonNo(nodes, lessonNo);
        if (index != -1) {
            fragment.notifyItemChanged(index);
        }
    }

    /**
     * 保存课程的学习记录（课号、播放位置）
     */
    public static void insertCourseReadRecord(int bookId, int memberId, int lessonNo, int position, int bookType) {
        // The record's time is the moment this call is made.
        ViewerWorker.getInstance().insertCourseReadRecord(bookId, memberId, lessonNo, position, System.currentTimeMillis(), bookType);
    }
}
