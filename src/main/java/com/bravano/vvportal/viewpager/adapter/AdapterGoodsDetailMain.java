/*
 * Supplies one or two fragment pages for a goods detail screen: the book info page always, and a
 * course playlist page only when hasCourseMenuPage is set. Each fragment gets its listeners right
 * after creation, before the pager receives it.
 */
package com.bravano.vvportal.viewpager.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.VVPBasePagerAdapter;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.BookDetail;
import com.bravano.vvportal.fragment.GoodsDetailBookInfoFragment;
import com.bravano.vvportal.interfaces.MultimediaPlaylistClickListener;
import com.bravano.vvportal.interfaces.StoreOpenBookDetailListener;
import com.bravano.vvportal.interfaces.StoreOpenMoreListener;
import com.bravano.vvportal.interfaces.StoreOpenSearchListener;
import com.bravano.vvportal.multimedia.course.Course;
import com.bravano.vvportal.multimedia.playlist.MultimediaPlaylistFragment;

public class AdapterGoodsDetailMain extends VVPBasePagerAdapter {
    private final BookDetail bookDetail;
    private final boolean hasCourseMenuPage;
    private final Course course;
    private final Book book;
    private MultimediaPlaylistClickListener multimediaPlaylistClickListener;
    private final StoreOpenBookDetailListener mStoreOpenBookDetailListener;
    private final StoreOpenSearchListener mStoreOpenSearchListener;
    private final StoreOpenMoreListener mStoreOpenMoreListener;

    public AdapterGoodsDetailMain(FragmentManager fm,
                                  boolean hasCourseMenuPage,
                                  BookDetail bookDetail,
                                  Course course,
                                  Book book,
                                  MultimediaPlaylistClickListener listener,
                                  StoreOpenBookDetailListener mStoreOpenBookDetailListener,
                                  StoreOpenSearchListener mStoreOpenSearchListener,
                                  StoreOpenMoreListener mStoreOpenMoreListener) {
        super(fm);
        this.hasCourseMenuPage = hasCourseMenuPage;
        this.course = course;
        this.book = book;
        this.bookDetail = bookDetail;
        this.multimediaPlaylistClickListener = listener;
        this.mStoreOpenBookDetailListener = mStoreOpenBookDetailListener;
        this.mStoreOpenSearchListener = mStoreOpenSearchListener;
        this.mStoreOpenMoreListener = mStoreOpenMoreListener;
    }

    @Override
    public int getCount() {
        // The second page exists only with a course menu, so getItem sees position 1 only in that
        // case.
        return hasCourseMenuPage ? 2 : 1;
    }

    @Override
    public Fragment getItem(int position) {
        VVPBaseFragment fragment;
        // Position 0 is always the book info page; any other position builds the playlist from
        // course and book.
        if (position == 0) {
            // The book-detail, search and more listeners are set on the new fragment before the
            // pager receives it.
            fragment = GoodsDetailBookInfoFragment.newInstance(bookDetail);
            ((GoodsDetailBookInfoFragment) fragment).setListeners(mStoreOpenBookDetailListener, mStoreOpenSearchListener, mStoreOpenMoreListener);
        } else {
            // The playlist click listener is set on the new fragment right after newInstance.
            fragment = MultimediaPlaylistFragment.newInstance(course, book, -1, true);
            ((MultimediaPlaylistFragment) fragment).setOnPlaylistClickListener(multimediaPlaylistClickListener);
        }
        return fragment;
    }
}
