/*
 * Adapts a list of Book entries to one of three item layouts for a RecyclerView. The layout is
 * picked once, from the two flags given at construction. The adapter keeps its own list, which the
 * second constructor and refreshData copy into. It also holds a Channel that only the two
 * non-course holders receive when they bind. refreshData swaps the list and the channel together
 * and then redraws every row.
 */
package com.bravano.vvportal.recyclerview.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.recyclerview.viewholder.BannerCourseItemHolder;
import com.bravano.vvportal.recyclerview.viewholder.SpecialColumnImgHolder;
import com.bravano.vvportal.recyclerview.viewholder.SpecialColumnListHolder;

import java.util.ArrayList;
import java.util.List;

public class SeriesMoreButtonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Public and read directly by getItemCount, so outside changes to this list show only after a
     * notify call.
     */
    public List<Book> data;
    private final LayoutInflater inflater;
    private final boolean isImg;
    private Channel channel;
    private final boolean isCourse;

    public SeriesMoreButtonAdapter(Context context, boolean isImg, boolean isCourse) {
        inflater = LayoutInflater.from(context);
        data = new ArrayList<>();
        this.isImg = isImg;
        this.isCourse = isCourse;
    }

    /**
     * Copies the caller's items into the adapter's own list, so later changes to that ArrayList
     * are not seen here; a null list makes addAll throw.
     */
    public SeriesMoreButtonAdapter(Context context, boolean isImg, boolean isCourse, Channel channel, ArrayList<Book> data) {
        this(context, isImg, isCourse);
        this.channel = channel;
        this.data.addAll(data);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder holder;
        // viewType is ignored, so every row of one adapter uses the same layout; isCourse is
        // checked first, so with both flags true the course layout wins.
        if (isCourse) {//课程
            v = inflater.inflate(R.layout.item_course, parent, false);
            holder = new BannerCourseItemHolder(v);
        } else if (isImg) {
            v = inflater.inflate(R.layout.holder_banner_special_img, parent, false);
            holder = new SpecialColumnImgHolder(v);
        } else {
            v = inflater.inflate(R.layout.holder_banner_special_list, parent, false);
            holder = new SpecialColumnListHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Book book = data.get(position);
        // The image and list holders get the channel, while the course holder gets the total item
        // count in its place.
        if (holder instanceof SpecialColumnImgHolder) {
            ((SpecialColumnImgHolder) holder).bindModel(position, channel, book);
        } else if (holder instanceof SpecialColumnListHolder) {
            ((SpecialColumnListHolder) holder).bindModel(position, channel, book);
        } else if (holder instanceof BannerCourseItemHolder) {
            ((BannerCourseItemHolder) holder).bindModel(book, position, getItemCount());
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void refreshData(List<Book> seriesList, Channel channel) {
        this.channel = channel;
        data.clear();
        // A null list leaves the adapter empty instead of failing, and the redraw still happens.
        if (seriesList != null) {
            data.addAll(seriesList);
        }
        notifyDataSetChanged();
    }
}
