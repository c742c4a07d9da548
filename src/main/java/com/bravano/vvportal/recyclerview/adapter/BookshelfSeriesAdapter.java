/*
 * Lists the books of one series with no header row, wrapping each Book in a ShelfItem so the
 * shared body holder can bind it. Each row registers its book id against its position when bound,
 * and the download callbacks use that lookup to update one book's status or progress and redraw
 * its row. refreshData rebuilds all rows from a new book list.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.PeriodGoods;
import com.bravano.vvportal.entity.ShelfItem;
import com.bravano.vvportal.recyclerview.adapter.base.BookshelfLongClickAdapter;
import com.bravano.vvportal.recyclerview.viewholder.BookshelfBodyHolder;
import com.bravano.vvportal.worker.uiworker.BookshelfWorker;

import java.util.ArrayList;

public class BookshelfSeriesAdapter extends BookshelfLongClickAdapter {

    /**
     * Row i here is adapter position i; there is no header offset.
     */
    private ArrayList<ShelfItem> mShelfItems;

    public BookshelfSeriesAdapter(Context context, Handler longClickHandler, ArrayList<Book> books, BookshelfBodyHolder.OnBSItemClickListener listener) {
        super(context, longClickHandler, listener);
        mShelfItems = new ArrayList<>();
        for (Book b: books) {
            // Each book is wrapped with the same fixed constructor values that refreshData uses.
            ShelfItem item = new ShelfItem(1, -1L, -1, b, false);
            mShelfItems.add(item);
        }
    }

    @Override
    public int getItemCount() {
        return mShelfItems.size();
    }

    public Book getItem(int pos) {
        // Returns null for a position past the end. A negative position is not checked here, so
        // callers test position >= 0 first.
        return pos < mShelfItems.size() ? (Book) mShelfItems.get(pos).goods : null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BookshelfBodyHolder holderBody;
        RecyclerView.ViewHolder holder;
        View v;
        v = mInflater.inflate(R.layout.holder_book_shelf_book_item, parent, false);
        holderBody = new BookshelfBodyHolder(v, this, mLongClickHandler, originalWidth, originalHeight, groupW, groupH);
        holder = holderBody;
        holderBody.setOnBSItemClickListener(mOnBSItemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShelfItem shelfItem = mShelfItems.get(position);
        // The position lookup is filled only during binding, so callbacks for rows not yet bound
        // find nothing.
        putBookPosition(((Book)shelfItem.goods).id, position);
        ((BookshelfBodyHolder)holder).bindModel(shelfItem, position, 1);
    }

    //----------------------------------------------------
    // callback
    //----------------------------------------------------
    public void downloadStop(int id) {
        int position = getBookPosition(id);
        // Position 0 is a real row in this adapter, hence the >= 0 check instead of > 0.
        if (position >= 0) {
            Book book = getItem(position);
            if (book != null) {
                if (book.id == id) {
                    book.dStatus = 2;
                    notifyItemChanged(position);
                }
            }
        }
    }

    public void downloadFinish(int id) {
        int position = getBookPosition(id);
        if (position >= 0) {
            Book book = getItem(position);
            if (book != null) {
                if (book.id == id) {
                    book.dStatus = 3;
                    notifyItemChanged(position);
                }
            }
        }
    }

    public void downloadStart(int id) {
        int position = getBookPosition(id);
        if (position >= 0) {
            Book book = getItem(position);
            if (book != null) {
                if (book.id == id) {
                    // A zero progress is raised to 3 on start; any other progress is kept.
                    if (book.dProgress == 0) {
                        book.dProgress = 3;
                    }
                    book.dStatus = 1;
                    notifyItemChanged(position);
                }
            }
        }
    }

    public void downloadWait(int id) {
        int position = getBookPosition(id);
        if (position >= 0) {
            Book book = getItem(position);
            if (book != null) {
                if (book.id == id) {
                    // As on start, only a zero progress is replaced before the status is set.
                    if (book.dProgress == 0) {
                        book.dProgress = 3;
                    }
                    book.dStatus = 4;
                    notifyItemChanged(position);
                }
            }
        }
    }

    public void updateProgress(int id, int process) {
        int position = getBookPosition(id);
        if (position >= 0) {
            Book book = getItem(position);
            if (book != null) {
                // The new progress is applied only when BookshelfWorker.whetherChangeProgress
                // allows it, and the status is then set to the value downloadStart writes.
                if (book.id == id && BookshelfWorker.whetherChangeProgress(book)) {
                    book.dProgress = process;
                    if (book.dStatus != 1) {
                        book.dStatus = 1;
                    }
                    notifyItemChanged(position);
                }
            }
        }
    }
    //----------------------------------------------------

    public void refreshData(ArrayList<Book> books) {
        // Positions are cleared together with the rows, and a null or empty list leaves the
        // adapter empty.
        mShelfItems.clear();
        clearBookPosition();
        if (books != null) {
            if (!books.isEmpty()) {
                for (Book b: books) {
                    ShelfItem item = new ShelfItem(1, -1L, -1, b, false);
                    mShelfItems.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void buySuccess(int position, PeriodGoods pg) {
        // Here position is an adapter position, not an id, and the row is redrawn only when it is
        // in range.
        if (position >= 0) {
            Book item = getItem(position);
            if (item != null) {
                //更新显示
                notifyItemChanged(position);
            }
        }
    }

    @Override
    public void changeItemLongClickToFalse(int position) {
        ShelfItem item = null;
        // Only the upper bound is checked; position is an adapter position.
        if (position < mShelfItems.size()) item = mShelfItems.get(position);
        if (item != null) {
            item.longClick = false;
        }
    }
}
