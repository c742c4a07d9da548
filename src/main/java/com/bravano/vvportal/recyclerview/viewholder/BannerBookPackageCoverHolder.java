/*
 * Shows a package's cover image and action button for a channel. The constructor fixes the cover's
 * size and makes this holder the click listener for both views. bindModel loads the cover for the
 * channel's first series and stores the button's action type. Clicks are routed by view id: the
 * cover always goes to packageCoverClickListener, while the button's effect depends on the stored
 * action type.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.R;
import com.bravano.vvportal.dimension.ChannelDimension;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.image.ImageUtil;
import com.bravano.vvportal.interfaces.ChannelClickListener;

public class BannerBookPackageCoverHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private int ivRealHeight;
    private NetworkImageView ivCover;
    private ImageView btnAction;
    private Series series;
    private int btnActionType;
    private int ivRealWidth;

    private final ChannelClickListener channelClickListener;
    private PackageCoverClickListener packageCoverClickListener;

    /**
     * The owner implements this callback, which runs both for a cover tap and for a button tap
     * with action type 0.
     */
    public interface PackageCoverClickListener {
        void packageCoverClick();
    }

    public BannerBookPackageCoverHolder(View view, ChannelClickListener channelClickListener, ChannelDimension ChannelDimension, PackageCoverClickListener packageCoverClickListener) {
        super(view);
        this.channelClickListener = channelClickListener;
        this.packageCoverClickListener = packageCoverClickListener;
        ivRealHeight = ChannelDimension.bigCoverIVRealHeight;
        ivRealWidth = ChannelDimension.bigCoverIVRealWidth;
        // 默认为开通
        btnActionType = 2;
        getViews(view);
        setViews();
    }

    private void getViews(View view) {
        ivCover = view.findViewById(R.id.iv_book_package_cover);
        btnAction = view.findViewById(R.id.btn_book_package_action);
    }

    private void setViews() {
        btnAction.setOnClickListener(this);
        ivCover.setOnClickListener(this);
        // The cover's width and height are set once, from ChannelDimension, by editing its
        // existing layout params.
        ViewGroup.LayoutParams layoutParams = ivCover.getLayoutParams();
        layoutParams.height = ivRealHeight;
        layoutParams.width = ivRealWidth;
    }

    public void bindModel(Channel channel) {
        if (channel.seriesList.isEmpty()) {
            return;
        }
        series = channel.seriesList.get(0);
        String coverImg = channel.seriesChannelCovers.get(0);
        // An empty book list returns before any image loads, so a recycled holder keeps its
        // previous cover and action type.
        if (series.bookList.isEmpty()) {
            return;
        }
        // The image URL is built from the company, channel and series identifiers together with
        // the first cover entry.
        String coverUrl = ImageUtil.getChannelCoverUrl(channel.companyIdentifier, channel.identifier, series.identifier, coverImg);
        ImageUtil.setImageUrl(ivCover, coverUrl);
        btnActionType = UIHelper.setPackageBtnAction(series, btnAction);
    }

    @Override
    public void onClick(View v) {
        // A single listener serves both views, so the view id decides which path runs.
        switch (v.getId()) {
            case R.id.btn_book_package_action:
                clickActionBtn();
                break;
            case R.id.iv_book_package_cover:
                clickCover();
                break;
            default:
                break;
        }
    }

    private void clickActionBtn() {
        // Type 0 acts like a cover tap, 1 opens login and 2 starts payment with an empty second
        // argument; any other value does nothing.
        switch (btnActionType) {
            case 0:
                clickCover();
                break;
            case 1:
                //进入登录界面
                channelClickListener.channelClickToLogin();
                break;
            case 2:
                //跳转开通流程
                channelClickListener.channelClickToPay(series,"");
                break;
            default:
                break;

        }
    }

    private void clickCover() {
        packageCoverClickListener.packageCoverClick();
    }

}
