/*
 * Bookshelf page selection callbacks; selection carries playlist presence, current sound id and
 * login state.
 */
package com.bravano.vvportal.interfaces;

public interface StorePageBookshelfSelectedListener {
    void onBookshelfPageSelected(boolean hasPlaylist, int soundCurPlayId, boolean hasLogin);
    void onBookshelfPageNotSelected();
}
