/*
 * One cover tile with a caption inside a micro banner page. bindModel sizes the image as a square
 * from the channel's showStyle, builds the cover URL and caption from either a MicroLibGroup or a
 * Series, and stores those objects. A later click uses the stored objects: micro-lib tiles post an
 * OpenMicroLibGroupDetailEvent on the default EventBus, other tiles call channelClickSeries with
 * the stored channel, series and pageId.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.R;
import com.bravano.vvportal.dimension.ChannelDimension;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.image.ImageUtil;
import com.bravano.vvportal.interfaces.ChannelClickListener;
import com.bravano.vvportal.microlib.bean.MicroLibGroup;
import com.bravano.vvportal.microlib.event.OpenMicroLibGroupDetailEvent;
import com.bravano.vvportal.util.TextTool;

import org.greenrobot.eventbus.EventBus;

public class BannerMicroItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final ChannelClickListener channelClickListener;
    private Channel channel;
    private Series series;
    private NetworkImageView ivCover;
    private TextView tv;
    /**
     * -1 means no size applied yet; bindModel changes the layout params only when this differs
     * from the channel's style.
     */
    private int showStyle = -1;
    private final boolean isMicroLib;
    private MicroLibGroup microLibGroup;
    private int pageId;

    public BannerMicroItemHolder(View view, ChannelClickListener channelClickListener, int pageId, boolean isMicroLib) {
        super(view);
        this.isMicroLib = isMicroLib;
        this.pageId = pageId;
        this.channelClickListener = channelClickListener;
        getSetViews(view);
    }

    private void getSetViews(View view) {
        ivCover = (NetworkImageView) view.findViewById(R.id.iv_micro_item);
        tv = (TextView) view.findViewById(R.id.tv_micro_item);
        // The whole item view takes the click, not just the image.
        view.setOnClickListener(this);
    }


    public void bindModel(int position, Channel channel, Series series, String token, ChannelDimension mDimension, MicroLibGroup microLibGroup) {
        this.channel = channel;
        this.series = series;
        this.microLibGroup = microLibGroup;

        // The image is resized only on the first bind or when a reused holder gets a channel of
        // another style; for example, going from style 1 to 2 swaps ivMicroSizeSmall5 for
        // ivMicroSizeBig4.
        if (showStyle == -1 || showStyle != channel.showStyle) {
            showStyle = channel.showStyle;

            int size;
            switch (channel.showStyle) {
                case 1:
                default:
                    size = mDimension.ivMicroSizeSmall5;
                    break;

                case 2:
                    size = mDimension.ivMicroSizeBig4;
                    break;

                case 3:
                    size = mDimension.ivMicroSizeBig5;
                    break;
            }

            // Width and height get the same value, so the cover is always square.
            ViewGroup.LayoutParams layoutParams = ivCover.getLayoutParams();
            layoutParams.width = size;
            layoutParams.height = size;
        }
        String url;
        // In micro-lib mode microLibGroup must be non-null, and otherwise series must be, since
        // their fields are read without checks.
        if (isMicroLib) {
            url = ImageUtil.getMicroLibChannelCoverUrl(channel.microLibBookIdf, channel.companyIdentifier, token,
                    channel.identifier, microLibGroup.groupIdentify, false);
            TextTool.setText(tv, microLibGroup.groupName);
        } else {
            url = ImageUtil.getChannelCoverUrl(channel.companyIdentifier, channel.identifier, series.identifier, token);
            TextTool.setText(tv, series.name);
        }
        ImageUtil.setImageUrl(ivCover, url);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the objects stored by the last bindModel, so a click before any bind has
        // nothing set.
        if (isMicroLib) {
            EventBus.getDefault().post(new OpenMicroLibGroupDetailEvent(microLibGroup));
        } else {
            channelClickListener.channelClickSeries(channel, series, false, pageId);
        }
    }
}
