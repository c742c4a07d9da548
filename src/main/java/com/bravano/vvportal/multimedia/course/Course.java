/*
 * Serializable holder for one course: its metadata, its lesson list, its menu entries and where
 * study last stopped. The constructor builds two HashMaps over the lesson list, one keyed by
 * lessonId and one by lessonNo, for lookups without scanning. Nothing shown here refreshes those
 * maps if mLessons is changed later.
 */
package com.bravano.vvportal.multimedia.course;

import com.bravano.vvportal.database.model.BookExpand;
import com.bravano.vvportal.database.model.CourseExpand;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Course implements Serializable {
    public boolean isCardCourse() {
        // True only when bookExpand is present and its bookKind equals 2.
        return bookExpand != null && bookExpand.bookKind == 2;
    }

    public Course(int courseId, int courseType, String courseName, String courseAuthor, String courseCoverUrl, String courseMediaUrl, long courseSize, int courseTrial, int courseLessonAmount, long courseUpdateTime, List<Lesson> mLessons, ArrayList<CourseMenu> mMenus, int lastLessonNo, int lastLessonPosition, CourseExpand courseExpand, BookExpand bookExpand) {
        this.bookExpand = bookExpand;
        this.courseExpand = courseExpand;
        // The lastLessonPosition argument is a list position and is stored in lastLessonIndex,
        // which MultimediaWorker.getCourseLastLesson reads. lastLessonNo holds a lesson number
        // instead.
        this.lastLessonIndex = lastLessonPosition;
        this.courseId = courseId;
        this.courseType = courseType;
        this.courseName = courseName;
        this.courseAuthor = courseAuthor;
        this.courseCoverUrl = courseCoverUrl;
        this.courseMediaUrl = courseMediaUrl;
        this.courseSize = courseSize;
        this.courseTrial = courseTrial;
        this.courseLessonCount = courseLessonAmount;
        this.courseUpdateTime = courseUpdateTime;
        this.mLessons = mLessons;
        this.mMenus = mMenus;
        this.lastLessonNo = lastLessonNo;

        lessonIdSparseArray = new HashMap<>();
        lessonNoSparseArray = new HashMap<>();

        // A null lesson list leaves both maps empty. If two lessons share an id or a number, the
        // later one replaces the earlier in that map.
        if (mLessons != null) {
            for (Lesson lesson : mLessons) {
                lessonIdSparseArray.put(lesson.lessonId, lesson);
                lessonNoSparseArray.put(lesson.lessonNo, lesson);
            }
        }
    }

    public int lastLessonIndex = 0;//最后学习的课程位置

    public int courseId;
    public int courseType;
    public String courseName, courseAuthor, courseCoverUrl, courseMediaUrl;
    public long courseSize;
    public int courseTrial;//试读
    public int courseLessonCount;//课程数量
    public long courseUpdateTime;

    public List<Lesson> mLessons;
    public ArrayList<CourseMenu> mMenus;
    public ArrayList<CourseMenu> unitTestMenu;//单元测试目录

    /**
     * The map references are final, but their contents can still be changed.
     */
    public final HashMap<Integer, Lesson> lessonIdSparseArray;
    public final HashMap<Integer, Lesson> lessonNoSparseArray;

    public CourseExpand courseExpand;

    public int lastLessonNo;//最后学习的课程No

    public BookExpand bookExpand;
}
