/*
 * Play-state codes (0 stop, 1 playing, matching Lesson.isPlayingState) and key names for passing a
 * course id, lesson number and lesson progress.
 */
package com.bravano.vvportal.multimedia.course;

public class ViewerCourseConstants  {
    public abstract static class LessonPlayStatus {
        public static final int STOP = 0;
        public static final int PLAYING = 1;
    }

    public static final String KEY_PARAM_COURSE_ID = "KEY_PARAM_COURSE_ID";
    public static final String KEY_PARAM_LESSON_NO = "KEY_PARAM_LESSON_NO";
    public static final String KEY_PARAM_LESSON_PROGRESS = "KEY_PARAM_LESSON_PROGRESS";
}
