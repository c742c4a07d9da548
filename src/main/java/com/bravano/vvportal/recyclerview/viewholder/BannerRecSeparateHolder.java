/*
 * Fixes the separate flag to true, so the second and third tiles use right-side cover sizes and
 * the container takes the first tile's height.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;

import com.bravano.vvportal.dimension.ChannelDimension;
import com.bravano.vvportal.interfaces.ChannelClickListener;

public class BannerRecSeparateHolder extends BannerRecHolder {
    public BannerRecSeparateHolder(View view, ChannelDimension dimension, ChannelClickListener channelClickListener, int pageId) {
        super(view, dimension, channelClickListener, true, pageId);
    }
}
