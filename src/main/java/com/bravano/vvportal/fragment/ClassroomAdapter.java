/*
 * Fills a RecyclerView with one holder_classroom row per ClassroomData item, each filled in by
 * ClassroomHolder.bindData.
 */
package com.bravano.vvportal.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.entity.ClassroomData;

import java.util.List;

public class ClassroomAdapter extends RecyclerView.Adapter<ClassroomHolder> {
    /**
     * Kept by reference, so the item count follows the list's size at the time it is asked for.
     */
    private final List<ClassroomData> data;
    private final LayoutInflater inflater;

    public ClassroomAdapter(List<ClassroomData> data) {
        this.data = data;
        // Rows are inflated with the application context rather than the parent view's context.
        inflater = LayoutInflater.from(VVPApplication.instance);
    }

    @Override
    public ClassroomHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.holder_classroom, parent, false);
        return new ClassroomHolder(view);
    }

    @Override
    public void onBindViewHolder(ClassroomHolder holder, int position) {
        holder.bindData(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
