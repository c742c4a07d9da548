/*
 * Single callback that passes the Book of the clicked banner slider item.
 */
package com.bravano.vvportal.interfaces;

import com.bravano.vvportal.entity.Book;

public interface BannerSliderItemClickListener {
    void onSliderItemClick(Book book);
}
