/*
 * Shows one spread of a PDF book, which is a single page or two side-by-side pages when the host
 * is landscape and not single-page, and lays overlays over it: search-highlight images, bookmark
 * icons, a trial-reading notice and media link boxes. onCreateView copies the layout mode and
 * bookState from the host activity, turns the "position" argument into leftPageNo, inflates the
 * single or double layout, places every overlay from bookState geometry, and registers this
 * fragment with the activity under leftPageNo until onDestroyView. After that the activity drives
 * it through observer callbacks for page turns, jumps, zoom, scrolling and media setup. EventBus
 * events received between onStart and onStop are passed to PDFPresenter together with
 * mPageBoxList. mPageBoxList is the shared state: initMediaData fills it, removeAllPageLinkBox
 * empties it, and most media callbacks iterate over it.
 */
package com.bravano.vvportal.viewer.pdf.turning;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.search.PDFSearchHelper;
import com.bravano.vvportal.util.CommonUtil;
import com.bravano.vvportal.util.PDFUtil;
import com.bravano.vvportal.viewer.fragment.BookBaseFragment;
import com.bravano.vvportal.viewer.fragment.BookTurningLeftRightFragment;
import com.bravano.vvportal.viewer.pdf.PDFPresenter;
import com.bravano.vvportal.viewer.pdf.event.ClickQuestionCheckEvent;
import com.bravano.vvportal.viewer.pdf.event.RefreshPageEvent;
import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.LinkSetting;
import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.MediaBaseEntity;
import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.PageLinkData;
import com.bravano.vvportal.viewer.pdf.mediacontroll.ui.EmbedVideoLayout;
import com.bravano.vvportal.viewer.pdf.mediacontroll.ui.PageBox;
import com.bravano.vvportal.viewer.pdf.mediacontroll.ui.PageLinkBox;
import com.bravano.vvportal.viewer.questionbank.event.CommitAnswerEvent;
import com.bravano.vvportal.viewer.questionbank.event.HighlightAnswerBlankEvent;
import com.bravano.vvportal.viewer.view.LinkHighlightView;
import com.bravano.vvportal.worker.uiworker.ViewerWorker;

