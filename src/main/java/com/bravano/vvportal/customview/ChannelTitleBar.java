/*
 * A horizontal title bar built from an inflated layout holding a title, a subtitle and a "more"
 * view. setChannelTitle sets the texts and visibility, and clicks on "more" are forwarded to the
 * listener. "More" starts hidden until setChannelTitle is called with move set to true.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravano.vvportal.R;

/**
 * 频道标题栏：主标题、副标题、更多
 */
public class ChannelTitleBar extends LinearLayout implements View.OnClickListener {

    /**
     * Receives taps on the "more" view.
     */
    public interface ChannelTitleMoreClickListener {
        void onChannelMoreClick();
    }

    private final TextView tvTitle;
    private final TextView tvSubTitle;
    private final TextView btnMore;
    private ChannelTitleMoreClickListener moreClickListener;

    public ChannelTitleBar(Context context) {
        this(context, null);
    }

    public ChannelTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Inflating with attachToRoot true adds the children straight into this LinearLayout, so
        // the findViewById calls below must come after it.
        LayoutInflater.from(context).inflate(R.layout.views_channel_title_bar, this, true);
        tvTitle = findViewById(R.id.views_ctb_title);
        tvSubTitle = findViewById(R.id.views_ctb_sub_title);
        btnMore = findViewById(R.id.views_ctb_more);
        btnMore.setOnClickListener(this);
        btnMore.setVisibility(View.GONE);
    }

    public void setChannelTitleMoreClickListener(ChannelTitleMoreClickListener listener) {
        this.moreClickListener = listener;
    }

    /**
     * @param title    主标题，null不显示
     * @param subTitle 副标题，null不显示
     * @param move     是否显示"更多"
     */
    public void setChannelTitle(String title, String subTitle, boolean move) {
        // Only null hides the title; an empty string keeps an empty visible view.
        if (title == null) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
        // A null subtitle is cleared and made INVISIBLE rather than GONE, so it keeps its space
        // and the "more" view does not shift.
        if (subTitle == null) {
            tvSubTitle.setText(null);
            tvSubTitle.setVisibility(View.INVISIBLE);
        } else {
            tvSubTitle.setVisibility(View.VISIBLE);
            tvSubTitle.setText(subTitle);
        }
        // The move flag alone decides whether "more" is shown.
        btnMore.setVisibility(move ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while no listener is set.
        if (moreClickListener != null) {
            moreClickListener.onChannelMoreClick();
        }
    }
}
