/*
 * Groups a reassignable WebUrlEntity with a final Book and a final Lesson. Its only constructor
 * sets all three and accepts nulls.
 */
package com.bravano.vvportal.event;

import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.WebUrlEntity;
import com.bravano.vvportal.multimedia.course.Lesson;

public class GetWebUrlEntityEvent {
    public WebUrlEntity obj;
    public final Book book;
    public final Lesson lesson;

    public GetWebUrlEntityEvent(WebUrlEntity obj, Book book, Lesson lesson) {
        this.obj = obj;
        this.book = book;
        this.lesson = lesson;
    }
}
