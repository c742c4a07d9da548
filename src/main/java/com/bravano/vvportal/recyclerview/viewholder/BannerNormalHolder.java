/*
 * Fixed "normal" variant of BannerNormalSmallCategoryHolder that receives an Activity and passes
 * it on as the Context. With isNormal true and isCategory false, the base class uses
 * normalSpanCount, normalDividerReverse and the larger bottom, indicator and padding sizes, and it
 * draws its data from seriesList or groupList, never categoryList.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;

import com.bravano.vvportal.dimension.ChannelDimension;
import com.bravano.vvportal.interfaces.CategoryClickListener;
import com.bravano.vvportal.interfaces.ChannelClickListener;
import com.bravano.vvportal.interfaces.ChannelPageChangeListener;
import com.bravano.vvportal.interfaces.StoreOpenMoreListener;

public class BannerNormalHolder extends BannerNormalSmallCategoryHolder {

    public BannerNormalHolder(View view, Activity activity, ChannelDimension mDimension, ChannelPageChangeListener pageSelectedListener,
                              ChannelClickListener channelClickListener, CategoryClickListener categoryClickListener,
                              StoreOpenMoreListener openMoreListener, int pageId, boolean isMicroLib) {
        // The two literal booleans are isNormal and isCategory, in that order.
        super(view,
                activity,
                mDimension,
                pageSelectedListener,
                channelClickListener,
                categoryClickListener,
                openMoreListener,
                true,
                false,
                pageId,
                isMicroLib
        );
    }
}
