/*
 * Lists a fixed array of strings, with one ProvinceHolder per entry and every row sharing the
 * given click listener. The isBlood flag is passed unchanged into each bind, so the holder decides
 * how to format the text.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.recyclerview.viewholder.ProvinceHolder;

public class ProvinceItemAdapter extends RecyclerView.Adapter<ProvinceHolder> {
    private final LayoutInflater inflater;
    private final String[] data;
    private final ProvinceHolder.OnProvinceItemClickListener listener;
    // 血型列表显示为“X型”
    private final boolean isBlood;

    public ProvinceItemAdapter(Context context, String[] data, ProvinceHolder.OnProvinceItemClickListener listener, boolean isBlood) {
        this.inflater = LayoutInflater.from(context);
        // A null array becomes an empty one, so getItemCount returns 0 instead of failing.
        this.data = data == null ? new String[0] : data;
        this.listener = listener;
        this.isBlood = isBlood;
    }

    @Override
    public ProvinceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.holder_province, parent, false);
        return new ProvinceHolder(v, listener);
    }

    @Override
    public void onBindViewHolder(ProvinceHolder holder, int position) {
        // No bounds check is needed, because RecyclerView only binds positions below getItemCount,
        // which is the array length.
        holder.bindModel(data[position], isBlood);
    }

    @Override
    public int getItemCount() {
        return data.length;
    }
}
