/*
 * Shows the detail page for a book or multimedia course. The page has a header with the cover, a
 * blurred backdrop, the name, author, read count and price, and a pager with an info tab plus, for
 * media that has a course, a playlist tab. A bottom bar holds the shelf, left and right action
 * buttons. Once the inherited bookDetail is filled, setViews rebuilds the pager, rebinds child
 * fragment listeners and calls setBtnActionStatus, which sets button labels, btnLeftType and
 * showTeamBuy; setViews then reads showTeamBuy to choose the price display. Hiding buttons
 * re-anchors views on rootView through ConstraintSet, and clicks branch on freeType, openStatus
 * and btnLeftType.
 */
package com.bravano.vvportal.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.toolbox.NetworkImageView;
import com.flyco.tablayout.SlidingTabLayout;
import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.customview.StickyHeaderLayout;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.download.DownloadManagerHelper;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.image.ImageDownloadBlurUtil;
import com.bravano.vvportal.interfaces.MultimediaPlaylistClickListener;
import com.bravano.vvportal.multimedia.course.Lesson;
import com.bravano.vvportal.multimedia.playlist.MultimediaPlaylistFragment;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.util.DigestUtil;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.util.UITool;
import com.bravano.vvportal.util.ViewPagerTool;
import com.bravano.vvportal.viewpager.adapter.AdapterGoodsDetailMain;

import java.util.ArrayList;

/**
 * Acts as its own click, page-change and playlist listener; the playlist role reaches the child
 * fragment through the pager adapter and resetPlaylistFragmentListenerAndState.
 */
public class BookDetailFragment extends BookDetailBaseFragment implements View.OnClickListener, MultimediaPlaylistClickListener, ViewPager.OnPageChangeListener {

    private static final int BTN_RIGHT_TYPE_DEF = 0;//非试读
    private static final int BTN_RIGHT_TYPE_BUY = 1;//购买

    /**
     * Action codes for the left button, stored in btnLeftType and dispatched by leftBtnClick; 0
     * matches none of them, so leftBtnClick ignores clicks until one of these is assigned.
     */
    private static final int BTN_LEFT_TYPE_DOWNLOAD = 1;//下载
    private static final int BTN_LEFT_TYPE_TRIAL = 2;//试读
    private static final int BTN_LEFT_TYPE_ADD_SHELF = 3;//加入书架
    private static final int BTN_LEFT_TYPE_NORMAL_BUY = 4;//单独购买

    private NetworkImageView nivCover;
    private ImageView ivBlur;
    private ImageView ivTypeFlag;
    private TextView btnRight;
    private TextView btnLeft;
    private TextView btnAddShelf;

    private View titleBg, layoutNetErr,  groupPrice, tabLayout;
    private StickyHeaderLayout nsll;

    private TextView tvName;
    private TextView tvAuthor;
    private TextView tvCount;
    private TextView tvCurPrice;
    private TextView tvOriPrice;

    private SuperTitleBar stb;
    private ViewPager pagerMain;
    private SlidingTabLayout slidingTabLayout;

    private ConstraintLayout rootView;

    private TextView tvTeamBuyCnt;

    /**
     * Written by setBtnActionStatus, setBtnLeftUnauthorized and setBtnLeftUnauthorizedTeamBuy, and
     * read by leftBtnClick, rightBtnClick and setBtnAddShelf.
     */
    private int btnLeftType;

    /**
     * Recomputed by setBtnActionStatus and read afterwards in setViews, so it is only current once
     * setBtnActionStatus has run for the present bookDetail.
     */
    private boolean showTeamBuy;

    /**
     * Pixel margin given to whichever action button remains when its partner is hidden and it is
     * pinned to the parent edge.
     */
    private int btnRMarginR;

    @Override
    protected void initCTLContainerId() {
        this.containerId = R.id.container_multimedia_ctl_book_detail;
    }

