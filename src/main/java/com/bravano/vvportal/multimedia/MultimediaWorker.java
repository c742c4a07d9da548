/*
 * Static helpers for the media player screens: they format second or millisecond counts as text,
 * optionally writing it into a TextView, scale seek-bar progress onto another range, switch a
 * two-state circle indicator, and find lessons or menu entries in a Course. Every lookup is a
 * linear scan that returns the first match. A miss, or a null course or list where that is
 * checked, gives null or -1. Several lookups rely on state set elsewhere: Course.lastLessonIndex,
 * and each Lesson's index field, which Lesson.lessonOrderFilter assigns.
 */
package com.bravano.vvportal.multimedia;

import android.widget.TextView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.customview.multimedia.MultimediaCircleIndicator;
import com.bravano.vvportal.multimedia.course.Course;
import com.bravano.vvportal.multimedia.course.CourseMenu;
import com.bravano.vvportal.multimedia.course.Lesson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MultimediaWorker {

    /**
     * Scales progress out of max onto the range 0..total with float division and rounding. For
     * example, progress 30 of max 100 with total 250 gives round(75.0) = 75.
     */
    public static int convertProgressAndPosition(int progress, int max, int total) {
        return Math.round(progress * 1.f / max * total);

    }

    /**
     * Integer division drops the sub-second part, so 59999 ms is shown as 00:59.
     */
    public static String setDurTimeMilli(TextView tv, int milli) {
        return setDurTimeSecond(tv, milli / 1000);
    }

    public static String setDurTimeMilliReverse(TextView tv, int milli) {
        return setDurTimeSecondReverse(tv, milli / 1000);
    }

    public static String setDurTimeSecond(TextView tv, int sec) {
        String res = getDurationSecond(sec);

        // The view is optional, and the formatted string is returned either way, so callers can
        // use this without a TextView.
        if (tv != null) tv.setText(res);

        return res;
    }

    public static String setDurTimeSecondReverse(TextView tv, int sec) {
        String res = "-" + getDurationSecond(sec);

        if (tv != null) tv.setText(res);

        return res;
    }


    /**
     * Minutes are not folded into hours, so 3725 seconds gives "62:05". Only parts below 10 get a
     * leading zero.
     */
    public static String getDurationSecond(int sec) {
        int minute = sec / 60;
        int second = sec % 60;

        String m, s;

        m = minute < 10 ? "0" + minute : "" + minute;
        s = second < 10 ? "0" + second : "" + second;

        return m + ":" + s;
    }

    /**
     * Splits the count into hours, minutes and seconds and joins each non-zero part with its
     * localized unit string. 3661 gives one of each unit, 60 gives only the minute part, and 0
     * gives an empty string.
     */
    public static String getDurationTeamBuy(long sec, VVPApplication application) {
        long h = sec / 3600;
        long s = sec % 3600;

        long m = s / 60;
        s %= 60;

        String r1 = h > 0 ? h + application.getString(R.string.hour) : "";
        String r2 = m > 0 ? m + application.getString(R.string.min) : "";
        String r3 = s > 0 ? s + application.getString(R.string.sec) : "";

        String res = r1 + r2 + r3;

        return res;
    }


    /**
     * Shows secTotal minus secLast as "-mm:ss". When the seconds would go negative, it borrows 60
     * from the minutes. For total 125 (2:05) and last 70 (1:10), 5 - 10 < 0, so the total becomes
     * 1:65 and the result is 0:55, shown as "-00:55".
     */
    public static void setDurTimeSecondLastReverse(TextView tv, int secTotal, int secLast) {
        int totalMinute = secTotal / 60;
        int totalSecond = secTotal % 60;

        int lastMinute = secLast / 60;
        int lastSecond = secLast % 60;

        String m, s;

        if (totalSecond - lastSecond < 0) {
            totalMinute -= 1;
            totalSecond += 60;
        }

        int sM = totalMinute - lastMinute;
        int sS = totalSecond - lastSecond;

        // Minutes are clamped at 0 when secLast is past secTotal.
        if (sM < 0) sM = 0;

        m = sM < 10 ? "0" + sM : "" + sM;
        s = sS < 10 ? "0" + sS : "" + sS;

        if (tv != null) tv.setText("-" + m + ":" + s);
    }

    public static void setIndicator(final int viewIndex, MultimediaCircleIndicator circleIndicator) {
        if (circleIndicator == null) return;

        // Index 0 selects the first dot, and any other index selects the second.
        if (viewIndex == 0) {
            circleIndicator.setOneSelect();
        } else {
            circleIndicator.setTwoSelect();
        }
    }

    public static Lesson getLessonById(Course course, int lessonId) {
        if (course == null) return null;

        for (Lesson l : course.mLessons) {
            if (l.lessonId == lessonId) return l;
        }

        return null;
    }

    public static Lesson getLessonByNo(Course course, int lessonNo) {
        return course != null ? getLessonByListAndNo(course.mLessons, lessonNo) : null;
    }

    /**
     * Unlike getLessonByNo, there is no null check here, so a null list throws
     * NullPointerException.
     */
    public static Lesson getLessonByListAndNo(List<Lesson> lessons, int lessonNo) {
        for (Lesson l : lessons) {
            if (l.lessonNo == lessonNo) return l;
        }

        return null;
    }

    public static Lesson getLessonByListAndId(List<Lesson> lessons, int id) {
        for (Lesson l : lessons) {
            if (l.lessonId == id) return l;
        }

        return null;
    }

    public static Lesson getCourseLastLesson(Course course) {
        if (course == null) return null;
        try {
            // A null lesson list or an out-of-range lastLessonIndex ends in the catch and returns
            // null.
            return course.mLessons.get(course.lastLessonIndex);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int getLessonIndexByNo(List<Lesson> list, int lastLessonNo) {
        if (list == null) return -1;
        for (Lesson l : list) {
            if (l.lessonNo == lastLessonNo) {
                // Returns the Lesson's own index field, which lessonOrderFilter sets, rather than
                // the lesson's position in this list.
                return l.index;
            }
        }
        return -1;
    }

    /**
     * Scans forward from index, inclusive, for the first lesson whose lessonType equals type. An
     * index at or past the end returns null. A negative index fails in get, is caught, and also
     * returns null.
     */
    public static Lesson getNextLessonByIndexAndType(Course course, int index, int type) {
        if (course != null) {
            try {
                int size = course.mLessons.size();

                if (size <= index) return null;

                for (int i = index; i < size; i++) {
                    Lesson lesson = course.mLessons.get(i);

                    if (lesson.lessonType == type) {
                        return lesson;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static Lesson getLessonByIndex(Course course, int index) {
        if (course != null) {
            try {
                // A null lesson list or an out-of-range index is caught and returns null.
                return course.mLessons.get(index);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public static int findMenuNodeIndexByLessonNo(ArrayList<CourseMenu> mCourseMenus, int lesNo) {
        if (mCourseMenus == null) return -1;
        int size = mCourseMenus.size();

        for (int i = 0; i < size; i++) {
            CourseMenu item = mCourseMenus.get(i);
            if (item.lessonNo == lesNo) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the position within mLessonList, not the Lesson.index value that getLessonIndexByNo
     * returns.
     */
    public static int findLessonListIndexByLessonNo(List<Lesson> mLessonList, int lesNo) {
        if (mLessonList == null) return -1;
        int size = mLessonList.size();

        for (int i = 0; i < size; i++) {
            Lesson item = mLessonList.get(i);
            if (item.lessonNo == lesNo) {
                return i;
            }
        }

        return -1;
    }
}
