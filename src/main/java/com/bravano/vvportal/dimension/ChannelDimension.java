/*
 * Computes, once per construction, the pixel sizes, span counts and gaps used to lay out channel
 * banners (micro icons, book covers, sliders, lists, recommendation covers, banner heights and
 * single or package big covers). It reads them from dimension resources and the current screen
 * metrics. The constructor first takes screen width, heights, pad and landscape flags from
 * DimensionTool and reads the shared shadow and margin sizes, then runs the size helpers in a
 * fixed order. setSpanCount has to run before bannerListSize, bannerNormalSmallSize and
 * packageSize, because they divide by the counts it sets. Results stay in fields that callers read
 * after construction.
 */
package com.bravano.vvportal.dimension;

import android.content.res.Resources;
import android.util.TypedValue;

import com.bravano.vvportal.R;
import com.bravano.vvportal.helper.AppTypeHelper;
import com.bravano.vvportal.helper.UIHelper;

import java.io.Serializable;

/**
 * Every instance field is a primitive int, float or boolean, so a serialized copy carries the
 * computed layout as it was for the screen at construction time.
 */
public class ChannelDimension implements Serializable {
    public final int botSize;

    public final int botSizeSmall;

    public final int indicatorMarginT;

    public final int indicatorSmallMarginT;

    /**
     * 阴影上下间距PX
     */
    public final int shadowV;

    /**
     * 阴影左右间距PX
     */
    public final int shadowH;

    public final int globalMarginH;

    public final int globalMarginHSubtractShadow;

    public final int globalMarginVSubtractShadow;

    /**
     * 当前设备屏幕宽度PX
     */
    private final int deviceWidthPX;
    /**
     * 当前设备屏幕高度PX
     */
    private int deviceHeightPX;

    /**
     * Screen height minus the status bar height; this is the vertical space the single and package
     * cover heights are fitted into.
     */
    private int heightPxSubStatusBar;

    /**
     * 当前设备是否是平板
     */
    private boolean isPad;

    /**
     * 当前设备是否横屏
     */
    private final boolean isLand;

    //----------------------------------微刊、活动刊物 4图、5图----------------------------------


    /**
     * 大图、课程、活动刊物 4图样式 icon大小
     */
    public int ivMicroSizeBig4;

    /**
     * 大图、课程、活动刊物 5图样式 icon大小
     */
    public int ivMicroSizeBig5;

    /**
     * 小图、课程、活动刊物 5图样式 icon大小
     */
    public int ivMicroSizeSmall5;

    /**
     * Gap in pixels between adjacent micro icons in the small five-icon row, computed in
     * bannerMicro from the screen width.
     */
    public int dividerMicroSmall5;

    public int dividerMicroBig4;

    public int dividerMicroBig5;

    //---------------------------------微刊、活动刊物 4图、5图------------------------------------

    //---------------------------------书籍封面----------------------------------

    public int bigImgRLH;
    /**
     * RL fields come from the *_shadow resources and include the card shadow; the plain H and W
     * fields are the image size alone.
     */
    public int bigImgRLW;
    public int bigImgH;
    public int bigImgW;
    public int smallImgRLH;
    public int smallImgRLW;
    public int smallImgH;
    public int smallImgW;

    /**
     * Filled from the *_media_phone resources on pads as well as phones.
     */
    public int bigImgIntroMargin;
    public int bigImgNameMargin;
    public int bigImgTextMarginB;
    public int smallImgIntroMargin;
    public int smallImgNameMargin;
    public int smallImgTextMarginB;

    //---------------------------------书籍封面----------------------------------

    //---------------------------------slider----------------------------------

    public int sliderRLH;
    /**
     * Like the book cover fields, RL sizes include shadow, while sliderW and sliderH are the bare
     * image size.
     */
    public int sliderRLW;

    public int sliderH;
    public int sliderW;

    //---------------------------------slider----------------------------------

    //---------------------------------list----------------------------------

    public int bigListPadding;
    /**
     * Height is the computed width times 1.33, truncated to int.
     */
    public int bigListH;
    public int bigListW;

    public int smallListPadding;
    public int smallListH;
    public int smallListW;

    /**
     * All span counts except packageSpanCount come from integer resources.
     */
    public int bigListSpanCount;
    public int smallListSpanCount;
    public int bigImgSpanCount;
    public int smallImgSpanCount;
    public int normalSpanCount;
    public int smallSpanCount;
    public int packageSpanCount;

