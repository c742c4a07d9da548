// 代替 BaseRecyclerViewAdapterHelper 的 com.chad.library.adapter.base.BaseViewHolder：RecyclerView 的 ViewHolder 基类。
package com.chad.library.adapter.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View view) {
        super(view);
    }
}
