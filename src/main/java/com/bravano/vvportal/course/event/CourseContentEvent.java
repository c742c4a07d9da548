/*
 * Bundles a book, its course, the selected menu node, and the unit, lesson and template indices
 * into one immutable event. Every field is final and is set once by the constructor, so
 * subscribers see a fixed snapshot.
 */
package com.bravano.vvportal.course.event;

import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.multimedia.course.Course;
import com.bravano.vvportal.multimedia.course.CourseMenu;

public class CourseContentEvent {

    public final Book book;
    public final Course course;
    // 目录中选中的节点，没有时为null
    public final CourseMenu item;
    public final int unitIndex;
    public final int lessonIndex;
    // 课程内容页默认打开的模板序号
    public final int index;

    public CourseContentEvent(Book book, Course course, CourseMenu item, int unitIndex, int lessonIndex, int index) {
        this.book = book;
        this.course = course;
        this.item = item;
        this.unitIndex = unitIndex;
        this.lessonIndex = lessonIndex;
        this.index = index;
    }
}