    public int bigListDividerReverse;
    public int smallListDividerReverse;
    public int normalDividerReverse;
    public int smallDividerReverse;
    /**
     * Fixed at two rows, so a package page holds 3 * 2 = 6 books on landscape pads and 2 * 2 = 4
     * elsewhere.
     */
    private int packageLineCount;
    public int packageBookCountPerPage;

    public int packageBookWidth;
    /**
     * Set only by packageSize, so it stays 0 unless the app is a package app.
     */
    public float packageBtnMarginH;

    public int packageBookHeight;
    public int normalW;
    public int smallW;
    public int normalH;
    public int smallH;
    /**
     * Always equal to globalMarginH; the small banner uses it only on pads.
     */
    public int smallNormalPadding;
    /**
     * Used instead of smallNormalPadding for the small banner width on phones.
     */
    public int smallPaddingPhone;
    //---------------------------------list----------------------------------

    //----------------------------------rec-----------------------------

    public int recCoverW;
    public int recCoverH;
    public int recCoverHShadow;
    public int recCoverRightW;
    public int recCoverRightH;

    //----------------------------------rec-----------------------------


    /**
     * 第一个腰封banner区的高度
     */
    public int waistFirstH;

    /**
     * Passes twice globalMarginH to UIHelper.setBigBannerHeight, while waistFirstH passes 0.
     */
    public int waistH;

    /**
     * 第一个大图banner区的高度
     */
    public int bigBannerFirstH;

    /**
     * 大图banner区的高度
     */
    public int bigBannerH;


    /**
     * 只有一个书籍类型时，大封面 root view 的高度
     */
    public float bigCoverRootViewH;

    /**
     * 只有一个书籍类型时，大封面图片的高度
     */
    public int bigCoverIVRealHeight;

    /**
     * 只有一个书籍类型时，大封面图片的宽度
     */
    public int bigCoverIVRealWidth;


    /**
     * Everything is computed here once; a later rotation or resize is not reflected unless a new
     * instance is built.
     */
    public ChannelDimension(Resources res) {
        boolean singleApp = AppTypeHelper.isSingleApp();
        boolean packageApp = AppTypeHelper.isPackageApp();

        // Screen values are read before any helper runs, because the helpers use deviceWidthPX,
        // isPad and isLand.
        deviceWidthPX = DimensionTool.getWidthPX();
        deviceHeightPX = DimensionTool.getHeightPX();
        heightPxSubStatusBar = DimensionTool.getHeightPxSubStatusBar();
        isPad = DimensionTool.isPad();
        isLand = DimensionTool.isLandscape();


        botSize = res.getDimensionPixelSize(R.dimen.channel_bot_size);
        botSizeSmall = res.getDimensionPixelSize(R.dimen.channel_bot_size_small);
        indicatorMarginT = res.getDimensionPixelSize(R.dimen.indicator_def_margin_t);
        indicatorSmallMarginT = res.getDimensionPixelSize(R.dimen.indicator_small_margin_t);
        shadowV = res.getDimensionPixelSize(R.dimen.card_shadow_vertical);
        shadowH = res.getDimensionPixelSize(R.dimen.card_shadow_horizontal);
        globalMarginH = res.getDimensionPixelSize(R.dimen.global_margin_h);
        globalMarginHSubtractShadow = res.getDimensionPixelSize(R.dimen.global_margin_h_subtract_shadow);
        globalMarginVSubtractShadow = res.getDimensionPixelSize(R.dimen.global_margin_v_subtract_shadow);

        // Must come before the list and banner width helpers, which divide by these counts; a zero
        // count in the resources makes those integer divisions throw ArithmeticException.
        setSpanCount(res);

        bannerRecSize(res);

        bannerBigSize();

        bannerSliderSize(res);

        bannerImgSize(res);

        bannerListSize(res);

        bannerNormalSmallSize(res);

        bannerImgPhoneSize(res);

        bannerMicro(res);

        // Otherwise the big cover and package fields keep their default of 0.
        if (singleApp || packageApp) {
            setSinglePackageSize(res, packageApp);
        }
    }