    /**
     * Arguments are stored on the fragment by the base class helper, so they survive fragment
     * recreation through the arguments bundle.
     */
    public static BookDetailFragment newInstance(int bid, int isFree, String bookName, String imgPath, long openId) {
        BookDetailFragment fragment = new BookDetailFragment();
        setFragmentInstanceArgs(bid, isFree, bookName, imgPath, openId, fragment);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_good_detail_book, container, false);
        getViews(view);
        super.onCreateView(inflater, container, savedInstanceState);
        onBindViews(stb, nsll, titleBg);
        setListeners();
        onSetViews(stb, savedInstanceState);
        // Returning true consumes every touch on the root, so touches do not fall through to views
        // beneath this fragment.
        view.setOnTouchListener((v, event) -> true);
        return view;
    }

    private void setListeners() {
        pagerMain.addOnPageChangeListener(this);
        btnAddShelf.setOnClickListener(this);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        layoutNetErr.setOnClickListener(this);
        nivCover.setOnClickListener(this);
    }

    private void getViews(View view) {
        titleBg = view.findViewById(R.id.view_goods_detail_book_title_bg);
        nsll = view.findViewById(R.id.ns_layout_goods_detail_book);
        layoutNetErr = view.findViewById(R.id.layout_goods_detail_network_err);
        stb = view.findViewById(R.id.stb_goods_detail_book);
        pagerMain = view.findViewById(R.id.pager_goods_detail_book_main);
        tabLayout = view.findViewById(R.id.tab_goods_detail_book);
        tvName = view.findViewById(R.id.tv_goods_detail_book_name);
        tvAuthor = view.findViewById(R.id.tv_goods_detail_book_author);
        tvCount = view.findViewById(R.id.tv_goods_detail_book_count_text);
        tvCurPrice = view.findViewById(R.id.tv_goods_detail_book_cur_price);
        tvOriPrice = view.findViewById(R.id.tv_goods_detail_book_ori_price);
        btnAddShelf = view.findViewById(R.id.btn_goods_detail_book_action_add_shelf);
        groupPrice = view.findViewById(R.id.group_course_detail_price);
        btnLeft = view.findViewById(R.id.btn_goods_detail_book_action_left);
        btnRight = view.findViewById(R.id.btn_goods_detail_book_action_right);
        nivCover = view.findViewById(R.id.niv_goods_detail_book_cover);
        ivTypeFlag = view.findViewById(R.id.iv_goods_detail_book_type_flag);
        ivBlur = view.findViewById(R.id.iv_goods_detail_book_blur);
        // The header's bottom strip takes its colour from the application theme rather than the
        // layout.
        view.findViewById(R.id.bot_view_goods_detail_head).setBackgroundColor(VVPApplication.instance.appTheme.bgColor);
        slidingTabLayout = view.findViewById(R.id.stl_goods_detail_book);
        rootView = view.findViewById(R.id.root_fragment_good_detail_book);
        tvTeamBuyCnt = view.findViewById(R.id.tv_team_buy_cnt);
        // Read once here and reused each time hideLeftBtn or hideRightBtn rebuilds constraints.
        btnRMarginR = getResources().getDimensionPixelSize(R.dimen.btn_left_right_margin_l);
    }

    @Override
    public void onClick(View v) {
        // When UITool.quickClick reports a click too close to the previous one, the event is
        // dropped, which avoids repeated payments or downloads from double taps.
        if (UITool.quickClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_goods_detail_book_action_add_shelf:
                addBookshelfClick();
                break;
            case R.id.btn_goods_detail_book_action_left:
                leftBtnClick();
                break;
            case R.id.btn_goods_detail_book_action_right:
                rightBtnClick();
                break;
            case R.id.niv_goods_detail_book_cover:
                bookCoverClick();
                break;

            case R.id.layout_goods_detail_network_err:
                cryClick();
                break;

        }
    }

    /**
     * Retry handler for the network error layout; it hides the layout and reloads only when the
     * network is available, otherwise it just shows the network error toast.
     */
    protected void cryClick() {
        if (RequestWorker.networkIsAvailable()) {
            mActivity.showToast(R.string.sts_14036);
            layoutNetErr.setVisibility(View.GONE);
            getDataFromServer();
        }else {
            mActivity.errToastNetwork();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Remembered so setTabLayout can restore the same tab after setViews replaces the pager
        // adapter.
        curPageIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /*
     * 显示网络错误布局
     * */
    @Override
    protected void networkNotOk() {
        layoutNetErr.setVisibility(View.VISIBLE);
    }

    /**
     * freeType 1 asks for login, 0 opens the book, and 2 pays; any other value does nothing. With
     * team buying on, the left button holds BTN_LEFT_TYPE_NORMAL_BUY, so the right button starts
     * the team purchase while the left one pays the original price.
     */
    private void rightBtnClick() {
        if (freeType == 1) {
            login();
        } else if (freeType == 0) {
            openBook();
        } else if (freeType == 2) {
            if (btnLeftType == BTN_LEFT_TYPE_NORMAL_BUY) {
                alipayTeamBuy();
            } else {
                alipay();
            }
        }
    }

    private void leftBtnClick() {
        // Unknown types, including the default 0, fall through with no action.
        switch (btnLeftType) {
            case BTN_LEFT_TYPE_DOWNLOAD:
                downloadClick();
                break;
            case BTN_LEFT_TYPE_TRIAL:
                openBook();
                break;
            case BTN_LEFT_TYPE_ADD_SHELF:
                addBookshelfClick();
                break;
            case BTN_LEFT_TYPE_NORMAL_BUY:
                alipayOri();
                break;
        }
    }

    /**
     * Toggles the book's download: status 1 stops it, status 3 is left alone, and any other status
     * starts a download. Nothing happens until bookDetail and its book are loaded.
     */
    private void downloadClick() {
        if (bookDetail != null && bookDetail.book != null) {
            if (bookDetail.book.dStatus != 3) {
                if (bookDetail.book.dStatus == 1) {
                    DownloadManagerHelper.stopDownloadByBookAsync(bookDetail.book);
                } else {
                    DownloadManagerHelper.downloadByGoods(bookDetail.book);
                }
            }
        }
    }


    /**
     * The cover acts as a shortcut: status 2 opens the book, 1 asks for login, and any other value
     * goes to payment.
     */
    private void bookCoverClick() {
        if (openStatus == 2) {
            openBook();
        } else if (openStatus == 1) {
            login();
        } else {
            alipay();
        }
    }


    @Override
    protected void setBtnDownload() {
        // Only free media items get a download label; for every other item the left button text
        // set elsewhere is kept. The label follows the same status values that downloadClick
        // branches on.
        if (freeType == 0 && bookDetail != null && bookDetail.book != null && ItemTypeHelper.isMedia(bookDetail.book.type)) {
            if (bookDetail.book.dStatus == 1) {
                TextTool.setText(btnLeft, getString(R.string.sts_18008));
            } else if (bookDetail.book.dStatus == 3) {
                TextTool.setText(btnLeft, getString(R.string.sts_18010));
            } else {
                TextTool.setText(btnLeft, getString(R.string.sts_18006));
            }
        }
    }

    @Override
    protected void setViews(boolean onCreate) {
        // A null bookDetail is treated as a failed load and shows the network error layout instead
        // of content.
        if (bookDetail == null) {
            networkNotOk();
        } else {
            layoutNetErr.setVisibility(View.GONE);

            // The second, course menu tab exists only for media items that carry a course, and it
            // decides the adapter's page count and whether the tab strip is shown.
            hasCourseMenuPage = bookDetail.book != null && ItemTypeHelper.isMedia(bookDetail.book.type) && bookDetail.course != null;
            // A new adapter is built on each call, with this fragment passed in as the playlist
            // listener.
            AdapterGoodsDetailMain adapter = new AdapterGoodsDetailMain(getChildFragmentManager(), hasCourseMenuPage, bookDetail, bookDetail.course, bookDetail.book, this, mStoreOpenBookDetailListener, mStoreOpenSearchListener, mStoreOpenMoreListener);
            pagerMain.setAdapter(adapter);
            setTabLayout();
            // Child fragments at pager positions 0 and 1 get their listeners and playlist data
            // again after the adapter is replaced.
            resetInfoFragmentListener();
            resetPlaylistFragmentListenerAndState();
            TextTool.setGoodsName(tvName, bookDetail.book);
            TextTool.setText(tvAuthor, bookDetail.book.author);
            Resources resources = getResources();
            setBookCover(resources);
            // Must run before the price block below, because it sets showTeamBuy and the button
            // type that block relies on.
            setBtnActionStatus();
            UIHelper.setReadCount(bookDetail, freeType, resources, tvCount);
            setTVCurStyle();
            if (showTeamBuy) {
                // Example: with a discounted price of 30 and a team price of 20, the current price
                // shows 20 and the original shows 30, and the left button offers the single
                // purchase at 30. The defPG dereference on the team count is reached only when
                // showTeamBuy is true, which requires defPG to be non-null.
                double buyPrice = TextTool.calculateDiscountPrice(bookDetail.book);
                double teamBuyPrice = bookDetail.book.defPG != null ? bookDetail.book.defPG.teamPrice : 0;
                TextTool.setCurPriceRmb(resources, tvCurPrice, teamBuyPrice);
                TextTool.setOriPriceRmbWithCurCompare(resources, tvOriPrice, buyPrice, teamBuyPrice);
                setBtnLeftUnauthorizedTeamBuy(buyPrice);
                tvTeamBuyCnt.setText(getString(R.string.detail_team_buy_cnt, bookDetail.book.defPG.teamTotal));
                tvTeamBuyCnt.setVisibility(View.VISIBLE);
            } else if (bookDetail.book.defPG != null && bookDetail.book.defPG.isOnlySalePart()) {
                groupPrice.setVisibility(View.GONE);
            } else {
                groupPrice.setVisibility(View.VISIBLE);
                UIHelper.setPriceWithBookCharge(bookDetail.book, tvOriPrice, tvCurPrice);
            }
        }
    }

    private void setTVCurStyle() {
        // Charge type 4 keeps the current text style; types 1 and 2 get one style and all other
        // types get the regular price style.
        if (bookDetail.book.chargeType != 4) {
            if (bookDetail.book.chargeType == 1 || bookDetail.book.chargeType == 2) {
                tvCurPrice.setTextAppearance(mActivity, R.style.tv_goods_detail_book_cur_price_text_style);
            } else {
                tvCurPrice.setTextAppearance(mActivity, R.style.tv_goods_detail_book_cur_price);
            }
        }
    }

    private void setTabLayout() {
        if (hasCourseMenuPage) {
            // Tab titles are in the same order as the adapter pages: details first, then the
            // course menu.
            String tabDetail = getString(R.string.sts_11034);
            String tabMenu = getString(R.string.s0032);
            slidingTabLayout.setViewPager(pagerMain, new String[]{tabDetail, tabMenu});
            // Jumps back to the remembered tab without animation so the rebuilt pager does not
            // visibly scroll.
            pagerMain.setCurrentItem(curPageIndex, false);
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置按钮状态
     */
    @Override
    protected void setBtnActionStatus() {
        // Both buttons are made visible again first, since a previous call may have hidden one and
        // re-anchored the other.
        this.btnRight.setVisibility(View.VISIBLE);
        this.btnLeft.setVisibility(View.VISIBLE);
        // Controls whether the multimedia control container sits above the bottom bar or at the
        // very bottom; only the parts-only media case clears it.
        boolean upChargeCorner = true;
        Resources resources = getResources();
        showTeamBuy = false;
        // Free items: media gets a download button and the right button is hidden. Other items
        // show add-to-shelf on the left and read on the right, and the separate shelf button is
        // made invisible because the left button already does that job.
        if (freeType == 0) {
            if (isMedia) {
                this.btnAddShelf.setVisibility(View.VISIBLE);
                hideRightBtn();
                this.btnLeftType = BTN_LEFT_TYPE_DOWNLOAD;
                setBtnDownload();
            } else {
                this.btnAddShelf.setVisibility(View.INVISIBLE);
                this.btnLeftType = BTN_LEFT_TYPE_ADD_SHELF;
                TextTool.setText(this.btnLeft, getString(R.string.s1001, VVPApplication.instance.pageBsName));
                UIHelper.setDetailTVRead(this.btnRight, bookDetail.book.type, resources);
                this.btnRight.setBackground(resources.getDrawable(R.drawable.bg_corner_goods_detail_btn_right_green));
            }
            resetSticky();
        } else if (freeType == 1) {
            TextTool.setText(this.btnRight, getString(R.string.sts_12006));
            this.btnRight.setBackground(resources.getDrawable(R.drawable.bg_corner_goods_detail_btn_right_green));
            setBtnLeftUnauthorized(resources, isMedia);
            resetSticky();
        } else if (freeType == 2) {
            // Paid items: team buying needs a defPG whose team buy is enabled.
            showTeamBuy = bookDetail.book.defPG != null && bookDetail.book.defPG.isTeamBuyEnable();
            // Parts-only media hides both buttons and stretches the content to the bottom, leaving
            // purchases to the playlist's per-lesson buttons.
            if (isMedia && bookDetail.book.defPG != null && bookDetail.book.defPG.isOnlySalePart()) {
                moveSticky();
                hideLeftBtn();
                hideRightBtn();
                upChargeCorner = false;
            } else {
                // With team buying, only the right label is set here; the left button's label and
                // type are set afterwards in setViews through setBtnLeftUnauthorizedTeamBuy.
                if (showTeamBuy) {
                    TextTool.setText(this.btnRight, getString(R.string.sts_12061));
                } else {
                    TextTool.setText(this.btnRight, getString(R.string.sts_12058));
                    setBtnLeftUnauthorized(resources, isMedia);
                }
                this.btnRight.setBackground(resources.getDrawable(R.drawable.bg_corner_goods_detail_btn_right_orange));
                resetSticky();
            }
        }
        if (upChargeCorner) {
            mActivity.setCTLContainerAbove();
        } else {
            mActivity.setCTLContainerBottom();
        }
        // Runs last because it reads the btnLeftType chosen above to decide whether the left
        // button mirrors the shelf state.
        setBtnAddShelf(resources);
    }


    /**
     * Anchors the bottoms of the scrolling layout and the control container to the parent bottom,
     * used when the bottom bar has no visible buttons.
     */
    private void moveSticky() {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(rootView);
        constraintSet.connect(R.id.ns_layout_goods_detail_book, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.container_multimedia_ctl_book_detail, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.applyTo(rootView);
    }

    /**
     * Anchors the same two views to the top of the bottom bar so the buttons stay uncovered.
     */
    private void resetSticky() {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(rootView);
        constraintSet.connect(R.id.ns_layout_goods_detail_book, ConstraintSet.BOTTOM, R.id.bl_goods_detail_book, ConstraintSet.TOP);
        constraintSet.connect(R.id.container_multimedia_ctl_book_detail, ConstraintSet.BOTTOM, R.id.bl_goods_detail_book, ConstraintSet.TOP);
        constraintSet.applyTo(rootView);
    }


    private void setBtnAddShelf(Resources resources) {
        // An item already collected gets a disabled shelf button with the "added" text. When the
        // left button is also the shelf action, it is disabled and relabelled too, while any other
        // left action stays clickable.
        if (bookDetail.isColl()) {
            this.btnAddShelf.setClickable(false);
            this.btnAddShelf.setTextColor(resources.getColor(R.color.book_detail_has_add_bookshelf_text));
            TextTool.setText(this.btnAddShelf, resources.getString(R.string.sts_11025, VVPApplication.instance.pageBsName));
            if (btnLeftType == BTN_LEFT_TYPE_ADD_SHELF) {
                btnLeft.setClickable(false);
                TextTool.setText(btnLeft, resources.getString(R.string.sts_11025, VVPApplication.instance.pageBsName));
            } else {
                btnLeft.setClickable(true);
            }
        } else {
            this.btnAddShelf.setClickable(true);
            this.btnAddShelf.setTextColor(resources.getColor(R.color.white));
            TextTool.setText(this.btnAddShelf, resources.getString(R.string.s1001, VVPApplication.instance.pageBsName));
            if (btnLeftType == BTN_LEFT_TYPE_ADD_SHELF) {
                TextTool.setText(btnLeft, resources.getString(R.string.s1001, VVPApplication.instance.pageBsName));
            }
            btnLeft.setClickable(true);
        }
    }

    /**
     * 拼团时左侧按钮显示单独购买
     */
    private void setBtnLeftUnauthorizedTeamBuy(double price) {
        // Team buying: the left button offers a single purchase at the given price, formatted into
        // the label.
        this.btnAddShelf.setVisibility(View.VISIBLE);
        this.btnLeftType = BTN_LEFT_TYPE_NORMAL_BUY;
        TextTool.setText(btnLeft, getString(R.string.detail_normal_buy, price));
    }

    private void setBtnLeftUnauthorized(Resources resources, boolean isMedia) {
        if (isMedia) {
            hideLeftBtn();
        } else {
            // A zero trial page count, for an item that is not a micro-lib or is a micro-lib
            // without trial, gives no trial button, so the left button becomes add-to-shelf.
            // Otherwise the left button opens a trial.
            if (bookDetail.book.trialPage == 0 && (!bookDetail.book.isMicroLib() || bookDetail.book.isMicroLibNoTrial())) {
                this.btnAddShelf.setVisibility(View.INVISIBLE);
                this.btnLeftType = BTN_LEFT_TYPE_ADD_SHELF;
                TextTool.setText(this.btnLeft, getString(R.string.s1001, VVPApplication.instance.pageBsName));
            } else {
                this.btnAddShelf.setVisibility(View.VISIBLE);
                this.btnLeftType = BTN_LEFT_TYPE_TRIAL;
                UIHelper.setDetailTVShidu(btnLeft, bookDetail, resources);
            }
        }
    }

    /**
     * INVISIBLE keeps the left button's space in the layout, so the right button is re-anchored to
     * the parent's left edge to take the full width.
     */
    private void hideLeftBtn() {
        this.btnAddShelf.setVisibility(View.VISIBLE);
        this.btnLeft.setVisibility(View.INVISIBLE);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(rootView);
        constraintSet.connect(R.id.btn_goods_detail_book_action_right, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        constraintSet.setMargin(R.id.btn_goods_detail_book_action_right, ConstraintSet.LEFT, btnRMarginR);
        constraintSet.applyTo(rootView);
    }

    /**
     * Mirror of hideLeftBtn: the left button is stretched to the parent's right edge.
     */
    private void hideRightBtn() {
        this.btnAddShelf.setVisibility(View.VISIBLE);
        this.btnRight.setVisibility(View.INVISIBLE);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(rootView);
        constraintSet.connect(R.id.btn_goods_detail_book_action_left, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        constraintSet.setMargin(R.id.btn_goods_detail_book_action_left, ConstraintSet.RIGHT, btnRMarginR);
        constraintSet.applyTo(rootView);
    }

    /**
     * 设置书籍Cover。
     *
     * @param resources Resources
     */
    private void setBookCover(Resources resources) {
        UIHelper.setBookTypeFlag(ivTypeFlag, bookDetail.book.bookViewType);
        // setDetailCover returns the URL it used; the blurred backdrop is requested only when that
        // URL is non-empty.
        String imgUrl = UIHelper.setDetailCover(bookDetail, nivCover, resources);

        if (!TextUtils.isEmpty(imgUrl)) {
            setBlurBG(imgUrl);
        }
    }

    private void setBlurBG(String imgUrl) {
        // Passes the MD5 digest of the URL to the blur utility together with the URL; only the
        // blurred result is used, and the other callbacks are left empty.
        String crypt = DigestUtil.md5(imgUrl);
        ImageDownloadBlurUtil.doWorkFlow(imgUrl, crypt, true, null, 30, 2, null, new ImageDownloadBlurUtil.Callback() {
            @Override
            public void findBlurImage(Bitmap blurImage) {
                if (ivBlur != null) {
                    ivBlur.setImageBitmap(blurImage);
                }
            }

            @Override
            public void findImageError() {
            }

            @Override
            public void findImage(Bitmap ori) {
            }

            @Override
            public void findBlurError() {
            }
        });
    }

    private void resetInfoFragmentListener() {
        GoodsDetailBookInfoFragment fragment = getGoodsDetailBookInfoFragment();
        if (fragment != null) {
            fragment.setListeners(mStoreOpenBookDetailListener, mStoreOpenSearchListener, mStoreOpenMoreListener);
        }
    }

    @Override
    protected void resetPlaylistFragmentListenerAndState() {
        // Only when the course tab exists: the playlist fragment at position 1 gets this fragment
        // as its listener and the current book and course data.
        if (hasCourseMenuPage) {
            MultimediaPlaylistFragment fragment = getMultimediaPlaylistFragment();
            if (fragment != null) {
                fragment.setOnPlaylistClickListener(this);
                fragment.refreshItemObj(bookDetail.book, bookDetail.course);
            }
        }
    }

    @Override
    public void onProgressUpdate(int progressRate) {
    }

    @Override
    public void onPlaylistPayClick(boolean isPartBuy, Lesson lesson) {
        // A part purchase opens the pay screen for the chosen lesson; otherwise the whole item
        // goes to payment.
        if (isPartBuy) {
            partBuy(lesson);
        } else {
            alipay();
        }
    }

    private void partBuy(Lesson lesson) {
        // The pay screen receives the book, the full lesson list and the selected lesson.
        mActivity.showGoodsPayUI(bookDetail.book, (ArrayList<Lesson>) bookDetail.course.mLessons, lesson);
    }

    @Override
    public void onPlaylistPlayClick(Lesson lesson) {

    }

    @Override
    public void onPlaylistDownloadClick(Lesson lesson) {

    }

    @Override
    public void onPlaylistPauseClick(Lesson lesson) {

    }

    @Override
    public void onPlaylistLoginClick() {
        login();
    }

    @Override
    public void onPlaylistOpenViewer(Book book, Lesson lesson) {
        // Opens the viewer at the lesson's id.
        openBookByLessonId(lesson.lessonId);
    }

    private MultimediaPlaylistFragment getMultimediaPlaylistFragment() {
        // Position 1 is the course menu page, which exists only when hasCourseMenuPage is true.
        return (MultimediaPlaylistFragment) ViewPagerTool.findFragment(getChildFragmentManager(), pagerMain, 1);
    }

    @Override
    protected GoodsDetailBookInfoFragment getGoodsDetailBookInfoFragment() {
        // Position 0 is always the info page.
        return (GoodsDetailBookInfoFragment) ViewPagerTool.findFragment(getChildFragmentManager(), pagerMain, 0);
    }

    @Override
    public void onMultimediaPlaylistCloseClick() {

    }

    @Override
    public boolean onMyBackPress() {
        return false;
    }
}
