/*
 * Splits a list of books into fragment pages of spanCount books each, building a
 * BookDetailPagerFragment for every page. instantiateItem attaches the open-detail listener to
 * each fragment the base adapter returns.
 */
package com.bravano.vvportal.viewpager.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.VVPBaseStatePagerAdapter;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.fragment.BookDetailPagerFragment;
import com.bravano.vvportal.interfaces.StoreOpenBookDetailListener;

import java.util.ArrayList;

public class AdapterBookDetail extends VVPBaseStatePagerAdapter {
    private ArrayList<Book> books;
    private final int spanCount;
    private final StoreOpenBookDetailListener mStoreOpenBookDetailListener;

    public AdapterBookDetail(FragmentManager fm, ArrayList<Book> books, int spanCount, StoreOpenBookDetailListener mStoreOpenBookDetailListener) {
        super(fm);

        if (books != null) {
            this.books = books;
        } else {
            this.books = new ArrayList<>();
        }

        this.spanCount = spanCount;
        this.mStoreOpenBookDetailListener = mStoreOpenBookDetailListener;
    }

    @Override
    public Fragment getItem(int position) {
        // Here spanCount is books per page. A single page receives the books list itself, not a
        // copy. Otherwise the range is copied: with 10 books there are 3 pages, position 1 takes
        // indexes 4 to 7, and the last page, position 2, takes 8 up to 10.
        int pageCount = getCount();
        ArrayList<Book> bs = new ArrayList<>();
        if (pageCount == 1) {
            bs = books;
        } else {
            int start;
            int end;
            if (position == pageCount - 1) {
                start = position * spanCount;
                end = books.size();
            } else {
                start = position * spanCount;
                end = start + spanCount;
            }

            for (int i = start; i < end; i++) {
                bs.add(books.get(i));
            }
        }

        return BookDetailPagerFragment.newInstance(bs);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Setting the listener here reaches whatever fragment super returns for this position, not
        // only fragments freshly built in getItem.
        BookDetailPagerFragment fragment = (BookDetailPagerFragment) super.instantiateItem(container, position);
        fragment.setOnOpenBookDetailListener(mStoreOpenBookDetailListener);
        return fragment;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (!books.isEmpty()) {
            int bookSize = books.size();
            // Ceiling division, reached only for a non-empty list, so spanCount must be above zero
            // then; an empty list gives 0 pages.
            count = bookSize % spanCount == 0 ? bookSize / spanCount : bookSize / spanCount + 1;
        }
        return count;
    }
}
