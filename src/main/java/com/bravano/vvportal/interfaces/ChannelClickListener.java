/*
 * Callbacks a channel view uses to hand off clicks: opening a book, asking for login, opening a
 * series with recommendation info, and starting payment.
 */
package com.bravano.vvportal.interfaces;

import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.entity.Goods;
import com.bravano.vvportal.entity.Series;

public interface ChannelClickListener {
    void channelClickBook(Book book);
    void channelClickToLogin();
    void channelClickSeries(Channel channel, Series series, boolean isFromRec, int recPos);
    void channelClickToPay(Goods goods,String goodsIds);
}
