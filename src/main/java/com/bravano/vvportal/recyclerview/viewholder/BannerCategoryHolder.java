/*
 * Makes a BannerNormalSmallCategoryHolder preset for this row, forwarding its own view, activity,
 * dimension, listeners and channelId. The three flags are fixed at false, true and false, so they
 * are the same for every BannerCategoryHolder.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;

import com.bravano.vvportal.dimension.ChannelDimension;
import com.bravano.vvportal.interfaces.CategoryClickListener;
import com.bravano.vvportal.interfaces.ChannelClickListener;
import com.bravano.vvportal.interfaces.ChannelPageChangeListener;
import com.bravano.vvportal.interfaces.StoreOpenMoreListener;

public class BannerCategoryHolder extends BannerNormalSmallCategoryHolder {

    public BannerCategoryHolder(View view, Activity activity,
                                ChannelDimension cd, ChannelPageChangeListener cpl,
                                ChannelClickListener ccl, CategoryClickListener catCl,
                                StoreOpenMoreListener sl,
                                int channelId) {
        super(view, activity, cd, cpl, ccl, catCl, sl, false, true, channelId, false);
    }
}
