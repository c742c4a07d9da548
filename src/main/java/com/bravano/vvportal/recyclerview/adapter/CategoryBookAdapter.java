/*
 * Shows a list of books where each book's type picks its row layout: type 10 gets the course
 * holder and any other type gets the image holder. allCubeSize records whether every book has a
 * cube-size type according to ItemTypeHelper and is passed to each image holder on binding. Data
 * can be replaced, appended or cleared, and each change is followed by a full refresh.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.dimension.ChannelDimension;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.interfaces.ChannelClickListener;
import com.bravano.vvportal.recyclerview.viewholder.BannerCourseItemHolder;
import com.bravano.vvportal.recyclerview.viewholder.BannerImgListItemHolder;

import java.util.ArrayList;

public class CategoryBookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final boolean isList;
    private final ChannelDimension mDimension;
    private final ChannelClickListener channelClickListener;
    private final LayoutInflater layoutInflater;
    private final boolean isBig;
    private int spanCount;
    private boolean isStore;
    private boolean isSinglePackage;
    private boolean allCubeSize;
    private Activity mActivity;
    /**
     * The list passed to the constructor is kept as is, so refreshData, clearData and addData
     * change the caller's list too.
     */
    private ArrayList<Book> bookArrayList;

    public CategoryBookAdapter(Activity activity, ArrayList<Book> bookList, ChannelDimension channelDimension, int spanCount, ChannelClickListener channelClickListener) {
        this.spanCount = spanCount;
        this.mActivity = activity;
        this.mDimension = channelDimension;
        this.isStore = true;
        // isBig and isList are fixed to false here and passed to every image holder.
        this.isList = false;
        this.isSinglePackage = false;
        this.isBig = false;
        this.channelClickListener = channelClickListener;
        this.layoutInflater = LayoutInflater.from(activity);
        // Starts true; setAllIsMedia recomputes it after data changes but is not run for the
        // constructor's list.
        allCubeSize = true;
        if (bookList != null)
            bookArrayList = bookList;
        else
            bookArrayList = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // view type 10 is a course item
        if (viewType != 10) {
            v = layoutInflater.inflate(R.layout.item_small_img, parent, false);
            // The list size is captured when the holder is created, not when it is bound.
            return new BannerImgListItemHolder(v, mActivity, isBig, isList, spanCount, mDimension, channelClickListener, bookArrayList.size());
        } else {
            v = layoutInflater.inflate(R.layout.item_course, parent, false);
            return new BannerCourseItemHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Book book = bookArrayList.get(position);
        if (holder instanceof BannerImgListItemHolder) {
            ((BannerImgListItemHolder) holder).bindModel(position, book, allCubeSize, null);
        } else if (holder instanceof BannerCourseItemHolder) {
            ((BannerCourseItemHolder) holder).bindModel(book, position, bookArrayList.size());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The book's type doubles as the view type, so any value other than 10 uses the image
        // layout.
        return bookArrayList.get(position).type;
    }

    @Override
    public int getItemCount() {
        return bookArrayList.size();
    }

    public ArrayList<Book> getBooks() {
        return bookArrayList;
    }

    public void refreshData(ArrayList<Book> books) {
        // A null or empty list leaves the adapter empty, and allCubeSize is then true.
        bookArrayList.clear();
        if(books != null) {
            if (!books.isEmpty()) {
                bookArrayList.clear();
                bookArrayList.addAll(books);
            }
        }
        setAllIsMedia();
        notifyDataSetChanged();
    }

    private void setAllIsMedia() {
        // True for an empty list; the first book without a cube-size type sets it false and ends
        // the loop.
        allCubeSize = true;
        for (Book b : bookArrayList) {
            if (!ItemTypeHelper.isCubeSize(b.type)) {
                allCubeSize = false;
                break;
            }
        }
    }

    public void clearData() {
        bookArrayList.clear();
        allCubeSize = true;
        notifyDataSetChanged();
    }

    /**
     * A null or empty list changes nothing and triggers no refresh.
     */
    public void addData(ArrayList<Book> books) {
        if(books != null) {
            if (!books.isEmpty()) {
                bookArrayList.addAll(books);
                setAllIsMedia();
                notifyDataSetChanged();
            }
        }
    }
}
