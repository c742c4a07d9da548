/*
 * BannerRecHolder variant that fixes the fourth superclass argument to false and passes the view,
 * dimensions, click listener and pageId through unchanged.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;

import com.bravano.vvportal.dimension.ChannelDimension;
import com.bravano.vvportal.interfaces.ChannelClickListener;

public class BannerRecEqualHolder extends BannerRecHolder {

    public BannerRecEqualHolder(View view, ChannelDimension mDimension, ChannelClickListener channelClickListener, int pageId) {
        super(view, mDimension, channelClickListener, false, pageId);
    }
}
