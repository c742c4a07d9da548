/*
 * Decides which lessons a book's viewer may open and corrects the course's resume point. setVCS
 * sets shidu and validLessonNo from the book's charge state. Then, if course.lastLessonNo is out
 * of range or its lesson is not in book.authorizedLessons, it writes a new lastLessonNo and
 * lastLessonIndex into the course. errLessonNo and isValidLesson read only those two fields.
 */
package com.bravano.vvportal.multimedia.course;

import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.multimedia.MultimediaWorker;
import com.bravano.vvportal.util.ChargeUtil;

import java.io.Serializable;
import java.util.Iterator;

public class ViewerCourseState implements Serializable {
    public long serialNo;

    /**
     * Inclusive upper lesson number: course.courseTrial on trial, course.courseLessonCount
     * otherwise.
     */
    public int validLessonNo;//相当于只读课程中courseTrial的作用
    public boolean shidu;
    public boolean isOffLineRead;

    /**
     * Negative numbers always fail, while the upper bound applies only on trial: with
     * validLessonNo 3, lesson 4 is rejected when shidu is true and accepted when it is false.
     */
    public boolean errLessonNo(int lessonNo, int bookType) {
        return lessonNo < 0 || (!shidu && lessonNo > validLessonNo);
    }

    public boolean isValidLesson(int lessonNo) {
        return !shidu || lessonNo <= validLessonNo;
    }

    public static void setVCS(Book book, Course course, ViewerCourseState vcs) {
        boolean trialFlag = ChargeUtil.isTrail(book.periodAuthorized, book.chargeType);
        if (trialFlag) {
            vcs.shidu = true;
            vcs.validLessonNo = course.courseTrial;
        } else {
            vcs.shidu = false;
            vcs.validLessonNo = course.courseLessonCount;
        }

        //Course中lastLessonNo表示上次观看点,List没有按no排序
        int index = 0;

        Lesson lesson = course.lessonNoSparseArray.get(course.lastLessonNo);

        if (lesson == null) return;

        boolean isAuth = book.authorizedLessons.contains(String.valueOf(lesson.lessonId));

        // Falls back when the resume lesson is out of range or unauthorized; if neither branch
        // below picks a lesson, index stays 0 and the first element of mLessons becomes the resume
        // point.
        if (vcs.errLessonNo(course.lastLessonNo, book.type) || !isAuth) {
            if (course.courseTrial == 0 && !book.authorizedLessons.isEmpty()) {
                //没有试读时取第一个已授权的节
                Lesson l;
                for (Iterator<Lesson> iterator = course.mLessons.iterator(); iterator.hasNext(); ) {
                    l = iterator.next();
                    if (book.authorizedLessons.contains(String.valueOf(l.lessonId))) {
                        index = l.index;
                        break;
                    }
                }
            } else if (ItemTypeHelper.isSpecialColumn(book.type)) {
                //专栏取最后一节或取最新一节
                Lesson l = MultimediaWorker.getLessonByNo(course, vcs.validLessonNo);
                // Without a lesson numbered validLessonNo, the last element of mLessons is used.
                if (l != null) {
                    index = l.index;
                } else {
                    index = course.mLessons.size() - 1;
                }
            }
            course.lastLessonNo = course.mLessons.get(index).lessonNo;
            course.lastLessonIndex = index;
        }
    }
}
