/*
 * Single clickable cover image inside a normal or small banner page. The image size is fixed at
 * construction from isNormal, using normalW/normalH or smallW/smallH. bindModel stores the
 * channel, series and group and loads the cover URL. A click then either posts an
 * OpenMicroLibGroupDetailEvent on the default EventBus or calls channelClickSeries, using those
 * stored objects.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.R;
import com.bravano.vvportal.dimension.ChannelDimension;
import com.bravano.vvportal.dimension.DimensionTool;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.image.ImageUtil;
import com.bravano.vvportal.interfaces.ChannelClickListener;
import com.bravano.vvportal.microlib.bean.MicroLibGroup;
import com.bravano.vvportal.microlib.event.OpenMicroLibGroupDetailEvent;

import org.greenrobot.eventbus.EventBus;

public class BannerNormalSmallItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final boolean isNormal;
    private final ChannelClickListener channelClickListener;
    private NetworkImageView ivCover;
    private Channel channel;
    private Series series;
    private MicroLibGroup microLibGroup;
    private final ChannelDimension mDimension;
    private final boolean isPad;
    private final boolean isMicroLib;
    private final int pageId;

    public BannerNormalSmallItemHolder(View view, boolean isNormal, ChannelClickListener channelClickListener,
                                       ChannelDimension mDimension, int pageId, boolean isMicroLib) {

        super(view);
        this.isMicroLib = isMicroLib;
        this.pageId = pageId;
        this.mDimension = mDimension;
        this.isPad = DimensionTool.isPad();
        this.isNormal = isNormal;
        this.channelClickListener = channelClickListener;
        getViews(view);
        setViews();
    }

    private void getViews(View view) {
        ivCover = (NetworkImageView) view.findViewById(R.id.iv_normal_banner);
    }

    private void setViews() {
        // Only the cover image takes clicks, not the whole item view.
        ivCover.setOnClickListener(this);
        int w, h;
        if (isNormal) {
            w = mDimension.normalW;
            h = mDimension.normalH;
        } else {
            w = mDimension.smallW;
            h = mDimension.smallH;
        }

        // Size is set once here, because isNormal cannot change for this holder.
        ViewGroup.LayoutParams layoutParams = ivCover.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
    }

    public void bindModel(int currentPosition, Channel channel, Series series, String token, MicroLibGroup microLibGroup) {
        this.series = series;
        this.microLibGroup = microLibGroup;
        this.channel = channel;
        // The empty initial value is always replaced by one of the two branches below.
        String url = "";
        // In micro-lib mode microLibGroup must be non-null, and otherwise series must be, since
        // their fields are read without checks.
        if (isMicroLib) {
            url = ImageUtil.getMicroLibChannelCoverUrl(channel.microLibBookIdf, channel.companyIdentifier, token,
                    channel.identifier, microLibGroup.groupIdentify, false);
        } else {
            url = ImageUtil.getChannelCoverUrl(channel.companyIdentifier, channel.identifier, series.identifier, token);
        }
        ImageUtil.setImageUrl(ivCover, url);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the objects stored by the last bindModel.
        if (isMicroLib) {
            EventBus.getDefault().post(new OpenMicroLibGroupDetailEvent(microLibGroup));
        } else {
            channelClickListener.channelClickSeries(channel, series, false, pageId);
        }
    }
}