    /**
     * Each icon sits centred in a slot of width tv_micro_w, so the required edge margin is reduced
     * by half of the slot's extra width. The screen width left over after the slots and both
     * margins is then split into the gaps between icons, one fewer than the icon count.
     */
    private void bannerMicro(Resources res) {
        ivMicroSizeBig4 = res.getDimensionPixelSize(R.dimen.iv_micro_size_big_4);
        ivMicroSizeBig5 = res.getDimensionPixelSize(R.dimen.iv_micro_size_big_5);
        ivMicroSizeSmall5 = res.getDimensionPixelSize(R.dimen.iv_micro_size_small_5);

        int ivMicroReqW = res.getDimensionPixelSize(R.dimen.tv_micro_w);
        int microReqMarginBig4 = res.getDimensionPixelSize(R.dimen.micro_req_margin_big_4);
        int microReqMarginBig5 = res.getDimensionPixelSize(R.dimen.micro_req_margin_big_5);
        int microReqMarginSmall5 = res.getDimensionPixelSize(R.dimen.micro_req_margin_small_5);

        // Example: margin 40, slot 200, icon 160 gives 40 - (200 - 160) / 2 = 20.
        int marginH1 = microReqMarginSmall5 - (ivMicroReqW - ivMicroSizeSmall5) / 2;
        int marginH2 = microReqMarginBig4 - (ivMicroReqW - ivMicroSizeBig4) / 2;
        int marginH3 = microReqMarginBig5 - (ivMicroReqW - ivMicroSizeBig5) / 2;

        // Continuing the example on a 1080 px screen: (1080 - 5 * 200 - 2 * 20) / 4 = 10 px per
        // gap. A narrow screen can make this negative.
        dividerMicroSmall5 = (deviceWidthPX - ivMicroReqW * 5 - 2 * marginH1) / 4;
        dividerMicroBig4 = (deviceWidthPX - ivMicroReqW * 4 - 2 * marginH2) / 3;
        dividerMicroBig5 = (deviceWidthPX - ivMicroReqW * 5 - 2 * marginH3) / 4;
    }


    /**
     * Copies the left and right recommendation cover sizes and the left cover's shadow height
     * straight from resources.
     */
    private void bannerRecSize(Resources res) {
        recCoverW = res.getDimensionPixelSize(R.dimen.iv_rec_left_w);
        recCoverH = res.getDimensionPixelSize(R.dimen.iv_rec_left_h);
        recCoverRightW = res.getDimensionPixelSize(R.dimen.iv_rec_right_w);
        recCoverRightH = res.getDimensionPixelSize(R.dimen.iv_rec_right_h);
        recCoverHShadow = res.getDimensionPixelSize(R.dimen.iv_rec_left_h_shadow);
    }

    /**
     * Only the phone variants of these text margins are read, whatever the device type.
     */
    private void bannerImgPhoneSize(Resources res) {
        bigImgTextMarginB = res.getDimensionPixelSize(R.dimen.tv_big_img_text_margin_b_media_phone);
        bigImgNameMargin = res.getDimensionPixelSize(R.dimen.tv_big_img_name_margin_media_phone);
        bigImgIntroMargin = res.getDimensionPixelSize(R.dimen.tv_big_img_intro_margin_media_phone);

        smallImgTextMarginB = res.getDimensionPixelSize(R.dimen.tv_small_img_text_margin_b_media_phone);
        smallImgNameMargin = res.getDimensionPixelSize(R.dimen.tv_small_img_name_margin_media_phone);
        smallImgIntroMargin = res.getDimensionPixelSize(R.dimen.tv_small_img_intro_margin_media_phone);
    }

    /**
     * Reads the bare image sizes and their shadow-including sizes for big and small covers.
     */
    private void bannerImgSize(Resources res) {
        bigImgW = res.getDimensionPixelSize(R.dimen.iv_big_img_w);
        bigImgRLW = res.getDimensionPixelSize(R.dimen.iv_big_img_w_shadow);
        bigImgH = res.getDimensionPixelSize(R.dimen.iv_big_img_h);
        bigImgRLH = res.getDimensionPixelSize(R.dimen.iv_big_img_h_shadow);
        smallImgW = res.getDimensionPixelSize(R.dimen.iv_small_img_w);
        smallImgRLW = res.getDimensionPixelSize(R.dimen.iv_small_img_w_shadow);
        smallImgH = res.getDimensionPixelSize(R.dimen.iv_small_img_h);
        smallImgRLH = res.getDimensionPixelSize(R.dimen.iv_small_img_h_shadow);
    }

