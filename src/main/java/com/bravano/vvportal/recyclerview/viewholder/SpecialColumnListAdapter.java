/*
 * Lists the lessons of one book, binding each row with the shared book and its own lesson.
 * refreshData replaces both the book and the lessons and then redraws the whole list.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.multimedia.course.Lesson;

import java.util.ArrayList;
import java.util.List;

public class SpecialColumnListAdapter extends RecyclerView.Adapter<SpecialColumnListItemHolder> {
    private final LayoutInflater inflater;

    private List<Lesson> data;
    private Book book;

    public SpecialColumnListAdapter(Context context) {
        inflater = LayoutInflater.from(context);

        data = new ArrayList<>();
    }

    @Override
    public SpecialColumnListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false so that RecyclerView attaches the row itself.
        View v = inflater.inflate(R.layout.holder_banner_special_list_item, parent, false);

        return new SpecialColumnListItemHolder(v);
    }

    @Override
    public void onBindViewHolder(SpecialColumnListItemHolder holder, int position) {
        Lesson lesson = data.get(position);

        holder.bindModel(book, lesson);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Copies the given lessons into the adapter's own list, so later changes to the caller's list
     * do not reach it. Null or empty input leaves the list empty, and getItemCount returns 0.
     */
    public void refreshData(Book book, List<Lesson> data) {
        this.book = book;

        this.data.clear();

        if (data != null && !data.isEmpty()) {
            this.data.addAll(data);
        }

        notifyDataSetChanged();
    }
}
