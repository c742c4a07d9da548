/*
 * Binds one book cell inside a banner page, in list or image-grid layout and at big or small size.
 * The constructor reads the size-specific margins and the app-type flags, finds the views, and
 * sets up clicks. In store apps the whole cell is clickable; otherwise the cover and the action
 * button are. bindModel loads the cover, name, prices and action button and resizes the cover and
 * its card. In grid mode it also fills author and intro and decides whether the divider below the
 * cell shows. onClick uses the book and freeType stored by bindModel.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.R;
import com.bravano.vvportal.dimension.ChannelDimension;
import com.bravano.vvportal.dimension.DimensionTool;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.helper.AppTypeHelper;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.image.ImageUtil;
import com.bravano.vvportal.interfaces.ChannelClickListener;
import com.bravano.vvportal.util.TextTool;

public class BannerImgListItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    // screen
    private final boolean isPad = DimensionTool.isPad();
    // is or not equal singleOrPackage
    private boolean isSinglePackage;
    // 是否是书城或者机构版应用
    private final boolean isStore;
    // 条目总数
    private final int size;
    // 自定义维度
    private final ChannelDimension mDimension;
    private final Activity mActivity;
    // 图片列表的读者点击接口
    private final ChannelClickListener channelClickListener;
    // 选中的book
    private Book book;

    // 图片列表最外层 cell view（root view）
    private View itemView;
    // 列表项图片
    private NetworkImageView ivCover;
    // 列表项名称 & 阅读价 & 原价
    private TextView tvName, tvCurPrice, tvOriPrice, tvAuthor, tvIntro;
    // 图片列表操作按钮（免费/订购/加入书架/已订购/已加入）
    private ImageView btnAction;
    // 图标图标（期刊/套装）
    private ImageView ivTypeFlag;
    // 图片
    private View rlCard;
    // 文字
    private View rlText;
    // 图片内分隔线
    private View rlImgInsideLine;
    // 图片内分隔线
    private View imgInsideLine;
    // 是否是列表（图片列表or列表）
    private final boolean isList;
    // 是否是大尺寸（大小尺寸）
    private final boolean isBig;
    // 每一行的个数
    private final int spanCount;
    // 免费类型（免费/订购/加入书架/已订购/已加入）
    private int freeType;

    // 阅读（文字）到底部的距离
    private int textPaddingB;
    // 姓名到上方的距离
    private int nameMarginT, introMarginT;

    /**
     * size is the total number of cells on the page and is only used to find the last row for the
     * divider.
     */
    public BannerImgListItemHolder(View v, Activity activity, boolean isBig, boolean isList, int spanCount, ChannelDimension dimension, ChannelClickListener channelClickListener, int size) {
        super(v);
        // These three values are applied only in setImgSize, on phones when the aspect ratio is
        // kept in grid mode.
        textPaddingB = isBig ? dimension.bigImgTextMarginB : dimension.smallImgTextMarginB;
        introMarginT = isBig ? dimension.bigImgIntroMargin : dimension.smallImgIntroMargin;
        nameMarginT = isBig ? dimension.bigImgNameMargin : dimension.smallImgNameMargin;

        this.size = size;
        this.spanCount = spanCount;
        this.mActivity = activity;
        this.itemView = v;
        this.isList = isList;
        this.isBig = isBig;
        this.isSinglePackage = AppTypeHelper.isSingleOrPackage();
        this.isStore = AppTypeHelper.isStoreApp();
        this.mDimension = dimension;
        this.channelClickListener = channelClickListener;

        getViews(v);
        setViews();
    }

    private void getViews(View v) {
        ivCover = v.findViewById(R.id.iv_img_list);
        rlCard = v.findViewById(R.id.rl_banner_img_list_card);
        rlText = v.findViewById(R.id.rl_banner_img_list_text);
        tvName = v.findViewById(R.id.tv_img_list_name);
        tvCurPrice = v.findViewById(R.id.tv_img_list_cur_price);
        tvOriPrice = v.findViewById(R.id.tv_img_list_ori_price);
        btnAction = v.findViewById(R.id.btn_img_list_action);
        ivTypeFlag = v.findViewById(R.id.iv_book_type_flag);
        // In list mode these four views stay null; every later use of them sits behind a !isList
        // check.
        if (!isList) {
            tvAuthor = v.findViewById(R.id.tv_img_list_author);
            tvIntro = v.findViewById(R.id.tv_img_list_intro);
            rlImgInsideLine = v.findViewById(R.id.rl_img_inside_line);
            imgInsideLine = v.findViewById(R.id.img_inside_line);
        }

    }

    private void setViews() {
        // Store apps route taps on the whole cell to onClick through the root id, and pin the
        // original price to the parent end instead of placing it before the current price.
        if (isStore) {
            itemView.setOnClickListener(this);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvOriPrice.getLayoutParams();
            lp.removeRule(RelativeLayout.START_OF);
            lp.addRule(RelativeLayout.ALIGN_PARENT_END);
        } else {
            ivCover.setOnClickListener(this);
            btnAction.setOnClickListener(this);
        }
    }

    /**
     * hasKeepRatio is unboxed in setImgSize, so it must not be null; channel may be null and only
     * affects the divider.
     */
    public void bindModel(int position, Book book, Boolean hasKeepRatio, Channel channel) {
        this.book = book;
        final boolean isCube = ItemTypeHelper.isCubeSize(book.type);
        String url = ImageUtil.getBookCoverUrlAuto(book);
        // set cover image
        ImageUtil.setImageUrl(ivCover, url, book.type);

        TextTool.setBookNameWithShortName(tvName, book);
        // original & current price
        UIHelper.setPriceWithBookChargeForImgListType(book, tvOriPrice, tvCurPrice, isInvisible());
        // set action button （free/pay/add/bought）
        freeType = UIHelper.setBtnAction(isSinglePackage, book, btnAction, isStore);
        // set image size
        setImgSize(isCube, hasKeepRatio);

        if (!isList) {
            TextTool.setText(tvAuthor, book.author);
            TextTool.setText(tvIntro, book.intro);
            // divider
            setImgDivider(position, channel);
        }

        // set book type flag view
        UIHelper.setBookTypeFlag(ivTypeFlag, book.bookViewType);
    }

    /**
     * current price is hidden for big lists outside store apps
     */
    private boolean isInvisible() {
        // True only for big lists outside store apps.
        return !isStore && isBig && isList;
    }

    /**
     * 图片间分割线
     */
    private void setImgDivider(int position, Channel channel) {
        // Hides the divider on the last row. With size 6 and spanCount 3, positions 3 to 5 hide
        // it. With size 7, 7 % 3 = 1, so only position 6, the partial row, hides it.
        if (size % spanCount == 0) {
            if (position >= size - spanCount) {
                rlImgInsideLine.setVisibility(View.GONE);
            } else {
                showDivider(channel);
            }
        } else {
            if (position >= size - size % spanCount) {
                rlImgInsideLine.setVisibility(View.GONE);
            } else {
                showDivider(channel);
            }
        }
    }

    /**
     * Shows the divider row. A non-zero channel split sets the line height, while a zero split
     * hides just the inner line. With no channel the line is shown at its layout height.
     */
    private void showDivider(Channel channel) {
        rlImgInsideLine.setVisibility(View.VISIBLE);
        if (channel != null) {
            int h = UIHelper.getChannelInsideSplit(channel);
            if (h != 0) {
                ViewGroup.LayoutParams lp = imgInsideLine.getLayoutParams();
                lp.height = h;
            } else {
                imgInsideLine.setVisibility(View.GONE);
            }
        } else {
            imgInsideLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * set cover image size & relative layout size
     */
    private void setImgSize(boolean isCube, boolean hasKeepRatio) {
        int w, h, rw, rh;
        if (isList) {
            // if is list
            if (isBig) {
                w = mDimension.bigListW;
                h = mDimension.bigListH;
                // List cards add the shadow on both sides, e.g. bigListW 100 and shadowH 8 give a
                // card width of 116.
                rw = w + mDimension.shadowH * 2;
                rh = h + mDimension.shadowV * 2;
            } else {
                w = mDimension.smallListW;
                h = mDimension.smallListH;
                rw = w + mDimension.shadowH * 2;
                rh = h + mDimension.shadowV * 2;
            }
        } else if (isBig) {
            // if is big img list
            w = mDimension.bigImgW;
            h = mDimension.bigImgH;
            rw = mDimension.bigImgRLW;
            rh = mDimension.bigImgRLH;
        } else {
            // if is small img list
            w = mDimension.smallImgW;
            h = mDimension.smallImgH;
            rw = mDimension.smallImgRLW;
            rh = mDimension.smallImgRLH;
        }

        // Square item types use the width for the height too, e.g. w 200 gives a 200 by 200 cover.
        h = isCube ? w : h;

        ViewGroup.LayoutParams lp = ivCover.getLayoutParams();
        lp.width = w;
        lp.height = h;

        if (!isList) {
            RelativeLayout.LayoutParams rLP1 = (RelativeLayout.LayoutParams) rlCard.getLayoutParams();

            // Pads, or cells not keeping the ratio, take the card size from the dimensions. Phones
            // keeping the ratio get a square card rw by rw.
            if (isPad || !hasKeepRatio) {
                rLP1.height = rh;
                rLP1.width = rw;
            } else {
                rLP1.width = rw;
                rLP1.height = rw;
            }

            RelativeLayout.LayoutParams rLP2 = (RelativeLayout.LayoutParams) rlText.getLayoutParams();
            // The text block matches the card height chosen above so both columns line up.
            if (isPad || !hasKeepRatio) {
                rLP2.height = rh;
            } else {
                rLP2.height = rw;
            }

            // square cells on phones: adjust text margins and bottom padding
            if (!isPad && hasKeepRatio) {
                RelativeLayout.LayoutParams rL2 = (RelativeLayout.LayoutParams) tvName.getLayoutParams();
                rL2.setMargins(rL2.leftMargin, nameMarginT, rL2.rightMargin, rL2.bottomMargin);

                RelativeLayout.LayoutParams rL3 = (RelativeLayout.LayoutParams) tvIntro.getLayoutParams();
                rL3.setMargins(rL3.leftMargin, introMarginT, rL3.rightMargin, rL3.bottomMargin);

                rlText.setPadding(rlText.getPaddingLeft(), rlText.getPaddingTop(), rlText.getPaddingRight(), textPaddingB);
            }
        } else {
            // Lists keeping the ratio get a square card, e.g. rw 116 gives a height of 116;
            // otherwise the shadow-padded height rh is used.
            int height = hasKeepRatio ? rw : rh;

            RelativeLayout.LayoutParams rLP1 = (RelativeLayout.LayoutParams) rlCard.getLayoutParams();
            rLP1.width = rw;
            rLP1.height = height;
        }
    }

    @Override
    public void onClick(View v) {
        // root_img_list is reached only from the store-app cell click; cover taps open the book,
        // and the action button acts according to freeType.
        switch (v.getId()) {
            case R.id.root_img_list:
            case R.id.iv_img_list:
                channelClickListener.channelClickBook(book);
                break;
            case R.id.btn_img_list_action:
                UIHelper.channelClickActionBtn(channelClickListener, book, freeType);
                break;
        }
    }

}