import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookPageFragment extends BookBaseFragment implements BookTurningLeftRightFragment.PageFragObserver, View.OnClickListener {
    /**
     * Copied from the activity in onCreateView. Throughout the class, "double mode" means isLand
     * && !isLandSingle.
     */
    private boolean isLand;
    private boolean isLandSingle;
    /**
     * Becomes true after the first initMediaData builds the link boxes. Nothing in this class sets
     * it back to false, so later initMediaData calls only rescale.
     */
    private boolean initLinkOk;
    private ImageView icLeftBookmark;
    /**
     * Only null-checked uses are made of this and the other right-page views, because the single
     * layout may not contain them.
     */
    private ImageView icRightBookmark;

    private RelativeLayout rlAttach;
    /**
     * Child of rlAttach. getAttachmentPage lends it out and setAttachmentPage takes it back.
     */
    private RelativeLayout attachPage;
    //widget
    private RelativeLayout rlSearch;
    private LinkHighlightView lkHighlight;
    /**
     * Scrolled and animated together with rlSearch and mediaLayout, so the three overlay layers
     * stay aligned.
     */
    private RelativeLayout rlWidget;
    private ImageView ivSearchLeft;
    private ImageView ivSearchRight;
    //trial view
    private RelativeLayout rlTrialView;
    private TextView tvTrialMessage;
    private Button btnTrialConfirm;

    //media
    private ViewGroup mediaLayout;
    /**
     * Created in onCreateView. Several callbacks iterate it without a null check, so they rely on
     * the view having been created first.
     */
    private ArrayList<PageBox> mPageBoxList;

    /**
     * The "position" key is read back by setLeftPageNo. A fragment created without arguments falls
     * back to position 0.
     */
    public static BookPageFragment newInstance(int pagePosition) {
        BookPageFragment f = new BookPageFragment();
        Bundle args = new Bundle();
        args.putInt("position", pagePosition);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onDestroyView() {
        // Uses the same leftPageNo key that setViews registered with, so the activity stops
        // calling back into this destroyed view.
        mActivity.unregisterPageFragObserver(leftPageNo);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These must be copied before setLeftPageNo, which reads isLand, isLandSingle and
        // bookState.haveCover to map the position to a page number.
        bookState = mActivity.bookState;
        isLand = mActivity.isLand;
        isLandSingle = mActivity.isLandSingle;
        mPageBoxList = new ArrayList<>();
        setLeftPageNo();
        View rootView;
        // Double mode inflates the layout that has the right-page views. Otherwise those lookups
        // in getViews may return null.
        if (mActivity.isLand && !mActivity.isLandSingle)
            rootView = inflater.inflate(R.layout.viewer_fragment_book_page_double, container, false);
        else
            rootView = inflater.inflate(R.layout.viewer_fragment_book_page_single, container, false);

        // The order matters: views must be found before the setters dereference them, and setViews
        // registers the observer, so callbacks can only start once the views exist.
        getViews(rootView);
        setViews();
        refreshTrialViewDisplay();
        setHDPageImage();
        setRootViewListener(rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only while the fragment is started. onStop unregisters the same
        // instance.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void clearVideoEvent(ClearVideoEvent clearVideoEvent) {
        clearVideo();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void acceptRefreshPageEvent(RefreshPageEvent event) {
        // No page filter is applied here. leftPageNo is passed on so the presenter can decide
        // whether the event concerns this spread.
        PDFPresenter.checkBtnQuestion(leftPageNo, event, mPageBoxList, bookState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuestionCheckClick(ClickQuestionCheckEvent event) {
        PDFPresenter.onQuestionCheckClick(leftPageNo, event, mPageBoxList, bookState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommitAnswer(CommitAnswerEvent event) {
        // Only an event whose pageNo equals this fragment's leftPageNo is handled. In double mode,
        // any other page number is ignored here.
        if (leftPageNo == event.pageNo) {
            PDFPresenter.onCommitAnswer(event, mPageBoxList);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void highlightAnswerBlank(HighlightAnswerBlankEvent event) {
        if (leftPageNo == event.pageNo) {
            PDFPresenter.highlightAnswerBlank(event, mPageBoxList);
        }
    }

    /**
     * Any id that is missing from the inflated single or double layout leaves its field null.
     */
    private void getViews(View rootView) {
        //pdf页面
        rlPage = (RelativeLayout) rootView.findViewById(R.id.rl_page_image);
        ivPageLeft = (ImageView) rootView.findViewById(R.id.iv_page_image_left);
        ivPageRight = (ImageView) rootView.findViewById(R.id.iv_page_image_right);
        //widget
        rlAttach = (RelativeLayout) rootView.findViewById(R.id.rl_attachment);
        attachPage = (RelativeLayout) rootView.findViewById(R.id.rl_page_attachment);
        rlWidget = (RelativeLayout) rootView.findViewById(R.id.rl_widget);
        rlSearch = (RelativeLayout) rootView.findViewById(R.id.rl_search);
        ivSearchLeft = (ImageView) rootView.findViewById(R.id.iv_search_left);
        ivSearchRight = (ImageView) rootView.findViewById(R.id.iv_search_right);
        icLeftBookmark = (ImageView) rootView.findViewById(R.id.ic_left_bookmark);
        icRightBookmark = (ImageView) rootView.findViewById(R.id.ic_right_bookmark);
        //trial view
        rlTrialView = (RelativeLayout) rootView.findViewById(R.id.rl_trial_view);
        tvTrialMessage = (TextView) rootView.findViewById(R.id.tv_trial_view_message);
        btnTrialConfirm = (Button) rootView.findViewById(R.id.btn_trial_view_confirm);
        //media
        mediaLayout = (ViewGroup) rootView.findViewById(R.id.rl_media);
        lkHighlight = (LinkHighlightView) rootView.findViewById(R.id.link_highlight_view);
    }

    private void setViews() {
        setPageLayoutParams();
        setHighlightSearchLocation();
        setBookMarkLocation();
        setTrialViewLayoutParams();
        btnTrialConfirm.setOnClickListener(this);
        mActivity.registerPageFragObserver(leftPageNo, this);
    }

    protected void setPageLayoutParams() {
        // rlPage is placed in absolute coordinates, while the page images inside it are positioned
        // relative to rlPage, so their margins start at 0.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) rlPage.getLayoutParams();
        mlp.leftMargin = (int) bookState.pageX;
        mlp.topMargin = (int) bookState.pageY;
        mlp.width = (int) bookState.pageW;
        mlp.height = (int) bookState.pageH;

        if (isLand && !isLandSingle) {
            //双页模式，左页的宽度为控件宽度的一半
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivPageLeft.getLayoutParams();
            // The right image starts where the left one ends. For example, pageW 1000 and pageH
            // 700 give two 500x700 images at x 0 and x 500.
            int halfWidth = (int) (bookState.pageW / 2f);
            lp.leftMargin = 0;
            lp.topMargin = 0;
            lp.width = halfWidth;
            lp.height = (int) bookState.pageH;
            //右页的宽度和左边相同，右页左边需要挪动一半控件宽度的距离
            if (ivPageRight != null) {
                RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) ivPageRight.getLayoutParams();
                lp2.leftMargin = halfWidth;
                lp2.topMargin = 0;
                lp2.width = halfWidth;
                lp2.height = (int) bookState.pageH;
            }
        } else {
            //单页模式，左页的宽度为整个控件宽度
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivPageLeft.getLayoutParams();
            lp.leftMargin = 0;
            lp.topMargin = 0;
            lp.width = (int) bookState.pageW;
            lp.height = (int) bookState.pageH;
        }
    }

    /**
     * Unlike the page images, the search images are offset by pageX and pageY themselves. For
     * example, with pageX 40 and pageW 1000 the right image starts at 40 + 500 = 540.
     */
    private void setHighlightSearchLocation() {
        //搜索高亮
        if (isLand && !isLandSingle) {
            //双页模式
            RelativeLayout.LayoutParams lp0 = (RelativeLayout.LayoutParams) ivSearchLeft.getLayoutParams();
            lp0.leftMargin = (int) (bookState.pageX);
            lp0.topMargin = (int) (bookState.pageY);
            lp0.width = (int) (bookState.pageW / 2f);
            lp0.height = (int) bookState.pageH;

            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) ivSearchRight.getLayoutParams();
            lp1.leftMargin = (int) (bookState.pageX + bookState.pageW / 2f);
            lp1.topMargin = (int) (bookState.pageY);
            lp1.width = (int) (bookState.pageW / 2f);
            lp1.height = (int) bookState.pageH;
        } else {
            //单页模式
            RelativeLayout.LayoutParams lp0 = (RelativeLayout.LayoutParams) ivSearchLeft.getLayoutParams();
            lp0.leftMargin = (int) (bookState.pageX);
            lp0.topMargin = (int) (bookState.pageY);
            lp0.width = (int) bookState.pageW;
            lp0.height = (int) bookState.pageH;
        }
    }

    private void setBookMarkLocation() {
        // Horizontal inset of each bookmark icon from the page edge. For example, with pageX 40
        // and pageW 1000, the left icon sits at 80 and the right or single icon at 1000.
        float margin = 40f;
        //书签
        if (isLand && !isLandSingle) {
            //双页模式
            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) icLeftBookmark.getLayoutParams();
            lp2.leftMargin = (int) (bookState.pageX + margin);
            lp2.topMargin = (int) (bookState.pageY);
            if (icRightBookmark != null) {
                RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) icRightBookmark.getLayoutParams();
                lp3.leftMargin = (int) (bookState.pageX + bookState.pageW - margin);
                lp3.topMargin = (int) (bookState.pageY);
            }
        } else {
            //单页模式
            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) icLeftBookmark.getLayoutParams();
            lp2.leftMargin = (int) (bookState.pageX + bookState.pageW - margin);
            lp2.topMargin = (int) (bookState.pageY);
        }
    }

    /**
     * The notice is positioned relative to its parent, with no pageX offset. In double mode it
     * covers the left half only when bookFreePages is the left page, and the right half in every
     * other case.
     */
    private void setTrialViewLayoutParams() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlTrialView.getLayoutParams();
        if (isLand && !isLandSingle) {
            //双页模块，设置试读的宽度为页面的宽度的一半，高度和页面的高度一致
            if (bookState.bookFreePages == leftPageNo) {
                //当试读页在左页，左边距为布局的左边
                lp.leftMargin = 0;
                lp.topMargin = 0;
                lp.width = (int) (bookState.pageW / 2f);
                lp.height = (int) bookState.pageH;
            } else {
                //当前页在右页，左边距为布局的中间的位置
                lp.leftMargin = (int) (bookState.pageW / 2f);
                lp.topMargin = 0;
                lp.width = (int) (bookState.pageW / 2f);
                lp.height = (int) bookState.pageH;
            }
        } else {
            //单页模块，设置试读的宽度为页面的宽度的，高度和页面的高度一致
            lp.leftMargin = 0;
            lp.topMargin = 0;
            lp.width = (int) bookState.pageW;
            lp.height = (int) bookState.pageH;
        }
    }

    private void setLeftPageNo() {
        Bundle bundle = getArguments();
        int pagePosition = 0;
        if (bundle != null) {
            pagePosition = bundle.getInt("position");
        }

        // Only the left page number of the returned pair is kept. The right page is treated
        // elsewhere as leftPageNo + 1.
        int[] pages = PDFUtil.getLeftRightPageNoByPosition(isLand, isLandSingle, bookState.haveCover, pagePosition);

        leftPageNo = pages[0];
    }

    @Override
    public void onRefreshTrialViewDisplay() {
        refreshTrialViewDisplay();
    }

    @Override
    public void onLowTurnPageCompleted() {
        ViewerWorker.getInstance().checkPageLoad(bookState.bookId, leftPageNo, bookState.isLandSingle, bookState.pageCounts, bookState.book.type, bookState.isOffLineRead);

        if (isLoadHDFail) {
            super.setHDPageImage();
        }
        showHighlightSearch();
        refreshTrialViewDisplay();
        resetLinkStyle();
    }

    /**
     * 重置链接的样式
     */
    private synchronized void resetLinkStyle() {
        if (mPageBoxList != null) {
            for (PageBox mPageBox : mPageBoxList) {
                mPageBox.resetLinkStyle();
            }
        }
    }

    @Override
    public void pdfJumpCompleteShowPage() {
        // After a jump, the high-definition image is loaded unconditionally, unlike
        // onLowTurnPageCompleted, which loads it only after an earlier failure.
        super.setHDPageImage();
        refreshTrialViewDisplay();
    }

    @Override
    public void checkPdfJump() {
        ViewerWorker.getInstance().checkPageLoad(bookState.bookId, leftPageNo, bookState.isLandSingle, bookState.pageCounts, bookState.book.type, bookState.isOffLineRead);
    }

    @Override
    public void imgJumpComplete(int contentId, int position) {
        refreshImageLinkByMediaIdPageNo(contentId, position);
    }

    @Override
    public void hiddenHighlightSearch() {
        if (isLand && !isLandSingle) {
            //双页模式
            hiddenHighlightImageView(ivSearchLeft);
            hiddenHighlightImageView(ivSearchRight);
        } else {
            //单页模式
            hiddenHighlightImageView(ivSearchLeft);
        }
    }

    private void hiddenHighlightImageView(ImageView ivHighlight) {
        if (ivHighlight != null) {
            // INVISIBLE keeps the view's layout space, so its positions stay valid for the next
            // highlight.
            ivHighlight.setVisibility(View.INVISIBLE);
            CommonUtil.clearImageView(ivHighlight);
        }
    }

    @Override
    public void showHighlightSearch() {
        if (isLand && !isLandSingle) {
            //双页模式
            showHighlightImageView(ivSearchLeft, bookState.leftPageNo, true);
            showHighlightImageView(ivSearchRight, bookState.rightPageNo, true);
        } else {
            //单页模式
            showHighlightImageView(ivSearchLeft, bookState.leftPageNo, false);
        }
    }

    private void showHighlightImageView(ImageView ivHighlight, int pageIndex, boolean isNeedMerge) {
        // The result arrives through a callback. A bitmap is shown and immediately rescaled to the
        // current zoom. No bitmap means the old bitmap is erased to transparent in place and the
        // view is hidden.
        PDFSearchHelper.showHighlightImageView(ivHighlight, pageIndex, isNeedMerge,
                mActivity.getViewerDataFragment(), bookState, bitmap -> {
                    if (bitmap != null) {
                        ivHighlight.setImageBitmap(bitmap);
                        scaleViews();
                        ivHighlight.setVisibility(View.VISIBLE);
                    } else {
                        BitmapDrawable d = (BitmapDrawable) ivHighlight.getDrawable();
                        if (d != null && d.getBitmap() != null) {
                            Bitmap bmp = d.getBitmap();
                            bmp.eraseColor(Color.argb(0, 0, 0, 0));
                        }
                        ivHighlight.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * 显示试读提示信息
     */
    private void refreshTrialViewDisplay() {
        // The notice needs both the trial flag and a trial page. chargeType 2 shows the login
        // texts and 3 the buy texts, and other values leave the text and button as they were.
        if (bookState.shidu && checkIsTrialPage()) {
            // show trial view
            setTrialViewLayoutParams();
            if (bookState.book.chargeType == 2) {
                tvTrialMessage.setText(getResources().getString(R.string.sts_12008));
                btnTrialConfirm.setText(getResources().getString(R.string.sts_12006));
                btnTrialConfirm.setBackgroundColor(getResources().getColor(R.color.viewer_trial_view_login_button_background));
            } else if (bookState.book.chargeType == 3) {
                tvTrialMessage.setText(getResources().getString(R.string.sts_13014));
                btnTrialConfirm.setText(getResources().getString(R.string.sts_13011));
                btnTrialConfirm.setBackgroundColor(getResources().getColor(R.color.viewer_trial_view_buy_button_background));
            }
            rlTrialView.setVisibility(View.VISIBLE);
        } else {
            rlTrialView.setVisibility(View.GONE);
        }
    }


    /**
     * 当前页是否为试读页
     *
     * @return true, 是, 反之, 否.
     */
    private boolean checkIsTrialPage() {
        // In double mode either half can be the trial page. For example, bookFreePages 5 with
        // leftPageNo 4 matches the right page.
        if (isLand && !isLandSingle) {
            return bookState.bookFreePages == leftPageNo || bookState.bookFreePages == (leftPageNo + 1);
        } else {
            return bookState.bookFreePages == leftPageNo;
        }
    }

    /**
     * 当前页是否可见的
     *
     * @return true, 可见, 反之, 不可见.
     */
    private boolean checkIsVisiblePage() {
        // True only for the spread the reader is currently on, because bookState.leftPageNo is the
        // shared current page.
        return bookState.leftPageNo == leftPageNo;
    }


    @Override
    public boolean checkClickConfirmButton(float mx, float my) {
        int[] location = new int[2];
        btnTrialConfirm.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        float ex = x + btnTrialConfirm.getWidth() * bookState.zoomScale;
        float ey = y + btnTrialConfirm.getHeight() * bookState.zoomScale;
        if (mx > x && mx < ex && my > y && my < ey) return true;
        return false;
    }

    @Override
    public boolean checkClickPageLink(float mx, float my) {
        boolean b = false;
        if (mPageBoxList != null) {
            for (PageBox mPageBox : mPageBoxList) {
                b = mPageBox.checkInLinkRect(mx, my);
                if (b) {
                    break;
                }
            }
        }
        return b;
    }

    @Override
    public void onChangePageBookmarkVisible(int pageNum, boolean isVisible) {
        // Only page leftPageNo + 1 in double mode goes to the right icon. Any other pageNum,
        // including numbers outside this spread, toggles the left icon.
        if (isLand && !isLandSingle && leftPageNo + 1 == pageNum) {
            //双页模式于右侧页码，设置右侧书签的可见性
            if (icRightBookmark != null) {
                if (isVisible) icRightBookmark.setVisibility(View.VISIBLE);
                else icRightBookmark.setVisibility(View.INVISIBLE);
            }
        } else {
            if (isVisible) icLeftBookmark.setVisibility(View.VISIBLE);
            else icLeftBookmark.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_trial_view_confirm:
                // Requiring the visible spread keeps a neighbouring, off-screen fragment's button
                // from starting a login or purchase.
                if (checkIsTrialPage() && checkIsVisiblePage()) {
                    if (bookState.shidu && bookState.book.chargeType == 2) {
                        //登陆按钮
                        loginBtnClick();
                    } else if (bookState.shidu && bookState.book.chargeType == 3) {
                        //购买按钮
                        buyBtnClick();
                    }
                }
                break;
        }
    }

    private void loginBtnClick() {
        mActivity.clickBtnLogin();
    }

    private void buyBtnClick() {
        mActivity.pdfEpubBuyBook(bookState);
    }

    @Override
    public void initMediaData(PageLinkData leftGroup, PageLinkData rightGroup, PageBox mShownPageBox) {
        if (!initLinkOk) {
            removeAllPageLinkBox();

            // 添加左页
            if (leftGroup != null)
                addLinkToPage(leftGroup, mShownPageBox, false);
            // 添加右页
            if (rightGroup != null)
                addLinkToPage(rightGroup, mShownPageBox, true);

            // Styles are reset only for the spread currently on screen.
            if (leftPageNo == bookState.leftPageNo) {
                resetLinkStyle();
            }
            initLinkOk = true;
        }
        scaleViews();
    }

    private void scaleViews() {
        // Acts only above zoom 1. At zoom 1 or below, nothing is done, so transforms applied
        // earlier are not undone by this call.
        if (bookState.zoomScale > 1) changeAttackScale(bookState.zoomScale, bookState.zoomTranslationX, bookState.zoomTranslationY);
    }

    /**
     * Null entities are skipped. With no mediaLayout, no box is added at all.
     */
    private synchronized void addLinkToPage(PageLinkData pageLinkData, PageBox mShownPageBox, boolean isRightPage) {
        for (int i = 0; i < pageLinkData.pageAllLinkList.size(); i++) {
            MediaBaseEntity linkEntity = pageLinkData.pageAllLinkList.get(i);
            if (linkEntity == null) continue;
            if (mediaLayout == null) continue;
            // The box already on screen for this entity is reused instead of being recreated.
            if (mShownPageBox != null && linkEntity.equals(mShownPageBox.mMediaEntity)) {
                ViewParent vp = mShownPageBox.getParent();
                // An Android view can have only one parent, so the box is detached from its old
                // parent before addView.
                if (vp != null && vp instanceof ViewGroup) {
                    ((ViewGroup) vp).removeView(mShownPageBox);
                }
                mediaLayout.addView(mShownPageBox);
                mShownPageBox.setField(linkEntity, mActivity, bookState, isRightPage);
                mShownPageBox.setLinkPosition();
                mPageBoxList.add(mShownPageBox);
                mShownPageBox.clearViewDetachFlag();
            } else {
                PageLinkBox box = new PageLinkBox(mActivity);
                // The new box is attached before initLink, which also receives mediaLayout.
                mediaLayout.addView(box);
                box.initLink(linkEntity, mActivity, bookState, isRightPage, mediaLayout);
                mPageBoxList.add(box);
                box.clearViewDetachFlag();
            }
        }
    }

    //移除所有的PageBox
    @Override
    public synchronized void removeAllPageLinkBox() {
        //隐藏多媒体矩形动画
        hideAnimAudioRect();
        if (mPageBoxList != null) {
            for (PageBox mPageBox : mPageBoxList) {
                mPageBox.stopBlink();
                mPageBox.clearLink();
            }
            mPageBoxList.clear();
        }
        if (mediaLayout != null) mediaLayout.removeAllViews();
    }

    public synchronized void clearVideo() {
        // Only PageLinkBox instances can hold an embedded video layout. Other PageBox types are
        // skipped.
        for (PageBox mPageBox : mPageBoxList) {
            if (mPageBox instanceof PageLinkBox) {
                PageLinkBox pageLinkBox = (PageLinkBox) mPageBox;
                EmbedVideoLayout embedVideoLayout = pageLinkBox.getmEmbedVideoLayout();
                if (embedVideoLayout != null) {
                    embedVideoLayout.clearVideo();
                }
            }
        }
    }

    @Override
    public RelativeLayout getAttachmentPage() {
        // Detaches attachPage only while rlAttach has children. The same view is returned either
        // way, for the caller to place elsewhere.
        if (rlAttach != null && rlAttach.getChildCount() > 0) rlAttach.removeView(attachPage);
        return attachPage;
    }

    @Override
    public void setAttachmentPage() {
        // Re-adds attachPage only when rlAttach is empty, so calling it twice does not add the
        // view twice.
        if (rlAttach != null && rlAttach.getChildCount() == 0) rlAttach.addView(attachPage);
    }

    @Override
    public void changeAttackScale(float scale, float transX, float transY) {
        // The page origin grows by (scale - 1). For example, pageX 40 at scale 2 gives an offset
        // of 40, which the link boxes and the highlight subtract after scaling.
        float scaledTransX = bookState.pageX * (scale - 1);
        float scaledTransY = bookState.pageY * (scale - 1);
        // Link boxes and the audio highlight are resized through layout params, while bookmarks,
        // search images and the trial notice use view transforms. After that, the three layers are
        // scrolled by transX and transY.
        changeLinkScale(scale, scaledTransX, scaledTransY);
        changeLinkHighlightScale(scale, scaledTransX, scaledTransY);
        changeBookmarkScale(scale);
        changeSearchHighlightScale(scale);
        changeTrialViewScale(scale);
        changeAttachTranslate(transX, transY);
    }

    private void changeLinkScale(float scale, float scaledTransX, float scaledTransY) {
        if (mediaLayout != null) {
            int childSize = mediaLayout.getChildCount();
            for (int i = 0; i < childSize; i++) {
                View view = mediaLayout.getChildAt(i);
                if (view instanceof PageLinkBox) {
                    PageLinkBox pageLinkBox = (PageLinkBox) view;

                    // For example, boxLeft 100 at scale 2 with pageX 40 gives left = 200 - 40 =
                    // 160.
                    int left = (int) (pageLinkBox.boxLeft * scale - scaledTransX);
                    int top = (int) (pageLinkBox.boxTop * scale - scaledTransY);
                    int width = (int) (pageLinkBox.boxWidth * scale);
                    int height = (int) (pageLinkBox.boxHeight * scale);

                    // Boxes with showType 7 get extra question scaling, given the already computed
                    // left and top, before their own params are set.
                    if (pageLinkBox.mMediaEntity.showType == 7) {
                        pageLinkBox.setQuestionLinkScale(scale, scaledTransX, scaledTransY, left, top);
                    }
                    setLinkZoomLayoutParams(pageLinkBox, left, top, width, height);
                }
            }
        }
    }

    private void changeLinkHighlightScale(float scale, float scaledTransX, float scaledTransY) {
        if (lkHighlight != null) {
            // Scales the highlight's end position, where its animation settles, not where it
            // started.
            int left = (int) (lkHighlight.endX * scale - scaledTransX);
            int top = (int) (lkHighlight.endY * scale - scaledTransY);
            int width = (int) (lkHighlight.endWidth * scale);
            int height = (int) (lkHighlight.endHeight * scale);
            setLinkZoomLayoutParams(lkHighlight, left, top, width, height);
        }
    }

    private void setLinkZoomLayoutParams(View view, int left, int top, int width, int height) {
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        mlp.leftMargin = left;
        mlp.topMargin = top;
        mlp.width = width;
        mlp.height = height;
        view.requestLayout();
        // Requests a new layout and repaints only the new bounds.
        view.invalidate(left, top, left + width, top + height);
    }

    private void changeBookmarkScale(float scale) {
        setViewZoomScale(icLeftBookmark, scale);
        setViewZoomScale(icRightBookmark, scale);
    }

    private void changeSearchHighlightScale(float scale) {
        setViewZoomScale(ivSearchLeft, scale);
        if (isLand && !isLandSingle) setViewZoomScale(ivSearchRight, scale);
    }

    private void changeTrialViewScale(float scale) {
        setViewZoomScale(rlTrialView, scale);
    }

    /**
     * The pivot is at the top-left, so scaling grows right and down. The translation then scales
     * the view's distance from the page origin. For example, leftMargin 1000, pageX 40 and scale 2
     * give transX 960, which puts the left edge at 1960 = 40 + 960 * 2.
     */
    private void setViewZoomScale(View view, float scale) {
        if (view != null) {
            view.setPivotX(0);
            view.setPivotY(0);
            view.setScaleX(scale);
            view.setScaleY(scale);

            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            float transX = (mlp.leftMargin - bookState.pageX) * (scale - 1);
            float transY = (mlp.topMargin - bookState.pageY) * (scale - 1);
            view.setTranslationX(transX);
            view.setTranslationY(transY);
        }
    }

    @Override
    public void changeAttachTranslate(float transX, float transY) {
        // The scroll offset is the translation plus the page origin. For example, transX -50 with
        // pageX 40 scrolls to x -10. Applying it to all three layers keeps them aligned.
        int scrollX = (int) (transX + bookState.pageX);
        int scrollY = (int) (transY + bookState.pageY);
        scrollViewToPosition(rlSearch, scrollX, scrollY);
        scrollViewToPosition(mediaLayout, scrollX, scrollY);
        scrollViewToPosition(rlWidget, scrollX, scrollY);
    }

    private void scrollViewToPosition(View view, int scrollX, int scrollY) {
        if (view != null) view.scrollTo(scrollX, scrollY);
    }

    @Override
    public void attachTurnPageAnimation(int startX, int endX) {
        startAnimatorByView(rlSearch, startX, endX);
        startAnimatorByView(mediaLayout, startX, endX);
        startAnimatorByView(rlWidget, startX, endX);
    }

    @Override
    public void setDraggingStatus(boolean b) {
        for (PageBox mPageBox : mPageBoxList) {
            mPageBox.setDraggingStatus(b);
        }
    }

    private void startAnimatorByView(View view, int startX, int endX) {
        if (view != null) ObjectAnimator.ofInt(view, "scrollX", startX, endX).setDuration(500L).start();
    }

    @Override
    public void hideAnimAudioRect() {
        if (lkHighlight != null) {
            lkHighlight.resetAnim();
            lkHighlight.gone();
        }
    }

    @Override
    public void showAnimAudioRect(MediaBaseEntity linkEntity, boolean isAudioClicked, LinkSetting linkSetting) {
        for (PageBox mPageBox : mPageBoxList) {
            if (mPageBox != null && mPageBox.mMediaEntity != null &&
                    mPageBox.mMediaEntity.eventType == 2 &&
                    mPageBox.mMediaEntity.equals(linkEntity)) {
                if (lkHighlight != null && mPageBox instanceof PageLinkBox) {
                    PageLinkBox pageLinkBox = (PageLinkBox) mPageBox;
                    // A click animates the highlight to the box, and otherwise the highlight is
                    // placed there at once.
                    if (isAudioClicked) {
                        lkHighlight.setNewPositionWithAnim(pageLinkBox.boxLeft, pageLinkBox.boxTop, (int) pageLinkBox.boxWidth, (int) pageLinkBox.boxHeight, linkSetting, bookState);
                    } else {
                        lkHighlight.setInitPosition(pageLinkBox.boxLeft, pageLinkBox.boxTop, (int) pageLinkBox.boxWidth, (int) pageLinkBox.boxHeight, linkSetting, bookState);
                    }
                }
            }
        }
    }

    @Override
    public void pauseAllVideo() {
        for (PageBox mPageBox : mPageBoxList) {
            mPageBox.pauseVideoMedia();
        }
    }

    @Override
    public void stopOnlineVideo() {
        for (PageBox mPageBox : mPageBoxList) {
            mPageBox.stopOnlineVideo();
        }
    }

    /**
     * Each box receives the same mediaId and offset.
     */
    public void refreshImageLinkByMediaIdPageNo(int mediaId, int offset) {
        if (mPageBoxList != null) {
            for (PageBox mPageBox : mPageBoxList) {
                mPageBox.refreshLinkImage(mediaId, offset);
            }
        }
    }

    @Override
    public PageBox getCurrentPageBox(MediaBaseEntity linkEntity) {
        if (mPageBoxList != null)
            for (PageBox pageBox : mPageBoxList)
                if (pageBox.mMediaEntity.equals(linkEntity)) return pageBox;
        return null;
    }

    @Override
    public void pauseVideoExcept(MediaBaseEntity linkEntity) {
        if (mPageBoxList != null)
            for (PageBox pageBox : mPageBoxList)
                if (!pageBox.mMediaEntity.equals(linkEntity))
                    pageBox.pauseVideoMedia();
    }
}
