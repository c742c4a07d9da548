/*
 * Makes a BannerBigHolder fixed to the waist style. It passes true for isWaist, so binding uses
 * the waist heights, while the other arguments go through unchanged.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.content.Context;
import android.view.View;

import com.bravano.vvportal.dimension.ChannelDimension;
import com.bravano.vvportal.interfaces.ChannelClickListener;
import com.bravano.vvportal.interfaces.ChannelPageChangeListener;

public class BannerBigWaistHolder extends BannerBigHolder {
    public BannerBigWaistHolder(View view, Context context, ChannelDimension ChannelDimension, ChannelPageChangeListener channelPageChangeListener, ChannelClickListener channelClickListener, int channelId, boolean isMicroPage) {
        super(view,context,ChannelDimension,channelPageChangeListener,channelClickListener,true,channelId, isMicroPage);
    }
}
