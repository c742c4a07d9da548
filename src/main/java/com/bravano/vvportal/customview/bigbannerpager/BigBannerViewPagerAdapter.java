/*
 * A pager adapter for a banner of channel covers that loops by reporting FAKE_SIZE pages and
 * mapping each one to a real index with a modulo. Pages exist only after refreshData fills the
 * group list (micro-library mode) or the series list from a Channel, together with the cover list,
 * and resets REAL_SIZE and HALF_SIZE. instantiateItem inflates a waist or big-banner layout, tags
 * the image with its item and loads the cover through ImageDownloadBlurUtil, adding a blurred copy
 * in landscape. A click opens a group through EventBus or passes the series to the
 * ChannelClickListener.
 */
package com.bravano.vvportal.customview.bigbannerpager;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bravano.vvportal.R;
import com.bravano.vvportal.dimension.DimensionTool;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.image.ImageDownloadBlurUtil;
import com.bravano.vvportal.image.ImageUtil;
import com.bravano.vvportal.interfaces.ChannelClickListener;
import com.bravano.vvportal.microlib.bean.MicroLibGroup;
import com.bravano.vvportal.microlib.event.OpenMicroLibGroupDetailEvent;
import com.bravano.vvportal.util.DigestUtil;
import com.bravano.vvportal.util.UITool;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class BigBannerViewPagerAdapter extends PagerAdapter implements View.OnClickListener {

    private ChannelClickListener channelClickListener;
    private ArrayList<Series> seriesList;
    private ArrayList<MicroLibGroup> groupList;
    private final ArrayList<String> channelCoverList;
    private String channelIdentifier;
    private final LayoutInflater layoutInflater;
    private Channel channel;
    private int pageId;

    private final boolean isWaist;
    private final boolean isMicroLib;

    /**
     * This page count is reported for two or more items, so the user can swipe a long way in both
     * directions, and getRealPosition maps each page back to an item.
     */
    public static final int FAKE_SIZE = 1000;
    /**
     * Set by setHalfSize to the middle of the fake range, 500, when there is any item, and to 0
     * otherwise.
     */
    public int HALF_SIZE;
    private int REAL_SIZE;

    /**
     * Collects the image-loading work so that releaseData can clear whatever is still pending.
     */
    private final CompositeDisposable cd;


    public BigBannerViewPagerAdapter(Context context, ChannelClickListener channelClickListener, boolean isWaist, int pageId, boolean isMicroLib) {
        this.pageId = pageId;
        this.seriesList = new ArrayList<>();
        this.groupList = new ArrayList<>();
        this.channelCoverList = new ArrayList<>();
        this.layoutInflater = LayoutInflater.from(context);
        this.channelClickListener = channelClickListener;
        // Both lists are still empty here, so REAL_SIZE is 0 until refreshData runs.
        REAL_SIZE = isMicroLib ? groupList.size() : seriesList.size();
        this.isWaist = isWaist;
        this.isMicroLib = isMicroLib;
        this.cd = new CompositeDisposable();
        setHalfSize();
    }

    public void releaseData() {
        cd.clear();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Example: with 3 items, fake position 500 maps to 500 % 3 = 2.
        position = getRealPosition(position);
        Series series = null;
        MicroLibGroup group = null;
        // The cover is read at the same real index as the item, so covers line up with items by
        // position.
        String cover = channelCoverList.get(position);

        int layout = isWaist ? R.layout.layout_waist : R.layout.layout_big_banner;
        View view = layoutInflater.inflate(layout, container, false);

        if(isMicroLib){
            group = groupList.get(position);
        }else{
            series = seriesList.get(position);
        }
        getAndSetViews(view, series, cover, group);
        container.addView(view);
        return view;
    }

    private void getAndSetViews(View view, Series series, String cover, MicroLibGroup group) {
        ImageView iv = (ImageView) view.findViewById(R.id.iv_big_banner);
        View mask = view.findViewById(R.id.mask_big_banner);
        ImageView ivBlur = (ImageView) view.findViewById(R.id.iv_big_banner_blur);
        String coverUrl;
        if(isMicroLib){
            coverUrl = ImageUtil.getMicroLibChannelCoverUrl(channel.microLibBookIdf, channel.companyIdentifier, cover, channel.identifier, group.groupIdentify, false);
            iv.setTag(R.id.book_set_goods_obj, group);
        }else{
            coverUrl = ImageUtil.getChannelCoverUrl(channel.companyIdentifier, channelIdentifier, series.identifier, cover);
            iv.setTag(R.id.book_set_goods_obj, series);
        }
        iv.setOnClickListener(this);

        // For an empty URL no load starts, and the image stays as inflated.
        if (!coverUrl.isEmpty()) {
            findImage(coverUrl, iv, ivBlur, mask);
        }
    }

    private void findImage(final String url, final ImageView iv, final ImageView ivBlur, View mask) {
        // The blurred copy is made only in landscape, and only when the layout contains both the
        // blur view and the mask.
        boolean isBlur = DimensionTool.isLandscape() && ivBlur != null && mask != null;

        if (isBlur) {
            mask.setVisibility(View.VISIBLE);
            ivBlur.setVisibility(View.VISIBLE);
        }

        // If a load fails, the image or blur view falls back to the default series background
        // colour.
        ImageDownloadBlurUtil.doWorkFlow(url, DigestUtil.md5(url), isBlur, null, 30, 4, cd, new ImageDownloadBlurUtil.Callback() {
            @Override
            public void findImage(Bitmap bitmap) {
                if (iv != null) {
                    iv.setImageBitmap(bitmap);
                }
            }

            @Override
            public void findImageError() {
                if (iv != null) {
                    iv.setImageResource(R.color.bg_series_def);
                }
            }

            @Override
            public void findBlurImage(Bitmap bitmap) {
                if (ivBlur != null) {
                    ivBlur.setImageBitmap(bitmap);
                }
            }

            @Override
            public void findBlurError() {
                if (ivBlur != null) {
                    ivBlur.setImageResource(R.color.bg_series_def);
                }
            }
        });
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        int size = isMicroLib ? groupList.size() : seriesList.size();
        // Zero or one item is shown without looping. Example: 1 item gives 1 page, while 5 items
        // give 1000 pages.
        return size == 0 || size == 1 ? size : FAKE_SIZE;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager rebuild its pages after notifyDataSetChanged, so refreshed
        // data replaces the existing views.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    private void setHalfSize() {
        if (REAL_SIZE == 0) {
            HALF_SIZE = 0;
        } else {
            HALF_SIZE = FAKE_SIZE / 2;
        }
    }

    public int getRealCount() {
        if(isMicroLib){
            return groupList.size();
        }else{
            return seriesList.size();
        }
    }

    public int getRealPosition(int position) {
        // With zero or one item, every position maps to 0, which also avoids a modulo by zero.
        return REAL_SIZE == 0 || REAL_SIZE == 1 ? 0 : position % REAL_SIZE;
    }

    public void refreshData(Channel channel, boolean isMicroLib) {
        this.channel = channel;
        seriesList.clear();
        groupList.clear();
        channelCoverList.clear();

        channelIdentifier = channel.identifier;
        // The groups are used only when this call is in micro-library mode and the channel has
        // some; otherwise the series are used if the channel has any.
        if(isMicroLib && channel.groupList != null && !channel.groupList.isEmpty()){
            groupList.addAll(channel.groupList);
            REAL_SIZE = channel.groupList.size();
        }else if (channel.seriesList != null && !channel.seriesList.isEmpty()) {
            seriesList.addAll(channel.seriesList);
            REAL_SIZE = channel.seriesList.size();
        }
        // The covers come from seriesChannelCovers in both modes.
        channelCoverList.addAll(channel.seriesChannelCovers);
        setHalfSize();

        notifyDataSetChanged();
    }

    @Override
    public void onClick(final View v) {
        // A tap is ignored whenever UITool.quickClick() returns true.
        if (UITool.quickClick()) {
            return;
        }
        btnActionClick(v);
    }

    private void btnActionClick(View v){
        if(isMicroLib){
            // In this mode the tag set in getAndSetViews holds a MicroLibGroup, and otherwise a
            // Series, which matches each cast.
            MicroLibGroup group = (MicroLibGroup) v.getTag(R.id.book_set_goods_obj);
            OpenMicroLibGroupDetailEvent event = new OpenMicroLibGroupDetailEvent(group);
            EventBus.getDefault().post(event);
        }else{
            Series series = (Series) v.getTag(R.id.book_set_goods_obj);
            if (series != null) {
                // The click passes on the current channel and the pageId given to the constructor.
                channelClickListener.channelClickSeries(channel, series, false, pageId);
            }
        }
    }
}
