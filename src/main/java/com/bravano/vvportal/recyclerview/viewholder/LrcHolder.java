/*
 * Shows one subtitle line in a list and reports taps by list position. In non-static mode a line
 * whose enable flag is set is drawn blue and taps reach the listener; in static mode every line
 * uses the default color and taps are ignored.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.multimedia.subtitle.VVPLrcModel;
import com.bravano.vvportal.util.TextTool;

public class LrcHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final OnLrcClickListener listener;
    /**
     * Adapter position saved at bind time and passed back on tap.
     */
    private int position;
    private boolean isStatic;

    private TextView tvLrc;

    public LrcHolder(View itemView, OnLrcClickListener listener) {
        super(itemView);
        this.listener = listener;
        getViews(itemView);
    }

    private void getViews(View itemView) {
        tvLrc = itemView.findViewById(R.id.tv_lrc);
    }

    /**
     * isStatic is checked again in onClick because a listener attached during an earlier
     * non-static bind stays on the reused view.
     */
    public void bindModel(VVPLrcModel lrc, int position, boolean isStatic) {
        this.position = position;
        this.isStatic = isStatic;
        if (!isStatic) tvLrc.setOnClickListener(this);
        if (!isStatic) {
            if (lrc.enable) setTVColorSelected();
            else setTVColorDef();
        } else {
            setTVColorDef();
        }
        TextTool.setText(tvLrc, lrc.content);
    }

    public void setTVColorDef() {
        Resources res = VVPApplication.instance.getResources();
        tvLrc.setTextColor(res.getColor(R.color.lrc_def));
    }

    public void setTVColorSelected() {
        Resources res = VVPApplication.instance.getResources();
        tvLrc.setTextColor(res.getColor(R.color.blue));
    }

    @Override
    public void onClick(View v) {
        if (!isStatic) listener.onLrcClick(position);
    }

    public interface OnLrcClickListener {
        void onLrcClick(int position);
    }
}
