/*
 * Caches the views of one growth-record list row. The constructor resolves the swipe layout, the
 * content group and the height, weight and head text views once, so the adapter only has to set
 * their text when binding.
 */
package com.bravano.vvportal.baby;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.bravano.vvportal.R;
import com.bravano.vvportal.helper.ViewHelper;
import com.bravano.vvportal.multimedia.video.SwipeMenuLayout;

public class BabyGrowthRecordHolder extends BaseViewHolder {
    public TextView tvHeight;
    public TextView tvWeight;
    public TextView tvHead;

    public SwipeMenuLayout swipeLayout;

    private View content;

    public BabyGrowthRecordHolder(View view) {
        super(view);
        getViews(view);
    }

    private void getViews(View root) {
        // The row layout must contain this id as a SwipeMenuLayout; otherwise the cast or the
        // following setLeftSwipe call fails.
        swipeLayout = (SwipeMenuLayout) root.findViewById(R.id.swipe_gr);


        swipeLayout.setLeftSwipe(true);

        content = root.findViewById(R.id.group_gr_holder_content);
        ViewHelper.setViewElevationBaby(content);

        tvHeight = root.findViewById(R.id.tv_gr_holder_height_data);
        tvWeight = root.findViewById(R.id.tv_gr_holder_weight_data);
        tvHead = root.findViewById(R.id.tv_gr_holder_head_data);
    }
}
