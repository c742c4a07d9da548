/*
 * Shows one book page inside a RecyclerView: the holder sizes its item from the shared
 * ViewerBookState, decodes the page image off the main thread through a nested AsyncTask, and lays
 * search highlights, a bookmark icon, a trial-end panel and media link boxes over it. bindModel
 * starts a load when a position is attached, and unBindModel cancels it and clears every overlay.
 * lowTurnPageCompleted runs once a page turn settles; it retries a load that fell back to the
 * placeholder and then refreshes the overlays. initMediaData rebuilds mPageBoxList, which the
 * audio-highlight, video, hit-test and question-bank handlers then read. attachToWindow and
 * detachToWindow must be called in pairs so the EventBus handlers, which pass or filter by pageNo,
 * get events only while the item is attached.
 */
package com.bravano.vvportal.viewer.pdf.turning;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.search.PDFSearchHelper;
import com.bravano.vvportal.util.CommonUtil;
import com.bravano.vvportal.util.FileUtil;
import com.bravano.vvportal.util.PDFUtil;
import com.bravano.vvportal.viewer.pdf.PDFPresenter;
import com.bravano.vvportal.viewer.pdf.event.ClickQuestionCheckEvent;
import com.bravano.vvportal.viewer.pdf.event.RefreshPageEvent;
import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.LinkSetting;
import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.MediaBaseEntity;
import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.PageLinkData;
import com.bravano.vvportal.viewer.pdf.mediacontroll.ui.PageBox;
import com.bravano.vvportal.viewer.pdf.mediacontroll.ui.PageLinkBox;
import com.bravano.vvportal.viewer.pdf.variables.ViewerBookState;
import com.bravano.vvportal.viewer.questionbank.event.CommitAnswerEvent;
import com.bravano.vvportal.viewer.questionbank.event.HighlightAnswerBlankEvent;
import com.bravano.vvportal.viewer.view.LinkHighlightView;
import com.bravano.vvportal.worker.uiworker.ViewerWorker;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookRecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * One-based page number shown by this holder, or -1 after unBindModel so page-filtered events
     * match nothing.
     */
    public int pageNo;
    private View baseView;
    private LoadHDPageBitmapTask loadHDPageTask;
    /**
     * True only once the decrypted page image, not the shared placeholder, has been set;
     * lowTurnPageCompleted reads it to decide whether to load again.
     */
    private boolean pageLoadOK;
    private ImageView ivPageLeft;
    private ViewerBookState bookState;
    private ImageView ivSearchLeft;
    private ImageView icLeftBookmark;
    private RelativeLayout rlTrialView;
    private TextView tvTrialMessage;
    private Button btnTrialConfirm;
    private final BookActivity mActivity;
    private ViewGroup mediaLayout;
    private LinkHighlightView lkHighlight;

    public BookRecyclerViewHolder(View itemView, ViewerBookState bookState, BookActivity mActivity) {
        super(itemView);
        this.bookState = bookState;
        this.mActivity = mActivity;
        // The list is created here, before any other method runs, so it is never null afterwards.
        mPageBoxList = new ArrayList<>();
        getViews(itemView);
        setViews();
    }

    private void getViews(View itemView) {
        baseView = itemView;

        ivPageLeft = itemView.findViewById(R.id.iv_page_image_left);
        ivSearchLeft = itemView.findViewById(R.id.iv_search_left);
        icLeftBookmark = itemView.findViewById(R.id.ic_left_bookmark);
        rlTrialView = itemView.findViewById(R.id.rl_trial_view);
        tvTrialMessage = itemView.findViewById(R.id.tv_trial_view_message);
        btnTrialConfirm = itemView.findViewById(R.id.btn_trial_view_confirm);

        mediaLayout = itemView.findViewById(R.id.rl_media);

        lkHighlight = itemView.findViewById(R.id.link_highlight_view);
    }

    private void setViews() {
        setPageLayoutParams();
    }

    private void setPageLayoutParams() {
        // RecyclerView item params extend MarginLayoutParams, so the cast holds. Float page sizes
        // are truncated, e.g. pageW 799.6 gives a width of 799.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) baseView.getLayoutParams();
        lp.width = (int) bookState.pageW;
        lp.height = (int) bookState.pageH;
        lp.leftMargin = (int) bookState.pageX;

        // Keeps the bookmark icon 40 px in from the page's right edge: pageW 800 gives
        // translationX 760.
        icLeftBookmark.setTranslationX(bookState.pageW - 40F);
    }

    public void bindModel(int pos) {
        // Adapter positions are zero-based and pages one-based, so position 0 shows page 1. The
        // flag is reset so a recycled holder does not keep the loaded state of its previous page.
        pageNo = pos + 1;
        pageLoadOK = false;
        refreshTrialViewDisplay();
        setHDPageImage();
    }

    public void unBindModel() {
        hiddenHighlightSearch();
        clearHDPageImage();
        changePageBookmarkVisible(false);

        CommonUtil.clearImageView(ivPageLeft);

        pageNo = -1;
        pageLoadOK = false;
    }

    private void setHDPageImage() {
        // Cancels any earlier load so a slower, older task cannot later put the wrong page into
        // ivPageLeft.
        if (loadHDPageTask != null) {
            loadHDPageTask.cancel(true);
            loadHDPageTask = null;
        }

        loadHDPageTask = new LoadHDPageBitmapTask();
        // Runs on the application's executorService rather than the default AsyncTask executor;
        // the page number is the task's only parameter.
        loadHDPageTask.executeOnExecutor(VVPApplication.instance.executorService, pageNo);
    }

    public void lowTurnPageCompleted() {
        // Loads again only if the last load used the placeholder or has not finished yet.
        if (!pageLoadOK) {
            setHDPageImage();
        }
        ViewerWorker.getInstance().checkPageLoad(bookState.bookId,
                pageNo,
                bookState.isLandSingle,
                bookState.pageCounts, bookState.book.type, bookState.isOffLineRead);

        showHighlightSearch();
        refreshBookmarkIcon();
        refreshTrialViewDisplay();

        linkBlink();
    }

    /**
     * Holds the same lock as initMediaData and removeAllPageLinkBox, so the styles are not reset
     * while the list is being rebuilt.
     */
    private synchronized void linkBlink() {
        if (mPageBoxList != null) {
            for (PageBox box : mPageBoxList) {
                box.resetLinkStyle();
            }
        }
    }

    public void pdfJumpCompleteShowPage() {
        lowTurnPageCompleted();
    }

    public void checkPdfJump() {
        ViewerWorker.getInstance().checkPageLoad(bookState.bookId,
                pageNo,
                bookState.isLandSingle,
                bookState.pageCounts, bookState.book.type, bookState.isOffLineRead);
    }

    public void hiddenHighlightSearch() {
        hiddenHighlightImageView(ivSearchLeft);
    }

    private void hiddenHighlightImageView(ImageView iv) {
        if (iv != null) {
            iv.setVisibility(View.INVISIBLE);
            CommonUtil.clearImageView(iv);
        }
    }

    public void showHighlightSearch() {
        showHighlightImageView(ivSearchLeft, pageNo);
    }

    private void showHighlightImageView(final ImageView iv, int pageNo) {
        // The helper hands the consumer a highlight bitmap for this page, or null when there is
        // nothing to highlight.
        PDFSearchHelper.showHighlightImageView(iv, pageNo, false, mActivity.getViewerDataFragment(), bookState, new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) throws Exception {
                if (bitmap != null) {
                    iv.setImageBitmap(bitmap);
                    iv.setVisibility(View.VISIBLE);
                } else {
                    final BitmapDrawable drawable = (BitmapDrawable) iv.getDrawable();
                    if (drawable != null && drawable.getBitmap() != null) {
                        // Clears the old highlight to fully transparent before hiding it. The cast
                        // expects the view to hold a BitmapDrawable.
                        drawable.getBitmap().eraseColor(Color.argb(0, 0, 0, 0));
                    }
                    iv.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public void refreshTrialViewDisplay() {
        // The panel appears only on the page whose number equals bookFreePages while shidu is set;
        // with bookFreePages 10 it shows on page 10 alone.
        if (checkIsTrialPage()) {
            setTrialViewLayoutParams();
            btnTrialConfirm.setOnClickListener(this);
            Resources res = baseView.getResources();
            // chargeType 2 gives the login wording and colour, and 3 the buy wording. Any other
            // type shows the panel with whatever text it already had.
            if (bookState.book.chargeType == 2) {
                tvTrialMessage.setText(res.getString(R.string.sts_12008));
                btnTrialConfirm.setText(res.getString(R.string.sts_12006));
                btnTrialConfirm.setBackgroundColor(res.getColor(R.color.viewer_trial_view_login_button_background));
            } else if (bookState.book.chargeType == 3) {
                tvTrialMessage.setText(res.getString(R.string.sts_13014));
                btnTrialConfirm.setText(res.getString(R.string.sts_13011));
                btnTrialConfirm.setBackgroundColor(res.getColor(R.color.viewer_trial_view_buy_button_background));
            }
            rlTrialView.setVisibility(View.VISIBLE);
        } else {
            rlTrialView.setVisibility(View.GONE);
        }
    }

    private boolean checkIsTrialPage() {
        return bookState.shidu && bookState.bookFreePages == pageNo;
    }

    private void setTrialViewLayoutParams() {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rlTrialView.getLayoutParams();
        lp.leftMargin = 0;
        lp.topMargin = 0;
        lp.width = (int) bookState.pageW;
        float allPageH;
        // A page taller than the screen caps the panel at the screen height: pageH 2400 and
        // screenHeight 1920 give 1920.
        if (bookState.shidu && bookState.pageH > bookState.screenHeight) {
            allPageH = bookState.screenHeight;
            lp.height = Math.min((int) bookState.pageH, (int) allPageH);
        } else {
            lp.height = (int) bookState.pageH;
        }
    }

    /**
     * Expects screen coordinates. The bounds are strict, so a button at (100, 500) sized 200 by 80
     * accepts x from 101 to 299 and y from 501 to 579, and a touch on its border misses.
     */
    public boolean checkConfirmButton(float x, float y) {
        int[] loc = new int[2];
        btnTrialConfirm.getLocationOnScreen(loc);
        float gotoX = loc[0];
        float gotoY = loc[1];
        float gotoW = btnTrialConfirm.getWidth();
        float gotoH = btnTrialConfirm.getHeight();

        return x > gotoX && x < (gotoX + gotoW) && y > gotoY && y < (gotoY + gotoH);
    }

    /**
     * Stops at the first box whose link rectangle holds the point. An empty list gives false.
     */
    public boolean checkClickPageLink(float x, float y) {
        if (mPageBoxList != null) {
            for (PageBox box : mPageBoxList) {
                boolean checkRet = box.checkInLinkRect(x, y);
                if (checkRet) {
                    return true;
                }
            }
        }
        return false;
    }

    private void refreshBookmarkIcon() {
        // The icon shows only when PDFUtil accepts the page as a content page and its number is in
        // the book's bookmarks.
        boolean left = PDFUtil.checkContentValidPage(bookState.pageCounts, pageNo, bookState.shidu) && bookState.bookmarks.contains(pageNo);
        changePageBookmarkVisible(left);
    }

    public void changePageBookmarkVisible(boolean visible) {
        if (visible) {
            icLeftBookmark.setVisibility(View.VISIBLE);
        } else {
            icLeftBookmark.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the trial confirm button gets this holder as its click listener, in
        // refreshTrialViewDisplay.
        switch (v.getId()) {
            case R.id.btn_trial_view_confirm:
                // Checks again at click time, because the holder may have been rebound to another
                // page since the listener was set.
                if (checkIsTrialPage()) {
                    if (bookState.shidu && bookState.book.chargeType == 2) {
                        loginBtnClick();
                    } else if (bookState.shidu && bookState.book.chargeType == 3) {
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

    private void clearHDPageImage() {
        // Only an unfinished task is cancelled here; a finished one has already cleared the field
        // in onPostExecute.
        if (loadHDPageTask != null &&
                loadHDPageTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadHDPageTask.cancel(true);
            loadHDPageTask = null;
        }
    }

    /**
     * Link boxes now added to mediaLayout, in the order of the page's link list. It is guarded by
     * the holder lock while being rebuilt or restyled.
     */
    private ArrayList<PageBox> mPageBoxList;

    /**
     * Clears every existing box, then adds one box per non-null entity. The supplied PageBox is
     * reused for the entity it equals, and a new PageLinkBox is built for every other one. A null
     * linkData leaves the page with no boxes.
     */
    public synchronized void initMediaData(PageLinkData linkData, PageBox PageBox) {
        removeAllPageLinkBox();
        if (linkData != null) {
            for (int i = 0; i < linkData.pageAllLinkList.size(); i++) {
                MediaBaseEntity entity = linkData.pageAllLinkList.get(i);
                if (entity != null && mediaLayout != null) {
                    if (PageBox != null && entity.equals(PageBox.mMediaEntity)) {
                        mediaLayout.addView(PageBox);
                        // A reused box is set up again with setField and setLinkPosition instead
                        // of initLink, then joins the list like the new boxes.
                        PageBox.setField(entity, mActivity, bookState, false);
                        PageBox.setLinkPosition();
                        mPageBoxList.add(PageBox);
                        PageBox.clearViewDetachFlag();
                        PageBox.resetLinkStyle();
                    } else {
                        PageLinkBox box = new PageLinkBox(mActivity);
                        mediaLayout.addView(box);
                        box.initLink(entity, mActivity, bookState, false, mediaLayout);
                        mPageBoxList.add(box);
                        box.clearViewDetachFlag();
                    }
                }
            }
        }
        linkBlink();
    }

    public synchronized void removeAllPageLinkBox() {
        // Blinking is stopped and each link cleared before the views are detached, so removed
        // boxes do not keep animating.
        hideAnimAudioRect();
        if (mPageBoxList != null) {
            for (PageBox box : mPageBoxList) {
                box.stopBlink();
                box.clearLink();
            }
            mPageBoxList.clear();
        }
        if (mediaLayout != null) {
            mediaLayout.removeAllViews();
        }
    }

    public void hideAnimAudioRect() {
        if (lkHighlight != null) {
            lkHighlight.resetAnim();
            lkHighlight.gone();
        }
    }

    public void showAnimAudioRect(MediaBaseEntity entity, boolean isAnim, LinkSetting setting) {
        // Only audio links whose entity equals the given one move the highlight; if several match,
        // the last one decides where it ends up.
        for (PageBox box : mPageBoxList) {
            // event type 2: audio link
            if (box != null && box.mMediaEntity != null && box.mMediaEntity.eventType == 2 && box.mMediaEntity.equals(entity)) {
                if (lkHighlight != null && box instanceof PageLinkBox) {
                    PageLinkBox linkBox = (PageLinkBox) box;
                    // isAnim chooses between animating the highlight from its current place and
                    // placing it at once.
                    if (isAnim) {
                        lkHighlight.setNewPositionWithAnim(linkBox.boxLeft, linkBox.boxTop, (int) linkBox.boxWidth, (int) linkBox.boxHeight, setting, bookState);
                    } else {
                        lkHighlight.setInitPosition(linkBox.boxLeft, linkBox.boxTop, (int) linkBox.boxWidth, (int) linkBox.boxHeight, setting, bookState);
                    }
                }
            }
        }
    }

    public void pauseAllVideo() {
        for (PageBox box : mPageBoxList) {
            box.pauseVideoMedia();
        }
    }

    public void stopOnlineVideo() {
        for (PageBox box : mPageBoxList) {
            box.stopOnlineVideo();
        }
    }

    public void refreshImageLinkByMediaIdPageNo(int mediaId, int pageNo1) {
        if (mPageBoxList != null) {
            for (PageBox box : mPageBoxList) {
                box.refreshLinkImage(mediaId, pageNo1);
            }
        }
    }

    /**
     * Returns the first box whose entity equals the given one, or null if none does.
     */
    public PageBox getCurrentPageBox(MediaBaseEntity entity) {
        if (mPageBoxList != null) {
            for (PageBox box : mPageBoxList) {
                if (box.mMediaEntity.equals(entity)) {
                    return box;
                }
            }
        }
        return null;
    }

    /**
     * Pauses the video in every box except the boxes whose entity equals the given one.
     */
    public void pauseVideoExcept(MediaBaseEntity entity) {
        if (mPageBoxList != null) {
            for (PageBox box : mPageBoxList) {
                if (!box.mMediaEntity.equals(entity)) {
                    box.pauseVideoMedia();
                }
            }
        }
    }

    public void attachToWindow() {
        // EventBus does not allow the same subscriber to be registered twice, so each call must be
        // matched by detachToWindow before the next.
        EventBus.getDefault().register(this);
    }

    public void detachToWindow() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode delivers every handler here on the UI thread, so they may touch the page
     * views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void acceptRefreshPageEvent(RefreshPageEvent event) {
        PDFPresenter.checkBtnQuestion(pageNo, event, mPageBoxList, bookState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuestionCheckClick(ClickQuestionCheckEvent event) {
        PDFPresenter.onQuestionCheckClick(pageNo, event ,mPageBoxList, bookState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommitAnswer(CommitAnswerEvent event) {
        // Acts only when the event names the page this holder shows.
        if (pageNo == event.pageNo) {
            PDFPresenter.onCommitAnswer(event, mPageBoxList);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void highlightAnswerBlank(HighlightAnswerBlankEvent event) {
        if (pageNo == event.pageNo) {
            PDFPresenter.highlightAnswerBlank(event, mPageBoxList);
        }
    }

    /**
     * Inner class, so it reads bookState and writes the holder's loadHDPageTask, pageLoadOK and
     * image view; the work runs in the background and the result is applied on the main thread.
     */
    class LoadHDPageBitmapTask extends AsyncTask<Integer, Void, Bitmap> {

        /**
         * Page requested by the last run; -1 until doInBackground starts.
         */
        private int leftPageNo = -1;

        /**
         * True only when the decrypted image decoded; false when the placeholder was returned.
         */
        private boolean leftHDLoadOK = false;

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            int pageNoLeft = params[0];
            leftHDLoadOK = false;
            if (isCancelled()) {
                return null;
            }
            return loadHDPage(pageNoLeft);
        }

        private Bitmap loadHDPage(int pageNoLeft) {
            leftPageNo = pageNoLeft;

            Bitmap bitmapLeft = null;
            // Accepts pages 1 to pageCounts: with 50 pages, page 0 or 51 returns null and nothing
            // is set on the view.
            if (leftPageNo > 0 && leftPageNo < bookState.pageCounts + 1) {
                bitmapLeft = loadHDPageBitmap(leftPageNo, (int) bookState.pageW, (int) bookState.pageH);
            }

            return bitmapLeft;
        }

        private Bitmap loadHDPageBitmap(int pageNoLeft, int pageWUT, int pageHUT) {
            if (isCancelled()) {
                return null;
            }

            Bitmap bitmapLeft;
            // imgPath is a format pattern that takes the page number to give that page's file
            // path.
            String imgPathNoUT = String.format(bookState.imgPath, pageNoLeft);
            // decryption key for the page image
            String key = DemoTool.socialEIrelia(new int[]{12, 34, 1, 25, 34, 22, 1, 12, 14, 27, 34, 12, 34, 1, 25, 34, 22, 1, 12, 14, 27, 34});

            // Decodes the encrypted page file at the page's pixel width and height.
            bitmapLeft = FileUtil.getLocalEncryptImage(imgPathNoUT, key, pageWUT, pageHUT);

            if (bitmapLeft != null) {
                leftHDLoadOK = true;
            } else {
                // The placeholder is kept in the memory cache under a fixed key, so it is decoded
                // once and shared by all holders. leftHDLoadOK stays false, so it is shown centred
                // and loaded again later.
                bitmapLeft = VVPApplication.instance.mMemoryCache.getBitmapFromCache("default_page_image_key");
                if (bitmapLeft == null) {
                    bitmapLeft = FileUtil.getBookPageDef();
                    if (bitmapLeft != null) {
                        VVPApplication.instance.mMemoryCache.addToLruCache("default_page_image_key", bitmapLeft);
                    }
                }
            }
            return bitmapLeft;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Clears the field first, so a later setHDPageImage or clearHDPageImage does not
            // cancel a task that has already completed.
            loadHDPageTask = null;

            if (isCancelled()) {
                return;
            }

            if (bitmap != null) {
                setBitmapByLoadStatus(ivPageLeft, bitmap, leftHDLoadOK);
            }
        }

        private void setBitmapByLoadStatus(ImageView iv, Bitmap bitmap, boolean isLoadOK) {
            if (iv != null) {
                Resources res = baseView.getResources();
                if (bitmap != null) {
                    // A real page is stretched to fill the view and marks pageLoadOK; the
                    // placeholder is centred on white. This method never sets pageLoadOK back to
                    // false.
                    if (isLoadOK) {
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        pageLoadOK = isLoadOK;
                    } else {
                        iv.setBackgroundColor(res.getColor(R.color.white));
                        iv.setScaleType(ImageView.ScaleType.CENTER);
                    }
                    iv.setImageBitmap(bitmap);
                } else {
                    CommonUtil.clearImageView(iv);
                    iv.setBackgroundColor(res.getColor(R.color.viewer_blank_page_color));
                }
            }
        }
    }
}
