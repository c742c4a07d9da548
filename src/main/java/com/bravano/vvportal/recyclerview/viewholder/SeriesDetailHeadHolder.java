/*
 * Fills the header of a series detail page: a cover banner, the intro and a price block. The
 * constructor sizes the banner once from the global margin. bindModel then sets the intro, starts
 * an asynchronous cover download and decides from the series type and sell status whether prices
 * are shown or blocks are hidden. In landscape, the download also yields a blurred copy that is
 * shown behind a mask in the banner.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.dimension.DimensionTool;
import com.bravano.vvportal.entity.SeriesDetail;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.image.ImageDownloadBlurUtil;
import com.bravano.vvportal.image.ImageUtil;
import com.bravano.vvportal.util.DigestUtil;
import com.bravano.vvportal.util.TextTool;

public class SeriesDetailHeadHolder extends RecyclerView.ViewHolder {
    public static final int FREE_TYPE_READ = 0;
    public static final int FREE_TYPE_BUY = 2;

    private View rlCover;
    private TextView tvIntro;

    private View rlPrice;
    private TextView tvOriPrice;
    private TextView tvCurPrice;
    private ImageView ivCover;
    private ImageView ivBlur;
    private View mask;

    private SeriesDetail seriesDetail;

    public SeriesDetailHeadHolder(View itemView) {
        super(itemView);

        getViews(itemView);
        setListeners();
        setViews();
    }

    /**
     * The banner height comes from UIHelper.setBigBannerHeight with the global_margin_h pixel size
     * and is truncated to int, so 412.8 becomes 412.
     */
    private void setViews() {
        Resources rs = VVPApplication.instance.getResources();
        int oft = rs.getDimensionPixelSize(R.dimen.global_margin_h);
        float h = UIHelper.setBigBannerHeight(false, oft);
        rlCover.getLayoutParams().height = (int) h;
    }

    private void getViews(View itemView) {
        rlCover = itemView.findViewById(R.id.rl_series_detail_series_cover);

        tvIntro = itemView.findViewById(R.id.series_detail_series_intro);

        rlPrice = itemView.findViewById(R.id.rl_series_detail_price);
        tvOriPrice = itemView.findViewById(R.id.tv_series_ori_price);
        tvCurPrice = itemView.findViewById(R.id.tv_series_cur_price);

        // The cover, mask and blur views are looked up inside the cover container, not in the
        // whole item.
        ivCover = rlCover.findViewById(R.id.iv_big_banner);
        mask = rlCover.findViewById(R.id.mask_big_banner);
        ivBlur = rlCover.findViewById(R.id.iv_big_banner_blur);
    }

    public void bindModel(SeriesDetail seriesDetail) {
        this.seriesDetail = seriesDetail;
        Resources rs = VVPApplication.instance.getResources();

        TextTool.setText(tvIntro, this.seriesDetail.intro);

        setCover();

        setViewVisible(rs);
    }

    private void setCover() {
        // An empty URL starts no download and leaves the cover image as it was.
        String coverUrl = ImageUtil.getSeriesCoverUrl(seriesDetail.series.companyIdentifier, seriesDetail.series.identifier, seriesDetail.series.cover);

        if (TextUtils.isEmpty(coverUrl)) {
            return;
        }

        findImage(coverUrl, ivCover, ivBlur, mask);
    }

    private void findImage(String url, final ImageView iv, final ImageView ivBlur, final View mask) {
        // Blur is used only in landscape and only when both the blur view and the mask exist.
        // Otherwise their visibility is not changed here. The download is keyed by the MD5 of the
        // URL, so the same URL always gives the same key.
        boolean needBlur = DimensionTool.isLandscape() && ivBlur != null && mask != null;

        // Mask and blur view are made visible before the download starts, so a blurred bitmap
        // arriving later lands in a visible view.
        if (needBlur) {
            mask.setVisibility(View.VISIBLE);
            ivBlur.setVisibility(View.VISIBLE);
        }

        // blur radius 30, scale 4
        ImageDownloadBlurUtil.doWorkFlow(url, DigestUtil.md5(url), needBlur,
                null, 30, 4,
                null, new ImageDownloadBlurUtil.Callback() {

                    @Override
                    public void findImage(Bitmap bitmap) {
                        if (iv != null) {
                            iv.setImageBitmap(bitmap);
                        }
                    }

                    // Each callback null-checks its own view. A failed load falls back to the
                    // bg_series_def colour, in the main view or the blur view that failed.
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

    private void setViewVisible(Resources rs) {
        // Prices show only for a sell-type series whose sell status passes isSellSeriesUse. Every
        // other combination goes to setNoSellType.
        if (ItemTypeHelper.isSellSeriesType(seriesDetail.series.type)) {
            if (ItemTypeHelper.isSellSeriesUse(seriesDetail.series.sellStatus)) {
                setPrice(rs);
            } else {
                setNoSellType();
            }
        } else {
            setNoSellType();
        }
    }

    /**
     * Fills the original price, compared against the current price, and then the current price.
     * rlPrice visibility is not changed here.
     */
    private void setPrice(Resources rs) {
        TextTool.setOriPriceRmbWithCurCompare(rs, tvOriPrice, seriesDetail.series.oriPrice, seriesDetail.series.curPrice);

        TextTool.setCurPriceRmb(rs, tvCurPrice, seriesDetail.series.curPrice);
    }

    private void setNoSellType() {
        // The price block is hidden in both branches; the intro is hidden as well when it is
        // empty.
        if (TextUtils.isEmpty(seriesDetail.intro)) {
            tvIntro.setVisibility(View.GONE);
            rlPrice.setVisibility(View.GONE);
        } else {
            rlPrice.setVisibility(View.GONE);
        }
    }

    private void setListeners() {

    }

    public interface OnSeriesDetailBtnClickListener {
        void onFreeClick(View v, SeriesDetail seriesDetail, int pos);

        void onAddColClick(View v);
    }
}