    /**
     * Reads the slider image size and its shadow-including size.
     */
    private void bannerSliderSize(Resources res) {
        sliderW = res.getDimensionPixelSize(R.dimen.iv_slider_w);
        sliderH = res.getDimensionPixelSize(R.dimen.iv_slider_h);
        sliderRLW = res.getDimensionPixelSize(R.dimen.iv_slider_w_shadow);
        sliderRLH = res.getDimensionPixelSize(R.dimen.iv_slider_h_shadow);
    }

    /**
     * Item width is the screen width minus the gaps between items, both side paddings and a shadow
     * on each side of every item, divided by the span count. Height follows as width times 1.33.
     */
    private void bannerListSize(Resources res) {
        bigListPadding = res.getDimensionPixelSize(R.dimen.vp_big_list_padding);
        smallListPadding = res.getDimensionPixelSize(R.dimen.vp_small_list_padding);

        int bigListItemDivider = res.getDimensionPixelSize(R.dimen.banner_big_list_item_divider);
        int smallListItemDivider = res.getDimensionPixelSize(R.dimen.banner_small_list_item_divider);
        bigListDividerReverse = res.getDimensionPixelSize(R.dimen.banner_big_list_item_divider_reverse);
        smallListDividerReverse = res.getDimensionPixelSize(R.dimen.banner_small_list_item_divider_reverse);

        // Example: 1080 px, 3 spans, divider 20, padding 30, shadowH 5 gives (1080 - 40 - 60 - 30)
        // / 3 = 316, and bigListH = (int) (316 * 1.33) = 420.
        bigListW = (deviceWidthPX - (bigListSpanCount - 1) * bigListItemDivider - 2 * bigListPadding - 2 * shadowH * bigListSpanCount) / bigListSpanCount;
        bigListH = (int) (bigListW * 1.33f);

        smallListW = (deviceWidthPX - (smallListSpanCount - 1) * smallListItemDivider - 2 * smallListPadding - 2 * shadowH * smallListSpanCount) / smallListSpanCount;
        smallListH = (int) (smallListW * 1.33f);
    }

    /**
     * Normal banner width always subtracts globalMarginH on both sides. The small banner does so
     * only on pads and uses vp_banner_small_padding on phones. Heights are fixed fractions of
     * width that differ between pads and phones.
     */
    private void bannerNormalSmallSize(Resources res) {
        normalDividerReverse = res.getDimensionPixelSize(R.dimen.banner_normal_divider_reverse);
        smallDividerReverse = res.getDimensionPixelSize(R.dimen.banner_small_divider_reverse);

        smallNormalPadding = globalMarginH;
        smallPaddingPhone = res.getDimensionPixelSize(R.dimen.vp_banner_small_padding);

        int normalDivider = res.getDimensionPixelSize(R.dimen.banner_normal_divider);
        int smallDivider = res.getDimensionPixelSize(R.dimen.banner_small_divider);

        normalW = (deviceWidthPX - (normalSpanCount - 1) * normalDivider - smallNormalPadding * 2) / normalSpanCount;

        if (isPad) {
            smallW = (deviceWidthPX - (smallSpanCount - 1) * smallDivider - smallNormalPadding * 2) / smallSpanCount;
        } else {
            smallW = (deviceWidthPX - (smallSpanCount - 1) * smallDivider - smallPaddingPhone * 2) / smallSpanCount;
        }

        if (isPad) {
            // Example: on a phone a normalW of 1000 gives normalH = (int) (1000 * 0.269) = 269; on
            // a pad the factor is 0.358.
            normalH = (int) (normalW * 0.3580f);
            smallH = (int) (smallW * 0.4230f);
        } else {
            normalH = (int) (normalW * 0.2690f);
            smallH = (int) (smallW * 0.4200f);
        }
    }

    /**
     * Reads the resource span counts and fixes the package grid at two rows.
     */
    private void setSpanCount(Resources res) {
        bigListSpanCount = res.getInteger(R.integer.big_list_span_count);
        smallListSpanCount = res.getInteger(R.integer.small_list_span_count);
        bigImgSpanCount = res.getInteger(R.integer.big_img_span_count);
        smallImgSpanCount = res.getInteger(R.integer.small_img_span_count);
        normalSpanCount = res.getInteger(R.integer.normal_span_count);
        smallSpanCount = res.getInteger(R.integer.small_span_count);

        packageLineCount = 2;

        // Only landscape pads get three package columns; portrait pads and all phones get two.
        if (isPad && isLand) {
            packageSpanCount = 3;
            packageBookCountPerPage = packageSpanCount * packageLineCount;
        } else {
            packageSpanCount = 2;
            packageBookCountPerPage = packageSpanCount * packageLineCount;
        }
    }

