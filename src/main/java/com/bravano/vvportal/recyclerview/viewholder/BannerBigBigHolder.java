/*
 * Makes a BannerBigHolder fixed to the non-waist style. It passes false for isWaist, so binding
 * uses the big-banner heights and margins, while every other argument goes through unchanged.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.content.Context;
import android.view.View;

import com.bravano.vvportal.dimension.ChannelDimension;
import com.bravano.vvportal.interfaces.ChannelClickListener;
import com.bravano.vvportal.interfaces.ChannelPageChangeListener;

public class BannerBigBigHolder extends BannerBigHolder {

    public BannerBigBigHolder(View view, Context context, ChannelDimension channelDimension,
                              ChannelPageChangeListener channelPageChangeListener, ChannelClickListener channelClickListener, int channelId, boolean isMicroPage) {
        super(view, context, channelDimension, channelPageChangeListener, channelClickListener, false, channelId, isMicroPage);
    }
}
