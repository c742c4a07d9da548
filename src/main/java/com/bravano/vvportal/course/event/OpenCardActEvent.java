/*
 * Bundles what a subscriber needs to open the card screen: screen coordinates, the lesson and its
 * book, the lesson's position and a node name. Every field is final and is set once by the
 * constructor.
 */
package com.bravano.vvportal.course.event;

import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.multimedia.course.Lesson;

public class OpenCardActEvent {

    // 揭露动画的中心点
    public final int x;
    public final int y;
    public final Lesson lesson;
    public final Book book;
    public final int lessonPosition;
    public final String nodeName;

    public OpenCardActEvent(int x, int y, Lesson lesson, Book book, int lessonPosition, String nodeName) {
        this.x = x;
        this.y = y;
        this.lesson = lesson;
        this.book = book;
        this.lessonPosition = lessonPosition;
        this.nodeName = nodeName;
    }
}