    /**
     * The first argument selects the waist or the big banner, and the second passes a horizontal
     * margin of 0 for the first banner or 2 * globalMarginH for later ones. Each float result is
     * truncated to int.
     */
    private void bannerBigSize() {
        waistFirstH = (int) UIHelper.setBigBannerHeight(true, 0);
        waistH = (int) UIHelper.setBigBannerHeight(true, globalMarginH * 2);

        bigBannerFirstH = (int) UIHelper.setBigBannerHeight(false, 0);
        bigBannerH = (int) UIHelper.setBigBannerHeight(false, globalMarginH * 2);
    }

    /**
     * Fits one big cover with a fixed height-to-width ratio. Landscape pads take the height from
     * the vertical space, and portrait pads take the width from the horizontal space. Phones take
     * the height from the vertical space and shrink it if the width would pass the allowed
     * maximum.
     */
    private void setSinglePackageSize(Resources res, boolean packageApp) {
        float ratio = res.getDimension(R.dimen.iv_big_cover_height) / (res.getDimension(R.dimen.iv_big_cover_width));

        float sub = 0;
        float ivMarginH = res.getDimension(R.dimen.iv_big_cover_margin_h);
        float diameter = res.getDimension(R.dimen.indicator_radius) * 2;
        float indicatorMarginB = res.getDimension(R.dimen.indicator_big_cover_margin_b);
        float indicatorMarginT = res.getDimension(R.dimen.indicator_big_cover_margin_t);
        float coverHeight, coverWidth;

        // Margin plus horizontal shadow, which is taken off each side of the screen width.
        float ivMarginHSubtractShadow = ivMarginH + shadowH;

        if (isPad) {
            if (isLand) {
                // Indicator top and bottom margins, dot diameter and vertical shadow are taken off
                // both the top and the bottom of the free height.
                sub = indicatorMarginT + indicatorMarginB + diameter + shadowV;
                coverHeight = heightPxSubStatusBar - 2 * sub;
                coverWidth = coverHeight / ratio;
            } else {
                coverWidth = deviceWidthPX - 2 * ivMarginHSubtractShadow;
                coverHeight = coverWidth * ratio;
            }

            // Adds the vertical shadow above and below the cover.
            bigCoverRootViewH = coverHeight + 2 * shadowV;

        } else {
            float actionHeight = res.getDimension(R.dimen.btn_book_set_action_size);
            float actionMarginTSubtractShadow = res.getDimension(R.dimen.btn_big_cover_action_margin_subtract_shadow);
            // On phones the action button height and its margin are also reserved on both ends.
            sub = indicatorMarginT + indicatorMarginB + diameter + shadowV + actionHeight + actionMarginTSubtractShadow;
            coverHeight = heightPxSubStatusBar - 2 * sub;
            coverWidth = coverHeight / ratio;

            //判断coverWidth时候超过了 最大宽度，超过了就做调整
            float maxWidth = deviceWidthPX - 2 * ivMarginHSubtractShadow;
            // Shrinking the height by the width overflow times the ratio clamps the width to
            // exactly maxWidth. Example: ratio 1.5, width 1100, max 1000 gives subHeight 150 and a
            // new width of (h - 150) / 1.5 = 1000.
            if (coverWidth >= maxWidth) {
                float subHeight = (coverWidth - maxWidth) * ratio;
                coverHeight -= subHeight;
                coverWidth = coverHeight / ratio;
            }

            // The phone root view stacks the action button, its margin, the cover and the shadow
            // above and below.
            bigCoverRootViewH = actionHeight + coverHeight + actionMarginTSubtractShadow + shadowV * 2;
        }

        // Truncated to whole pixels, dropping any fraction.
        bigCoverIVRealHeight = ((int) coverHeight);
        bigCoverIVRealWidth = ((int) coverWidth);

        // Package apps reuse the indicator spacing and action button size for the book grid.
        if (packageApp) {
            float bigCoverBtnSize = res.getDimension(R.dimen.btn_book_set_action_size);
            packageSize(res, indicatorMarginB, indicatorMarginT, diameter, bigCoverBtnSize);
        }

    }

