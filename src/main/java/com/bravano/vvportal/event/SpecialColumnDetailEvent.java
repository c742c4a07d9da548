package com.bravano.vvportal.event;

import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Channel;

/**
 * Couples a reassignable Channel with a final Book, and the constructor sets both as given.
 */
public class SpecialColumnDetailEvent {

    public Channel channel;
    public final Book book;

    public SpecialColumnDetailEvent(Channel channel, Book book) {
        this.channel = channel;
        this.book = book;
    }
}
