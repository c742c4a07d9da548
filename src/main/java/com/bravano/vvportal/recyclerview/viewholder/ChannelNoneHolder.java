/*
 * Placeholder holder that only wraps its item view; binding changes nothing.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ChannelNoneHolder extends RecyclerView.ViewHolder {
    public ChannelNoneHolder(View itemView) {
        super(itemView);
    }

    public void bindModel() {
    }
}
