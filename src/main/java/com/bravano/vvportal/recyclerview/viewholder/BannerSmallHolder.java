/*
 * Passes every argument through to BannerNormalSmallCategoryHolder, fixing two boolean flags to
 * false.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;

import com.bravano.vvportal.dimension.ChannelDimension;
import com.bravano.vvportal.interfaces.CategoryClickListener;
import com.bravano.vvportal.interfaces.ChannelClickListener;
import com.bravano.vvportal.interfaces.ChannelPageChangeListener;
import com.bravano.vvportal.interfaces.StoreOpenMoreListener;

public class BannerSmallHolder extends BannerNormalSmallCategoryHolder {
    public BannerSmallHolder(View itemView, Activity activity, ChannelDimension channelDimension, ChannelPageChangeListener channelPageChangeListener, ChannelClickListener channelClickListener, CategoryClickListener categoryClickListener, StoreOpenMoreListener storeOpenMoreListener, int channelPageType, boolean isBannerSmall) {
        // The two fixed false values fill the superclass flags that sit just before
        // channelPageType; isBannerSmall is forwarded as given.
        super(itemView, activity, channelDimension, channelPageChangeListener, channelClickListener, categoryClickListener, storeOpenMoreListener, false, false, channelPageType, isBannerSmall);
    }
}
