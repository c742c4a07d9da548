/*
 * Uses the shared banner pager holder in image-grid mode at big size, so its span count comes from
 * bigImgSpanCount and no list padding or margin is applied.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;

import com.bravano.vvportal.dimension.ChannelDimension;
import com.bravano.vvportal.interfaces.ChannelClickListener;
import com.bravano.vvportal.interfaces.ChannelPageChangeListener;

public class BannerImgBigHolder extends BannerGridPagerHolder {
    public BannerImgBigHolder(View itemView, Activity activity, ChannelDimension dimension, ChannelPageChangeListener pageChangeListener, ChannelClickListener clickListener) {
        super(itemView, activity, false, true, dimension, pageChangeListener, clickListener);
    }
}