    /**
     * Sizes each book in the package grid of packageSpanCount columns and packageLineCount rows.
     * It also works out how far the side buttons sit from the screen edge. Where both height and
     * width limit the cover, the smaller height wins so the grid fits both ways.
     */
    private void packageSize(Resources res, float indicatorMarginB, float indicatorMarginT, float diameter, float btnSize) {
        float sub;
        float height = res.getDimension(R.dimen.package_book_height);
        float width = res.getDimension(R.dimen.package_book_width);
        float textH = res.getDimension(R.dimen.package_text_height);
        float textMarginT = res.getDimension(R.dimen.package_text_margin_t);
        float ratio = height / width;
        float bigCoverBtnMarginR = res.getDimension(R.dimen.btn_action_book_package_margin_r);
        float packageMarginH = res.getDimension(R.dimen.package_group_margin_h);
        float packageMarginHCard = res.getDimension(R.dimen.package_item_margin_horizontal);
        float packageMarginV = res.getDimension(R.dimen.package_item_margin_vertical);
        // 20 dp converted to pixels with the current density, for example 60 px at density 3.
        float packageMarginMore = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, DimensionTool.getDisplayMetrics());

        float coverHeight, coverWidth;
        if (isPad) {
            if (isLand) {
                sub = indicatorMarginT + indicatorMarginB + diameter;
                // Every row also needs its vertical margin, text height, text margin and shadow.
                // Example: 1500 px free, sub 50, 100 per row, 2 rows gives (1500 - 100 - 200) / 2
                // = 600.
                coverHeight = (heightPxSubStatusBar - 2 * sub - (packageMarginV + textH + textMarginT + 2 * shadowV) * packageLineCount) / packageLineCount;
            } else {
                coverHeight = heightPxSubStatusBar - btnSize - packageMarginMore - 2 * (indicatorMarginB + indicatorMarginT + diameter);
                coverHeight -= (packageMarginV + textH + textMarginT + 2 * shadowV) * packageLineCount;
                coverHeight /= packageLineCount;

                // Width-based limit: the columns must fit beside the two buttons and their
                // margins, with the outer card margin and shadow of the edge items added back.
                float coverHeight2 = (deviceWidthPX - 2 * (shadowH + packageMarginHCard) * packageSpanCount - 2 * packageMarginH - 2 * (btnSize + 2 * bigCoverBtnMarginR) + 2 * (shadowH + packageMarginH + packageMarginHCard)) / packageSpanCount * ratio;
                coverHeight = Math.min(coverHeight, coverHeight2);
            }

            coverWidth = coverHeight / ratio;

            float itemWidth = coverWidth + 2 * packageMarginHCard + 2 * shadowH;
            float boundSize = 2 * shadowH + 2 * packageMarginHCard;

            // Width of the centred book columns without the outer card margin and shadow of the
            // two edge items.
            float totalWidth = itemWidth * packageSpanCount - boundSize;

            // 按钮位于居中书籍区域左右两侧的留白中
            float placeHolderWidth = (deviceWidthPX - totalWidth) / 2;

            // Example: a 1600 px screen with totalWidth 1200 leaves 200 per side; an 80 px button
            // with a 20 px margin gives 100.
            packageBtnMarginH = placeHolderWidth - btnSize - bigCoverBtnMarginR;

        } else {
            // Phones take the smaller of the width-limited height across the columns and the
            // height-limited height across the rows.
            coverHeight = Math.min((deviceWidthPX - (2 * (shadowH + packageMarginHCard) + packageMarginH) * packageSpanCount) / packageSpanCount * ratio, (heightPxSubStatusBar - btnSize - packageMarginMore - 2 * (indicatorMarginB + indicatorMarginT + diameter) - (packageMarginV + textH + textMarginT + 2 * shadowV) * packageLineCount) / packageLineCount);
            coverWidth = coverHeight / ratio;

            // On phones the button offset equals the package margin, card margin and shadow.
            packageBtnMarginH = packageMarginH + packageMarginHCard + shadowH;
        }

        // Truncated to whole pixels.
        packageBookWidth = ((int) coverWidth);
        packageBookHeight = ((int) coverHeight);
    }
}
