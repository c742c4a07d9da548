/*
 * Displays a zoomed book page or two-page spread and relays touch gestures from an outer touch
 * layout to a ZoomImageView. The layout chosen, double-page or single, depends on landscape flags
 * copied from the activity. ZoomImageView calls back through ZoomImageCallback; the fragment then
 * scales and scrolls the page views, stores the values in the shared bookState and forwards them
 * to a BookZoomListener. At a zoom scale of 2 or more it asks the base class to render a sharper
 * bitmap for the visible rect, which arrives in onRectPageImageDrawEnd. A trial overlay with a
 * login or buy button covers the page whose number equals bookFreePages.
 */
package com.bravano.vvportal.viewer.pdf.turning;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.viewer.fragment.BookBaseFragment;
import com.bravano.vvportal.viewer.pdf.interfaces.TurnPageByPageNoListener;

public class BookZoomFragment extends BookBaseFragment
        implements ZoomImageView.ZoomImageCallback, BookBaseFragment.ZoomPageDrawRectCallBack, View.OnClickListener {

    public static BookZoomFragment newInstance() {
        return new BookZoomFragment();
    }

    /*ZoomImage全局监听事件*/
    private BookZoomListener bookZoomListener;
    /*是否横屏*/
    private boolean isLand;
    /*是否横屏单页*/
    private boolean isLandSingle;

    /*附件容器*/
    private RelativeLayout rlAttach;
    /*zoom image view*/
    private ZoomImageView ivZoomImage;
    /*试读阅读提示view*/
    protected RelativeLayout rlTrialView;
    /*试读阅读提示标题*/
    protected TextView tvTrialTitle;
    /*试读阅读提示message*/
    protected TextView tvTrialMessage;
    /*试读阅读提示button*/
    protected Button btnTrialConfirm;

    @Override
    public void onDestroyView() {
        // Clears the flag that turnPageAnimationEnd otherwise clears, so a spread destroyed
        // mid-turn does not leave bookState marked as turning.
        bookState.isZoomTurning = false;
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // These three values must be read before getViews and setViews, because both the layout
        // choice and every size computed later depend on them.
        bookState = mActivity.bookState;
        isLand = mActivity.isLand;
        isLandSingle = mActivity.isLandSingle;

        View v;

        /*横屏双页*/
        if (isLand && !isLandSingle) {
            // Only this layout is used in landscape double-page mode; ivPageRight is null-checked
            // elsewhere because findViewById returns null when the inflated layout has no such id.
            v = inflater.inflate(R.layout.viewer_fragment_zoom_page_double, container, false);
        } else {
            v = inflater.inflate(R.layout.viewer_fragment_zoom_page_single, container, false);
        }

        getViews(v);

        setRootViewListener(v);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has found the views, so every field setViews touches is already
        // bound.
        setViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The page may have changed while the fragment was stopped or hidden, so the overlay is
        // re-evaluated for the current bookState.leftPageNo.
        refreshTrialViewDisplay(bookState.leftPageNo);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        refreshTrialViewDisplay(bookState.leftPageNo);
    }

    /*初始化view*/
    private void getViews(View v) {
        // rlPage, ivPageLeft and ivPageRight are fields inherited from BookBaseFragment; the
        // remaining views belong to this class.
        rlPage = v.findViewById(R.id.rl_page_image);
        ivPageLeft = v.findViewById(R.id.iv_page_image_left);
        ivPageRight = v.findViewById(R.id.iv_page_image_right);

        rlAttach = v.findViewById(R.id.rl_attachment);
        ivZoomImage = v.findViewById(R.id.iv_zoom_image);

        rlTrialView = v.findViewById(R.id.rl_trial_view);
        tvTrialTitle = v.findViewById(R.id.tv_trial_view_title);
        tvTrialMessage = v.findViewById(R.id.tv_trial_view_message);
        btnTrialConfirm = v.findViewById(R.id.btn_trial_view_confirm);
    }

    /**
     * Sizes the views first, then binds ZoomImageView to this callback and loads the HD image. A
     * zoom saved in bookState above 1 is re-applied around the screen centre: for example, a
     * 1080x1920 screen gives a focus of (540, 960).
     */
    private void setViews() {
        setDefaultZoomPageLayoutParams();
        setTrialViewLayoutParams();
        ivZoomImage.init(this, bookState, isLand, isLandSingle);
        ivZoomImage.clearRectZoomImage();
        btnTrialConfirm.setOnClickListener(this);
        showHDImage(bookState.leftPageNo);

        if (bookState.zoomScale > 1.0f) {
            zoomToScaleByPoint(
                    bookState.zoomScale,
                    bookState.screenWidth / 2.0f,
                    bookState.screenHeight / 2.0f
            );
            // Only draws when the restored scale is at least 2, because showDrawRectImage checks
            // this itself.
            showDrawRectImage(bookState.leftPageNo);
        }
    }

    /**
     * Implemented by the host so that scale, scroll, page turns and the exit from zoom mode reach
     * the rest of the viewer.
     */
    public interface BookZoomListener extends TurnPageByPageNoListener {
        void onAttachTurnPageAnimation(int targetPageNo, int oldTranslationX, int newTranslationX);

        void onSwitchZoomToNormal();

        void onChangePageScale(float scale, float x, float y);

        void onChangePageTranslate(float x, float y);
    }

    public void setBookZoomListener(BookZoomListener bookZoomListener) {
        this.bookZoomListener = bookZoomListener;
    }

    /*设置默认ZoomPage的layoutParams*/
    protected void setDefaultZoomPageLayoutParams() {
        // pageW is the width of the whole spread, so each page gets half: with pageW 1600 the left
        // page spans 0 to 800 and the right page starts at a margin of 800 with a width of 800.
        if (isLand && !isLandSingle) {
            RelativeLayout.LayoutParams layoutParamsLeft = (RelativeLayout.LayoutParams) ivPageLeft.getLayoutParams();
            layoutParamsLeft.leftMargin = 0;
            layoutParamsLeft.topMargin = 0;
            layoutParamsLeft.width = (int) (bookState.pageW / 2);
            layoutParamsLeft.height = (int) bookState.pageH;

            if (ivPageRight != null) {
                RelativeLayout.LayoutParams layoutParamsRight = (RelativeLayout.LayoutParams) ivPageRight.getLayoutParams();
                layoutParamsRight.leftMargin = (int) (bookState.pageW / 2);
                layoutParamsRight.topMargin = 0;
                layoutParamsRight.width = (int) (bookState.pageW / 2);
                layoutParamsRight.height = (int) bookState.pageH;
            }

        } else {
            RelativeLayout.LayoutParams layoutParamsSingle = (RelativeLayout.LayoutParams) ivPageLeft.getLayoutParams();
            layoutParamsSingle.leftMargin = 0;
            layoutParamsSingle.topMargin = 0;
            layoutParamsSingle.width = (int) bookState.pageW;
            layoutParamsSingle.height = (int) bookState.pageH;

        }
    }

    /*添加附着到zoom*/
    public void addAttachmentToZoom(RelativeLayout rl) {
        // Adds a layout only when the container is empty, so it holds at most one attachment; a
        // null argument is ignored.
        if (rlAttach != null && rlAttach.getChildCount() == 0) {
            if (rl != null) rlAttach.addView(rl);
        }
    }

    /*从zoom移除附着*/
    public void removeAttachmentFromZoom() {
        if (rlAttach != null && rlAttach.getChildCount() > 0) {
            rlAttach.removeAllViews();
        }
    }

    /*刷新试读提示view显示*/
    public void refreshTrialViewDisplay(int leftPageNo) {
        boolean isTrialPage = checkIsTrialPage(leftPageNo);

        // With chargeType 2 the overlay shows login text and colour, and with 3 buy text and
        // colour; any other chargeType still shows the overlay with its texts unchanged.
        if (bookState.shidu && isTrialPage) {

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

    /*判断是否试读页*/
    private boolean checkIsTrialPage(int leftPageNo) {
        // A double-page spread covers leftPageNo and leftPageNo + 1, so bookFreePages 10 matches a
        // leftPageNo of 9 or 10; single-page mode needs an exact match.
        return isLand && !isLandSingle ? bookState.bookFreePages == leftPageNo || bookState.bookFreePages == leftPageNo + 1 :
                bookState.bookFreePages == leftPageNo;
    }

    /*设置trial view布局参数*/
    private void setTrialViewLayoutParams() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlTrialView.getLayoutParams();
        if (isLand && !isLandSingle) {

            int trialPageNo = bookState.bookFreePages;

            // Compares against the fragment's own leftPageNo field: the overlay covers the left
            // half when the trial page is on the left, and otherwise the right half.
            if (trialPageNo == leftPageNo) {
                params.leftMargin = 0;
                params.topMargin = 0;
                params.width = (int) (bookState.pageW / 2);
                params.height = (int) bookState.pageH;
            } else {
                params.leftMargin = (int) (bookState.pageW / 2);
                params.topMargin = 0;
                params.width = (int) (bookState.pageW / 2);
                params.height = (int) bookState.pageH;
            }

        } else {
            params.leftMargin = 0;
            params.topMargin = 0;
            params.width = (int) bookState.pageW;
            params.height = (int) bookState.pageH;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_trial_view_confirm:
                // The button's action follows the same chargeType split as the texts set in
                // refreshTrialViewDisplay.
                if (bookState.shidu && bookState.book.chargeType == 2) {
                    loginBtnClick();
                } else if (bookState.shidu && bookState.book.chargeType == 3) {
                    buyBtnClick();
                }
                break;
        }
    }

    /*登录按钮点击*/
    private void loginBtnClick() {
        mActivity.clickBtnLogin();
    }

    /*购买按钮点击*/
    private void buyBtnClick() {
        mActivity.pdfEpubBuyBook(bookState);
    }

    /*检查点击位置是否在确认按钮内*/
    public boolean checkInConfirmButtonRect(float downX, float downY) {
        int[] xy = new int[2];
        // getLocationOnScreen gives the button's top-left on screen.
        btnTrialConfirm.getLocationOnScreen(xy);

        float left = xy[0];
        float top = xy[1];

        // getWidth and getHeight return the unscaled size, while the overlay is scaled by
        // zoomScale about its top-left corner. For example, a 200x80 button at (100, 300) at zoom
        // 2 spans x 100 to 500 and y 300 to 460; points on the edge do not count.
        float right = left + btnTrialConfirm.getWidth() * bookState.zoomScale;
        float bottom = top + btnTrialConfirm.getHeight() * bookState.zoomScale;

        return 	downX > left &&
                downX < right &&
                downY > top &&
                downY < bottom;
    }

    /*刷新zoom页*/
    public void refreshZoomPage(int leftPageNo) {

        showHDImage(leftPageNo);
        showDrawRectImage(leftPageNo);
        refreshTrialViewDisplay(leftPageNo);
    }

    /*重写清空图片*/
    @Override
    public void clearPageImage() {
        super.clearPageImage();
        clearDrawRectImage();
    }

    /*显示高清页*/
    private void showHDImage(int leftPageNo) {
        // Decodes again only when the page changed or the previous HD load failed. setHDPageImage
        // takes no page argument, so the field is assigned first.
        if (leftPageNo != this.leftPageNo || isLoadHDFail) {
            this.leftPageNo = leftPageNo;
            super.setHDPageImage();
        }
    }

    /*清空drawRect图片*/
    public void clearDrawRectImage() {
        if (ivZoomImage != null) ivZoomImage.clearRectZoomImage();
    }

    /*DrawRect显示一页*/
    public void showDrawRectImage(int leftPageNo) {
        clearDrawRectImage();

        // Below a scale of 2 no sharper rect is requested, so the page shows only the HD image;
        // the result arrives in onRectPageImageDrawEnd.
        if (bookState.zoomScale >= 2.0f) {

            if (ivZoomImage != null) {
                this.leftPageNo = leftPageNo;
                super.getDrawRectPageImage(this, ivZoomImage.calculateRect());
            }
        }
    }

    /*drawRect结束*/
    @Override
    public void onRectPageImageDrawEnd(int leftPageNo, int x, int y, int inputRectWidth, Bitmap outputBitMap) {
        if (ivZoomImage != null) {
            ivZoomImage.showRectZoomImage(leftPageNo, x, y, inputRectWidth, outputBitMap);
        }
    }

    /*子view的touchdown，share给ToucheLayout*/
    public void touchDown(float downX, float downY) {
        if (ivZoomImage != null) {
            ivZoomImage.touchDown(downX, downY);

            /*取消绘制当前矩阵图片*/
            super.cancelDrawRectPageImage();
            ivZoomImage.clearRectZoomImage();

        }
    }

    /*ToucheLayout开始Zoom事件，share给ZoomImageView*/
    public void startZoom(float downX, float downY) {
        if (ivZoomImage != null) ivZoomImage.startZoom(downX, downY);
    }

    /*ToucheLayout正在Zoom事件，share给ZoomImageView*/
    public void zooming(float scaleFactor, float focusX, float focusY) {
        if (ivZoomImage != null) ivZoomImage.zooming(scaleFactor, focusX, focusY);
    }

    /*按指定点缩放ZoomImageView到指定比例*/
    public void zoomToScaleByPoint(float scale, float focusX, float focusY) {
        if (ivZoomImage != null) ivZoomImage.zoomToScaleByPoint(scale, focusX, focusY);
    }

    /*ToucheLayout结束Zoom事件，share给ZoomImageView*/
    public void endZoom() {
        if (ivZoomImage != null) ivZoomImage.endZoom();
    }

    /*ToucheLayout正在Drag事件，share给ZoomImageView*/
    public void dragging(float dx, float dy) {
        if (ivZoomImage != null) ivZoomImage.dragging(dx, dy);
    }

    /*ToucheLayout双击事件，share给ZoomImageView*/
    public void doubleTap(float focusX, float focusY) {
        if (ivZoomImage != null) {
            ivZoomImage.doubleTap(focusX, focusY);
            // The double tap changes the scale, so a rect for the new view is requested; it is
            // drawn only if the new scale is at least 2.
            showDrawRectImage(bookState.leftPageNo);
        }
    }

    /*ToucheLayout TouchUp事件,Share*/
    public void touchUp() {
        if (ivZoomImage != null) {
            // No rect is requested when ZoomImageView reports that the scale ended too small.
            boolean isScaleTooSmall = ivZoomImage.touchUp();
            if (!isScaleTooSmall) showDrawRectImage(bookState.leftPageNo);
        }
    }

    /*ZoomImageCallback 移动page*/
    @Override
    public void scrollLayout(float zoomTranslationX, float zoomTranslationY) {

        /*滑动zoom view*/
        changeZoomPageTranslate(zoomTranslationX, zoomTranslationY);

        if (bookZoomListener != null) bookZoomListener.onChangePageTranslate(zoomTranslationX, zoomTranslationY);
    }

    /*改变ZoomImage Translate*/
    private void changeZoomPageTranslate(float zoomTranslationX, float zoomTranslationY) {

        // Stored in the shared bookState so that the values survive re-creation and match what the
        // listener receives.
        bookState.zoomTranslationX = zoomTranslationX;
        bookState.zoomTranslationY = zoomTranslationY;

        // Moves the content of the page container rather than the container itself; fractions are
        // truncated by the int cast.
        rlPage.scrollTo((int) zoomTranslationX, (int) zoomTranslationY);
    }

    /*ZoomImageCallback 缩放page*/
    @Override
    public void zoomLayout(float zoomScale, float zoomTranslationX, float zoomTranslationY) {

        /*缩放zoom view*/
        changeZoomPageScale(zoomScale);

        /*滑动zoom view*/
        changeZoomPageTranslate(zoomTranslationX, zoomTranslationY);

        if (bookZoomListener != null) bookZoomListener.onChangePageScale(zoomScale, zoomTranslationX, zoomTranslationY);
    }

    /*改变ZoomImage放大比例*/
    private void changeZoomPageScale(float zoomScale) {

        // A pivot of (0,0) keeps each page's top-left fixed while scaling.
        ivPageLeft.setPivotX(0);
        ivPageLeft.setPivotY(0);
        ivPageLeft.setScaleX(zoomScale);
        ivPageLeft.setScaleY(zoomScale);

        if (isLand && !isLandSingle && ivPageRight != null) {

            ivPageRight.setPivotY(0);
            ivPageRight.setPivotX(0);
            ivPageRight.setScaleX(zoomScale);
            ivPageRight.setScaleY(zoomScale);

            RelativeLayout.LayoutParams paramRight = (RelativeLayout.LayoutParams) ivPageRight.getLayoutParams();
            // A view scaled about its own origin stays at its margin m, while the scaled spread
            // needs it at m*s, so it is shifted by m*(s-1): with m 800 and s 2 it moves 800 to x
            // 1600.
            ivPageRight.setTranslationX(paramRight.leftMargin * (zoomScale - 1));
            ivPageRight.setTranslationY(paramRight.rightMargin * (zoomScale - 1));
        }

        rlTrialView.setPivotX(0);
        rlTrialView.setPivotY(0);
        rlTrialView.setScaleX(zoomScale);
        rlTrialView.setScaleY(zoomScale);

        RelativeLayout.LayoutParams paramTrial = (RelativeLayout.LayoutParams) rlTrialView.getLayoutParams();
        // The overlay uses the same margin shift as the right page so that it stays over its page
        // at any scale.
        rlTrialView.setTranslationX(paramTrial.leftMargin * (zoomScale - 1));
        rlTrialView.setTranslationY(paramTrial.topMargin * (zoomScale - 1));
    }

    /*zoom到normal view*/
    @Override
    public void switchZoomToNormal() {
        if (bookZoomListener != null) {
            bookZoomListener.onSwitchZoomToNormal();
        }
    }

    @Override
    public void turnPageToNext(int targetPageNo, int oldTranslationX, int newTranslationX) {

        if(bookZoomListener != null){
            // The listener is told before the local overlay and image update, and then the scroll
            // animation starts.
            bookZoomListener.onTurnPage(targetPageNo);
            bookZoomListener.onAttachTurnPageAnimation(targetPageNo, oldTranslationX, newTranslationX);
        }

        refreshTrialViewDisplay(targetPageNo);
        showHDImage(targetPageNo);
        turnPageAnimation(targetPageNo, oldTranslationX, newTranslationX);
    }

    @Override
    public void turnPageToPrevious(int targetPageNo, int oldTranslationX, int newTranslationX) {

        if(bookZoomListener != null){
            bookZoomListener.onTurnPage(targetPageNo);
            bookZoomListener.onAttachTurnPageAnimation(targetPageNo, oldTranslationX, newTranslationX);
        }

        // Same sequence as turnPageToNext; the direction comes only from the translation values
        // passed in.
        refreshTrialViewDisplay(targetPageNo);
        showHDImage(targetPageNo);
        turnPageAnimation(targetPageNo, oldTranslationX, newTranslationX);
    }

    /*放大模式下翻页的横向滚动动画*/
    private void turnPageAnimation(int targetPageNo, int oldTranslationX, int newTranslationX) {
        // Stays true for the 500 ms animation of rlPage's scrollX from the old to the new offset
        // and is cleared in turnPageAnimationEnd.
        bookState.isZoomTurning = true;
        ObjectAnimator animator = ObjectAnimator.ofInt(rlPage, "scrollX", oldTranslationX, newTranslationX)
                .setDuration(500);

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                turnPageAnimationEnd(targetPageNo);
            }
        });

        animator.start();
    }

    private void turnPageAnimationEnd(int targetPageNo) {
        bookState.isZoomTurning = false;
        // The sharper rect is requested only after scrolling stops, because its rect depends on
        // the final position.
        showDrawRectImage(targetPageNo);
    }
}
