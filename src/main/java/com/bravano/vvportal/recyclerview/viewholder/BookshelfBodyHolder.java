/*
 * Binds one bookshelf cell, either a book or a series, to a RecyclerView row: cover image and
 * size, name, a price or reading-progress line, a download progress bar, a corner flag, an
 * update-count badge and an action button. bindModel runs fixed steps in order. It classifies the
 * goods, then setGoodsActionType computes goodsFreeType from charge type, authorization, member
 * type and download status, and the bottom-button and progress-bar steps read that field. A long
 * press reveals the delete and bottom buttons, records the state on the item and on the shared
 * BookshelfLongClickListener, and posts a delayed hide on the handler passed in. Clicks are
 * throttled and routed to an OnBSItemClickListener or to an event bus post.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.customview.BookDownloadProgressBar;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.entity.ShelfItem;
import com.bravano.vvportal.event.AddBookDetailFragEvent;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.image.ImageUtil;
import com.bravano.vvportal.interfaces.BookshelfLongClickListener;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.util.UITool;

import org.greenrobot.eventbus.EventBus;

public class BookshelfBodyHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Adapter position from the last bindModel; passed back in every click callback and to
     * setLongClickFlag.
     */
    public int position;
    /**
     * Shelf-wide long-press state: setLongClickFlag records which position shows its buttons, and
     * its getters gate clicks, long presses and the delayed hide.
     */
    private final BookshelfLongClickListener BookshelfLongClickListener;
    private ShelfItem item;
    private Book book;
    private boolean isBook;
    /**
     * Where the shelf is shown, as given to bindModel: with 1 a long press is ignored while the
     * bottom button is hidden, and with 2 a long press also shows the delete button.
     */
    private int location;

    private final Handler longClickHandler;
    /**
     * One runnable per holder, posted on longClickHandler by showLongClick and removed by
     * cancelLongClickHideRunnable.
     */
    private final LongClickHideRunnable longClickHideRunnable;

    /**
     * Must be set through setOnBSItemClickListener before any click, since onClick calls it
     * without a null check.
     */
    private OnBSItemClickListener mOnBSItemClickListener;

    private View btnBottom;
    private View btnDelete;
    private ImageView ivBottom;
    private TextView tvBottom;
    private ImageView flag;
    private ImageView ivBookTypeFlag;

    private NetworkImageView cover;
    private BookDownloadProgressBar pb;

    private TextView tvName;
    private TextView tvPrice;
    private TextView addCount;

    private final int originalWidth;
    private final int originalHeight;
    private final int groupW;
    private final int groupH;

    private View rlCover;
    private View viewPosition;

    /**
     * True when the bottom button should stay hidden; set by setBottomGone, cleared by each
     * setBottom method that fills the button, and read on long press.
     */
    private boolean setBottomGoneFlag;
    /**
     * Code passed to onBSBottomClick: 1 download, 2 login, 3 buy, 4 downloading, as set by the
     * matching setBottom methods.
     */
    private int bottomType;

    /**
     * Computed on each bind by setGoodsActionType: 1 and 2 come from the charge checks, 3 and 4
     * from download status via setGoodsActionTypeOnDownload; setBottomAfterCheckCharge and
     * setProgress branch on it.
     */
    private int goodsFreeType;

    public BookshelfBodyHolder(View itemView, BookshelfLongClickListener BookshelfLongClickListener, Handler longClickHandler, int originalWidth, int originalHeight, int groupW, int groupH) {
        super(itemView);
        getViews(itemView);
        itemView.setOnLongClickListener(this);
        itemView.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnBottom.setOnClickListener(this);

        this.BookshelfLongClickListener = BookshelfLongClickListener;
        this.longClickHandler = longClickHandler;
        longClickHideRunnable = new LongClickHideRunnable();

        this.originalWidth = originalWidth;
        this.originalHeight = originalHeight;
        this.groupW = groupW;
        this.groupH = groupH;

        setRLSize();
    }

    /**
     * The container takes the group size and viewPosition the single-item size; this runs once
     * from the constructor, unlike the cover, which setSize resizes on every bind.
     */
    private void setRLSize() {
        ViewGroup.LayoutParams rlCoverLP = rlCover.getLayoutParams();
        rlCoverLP.width = groupW;
        rlCoverLP.height = groupH;

        ViewGroup.LayoutParams tvPositionLP = viewPosition.getLayoutParams();
        tvPositionLP.width = originalWidth;
        tvPositionLP.height = originalHeight;
    }

    /**
     * Cube-sized books get a square cover, width by width, so 200 by 280 becomes 200 by 200;
     * everything else uses originalWidth by originalHeight.
     */
    private void setSize() {
        ViewGroup.LayoutParams lp = cover.getLayoutParams();
        lp.width = originalWidth;
        if (isBook && book != null && ItemTypeHelper.isCubeSize(book)) {
            lp.height = originalWidth;
        } else {
            lp.height = originalHeight;
        }
    }

    private void getViews(View v) {
        rlCover = v.findViewById(R.id.rl_bs_cover);
        viewPosition = v.findViewById(R.id.bs_text_position);
        cover = (NetworkImageView) v.findViewById(R.id.bs_book_cover);
        ivBottom = (ImageView) v.findViewById(R.id.iv_bs_bottom_btn);
        tvBottom = (TextView) v.findViewById(R.id.tv_bs_bottom_btn);
        btnBottom = v.findViewById(R.id.bs_bottom_bg);
        flag = (ImageView) v.findViewById(R.id.bs_book_flag);
        ivBookTypeFlag = (ImageView) v.findViewById(R.id.iv_book_type_flag);
        pb = (BookDownloadProgressBar) v.findViewById(R.id.bs_pb);
        btnDelete = v.findViewById(R.id.btn_bs_delete);
        tvName = (TextView) v.findViewById(R.id.tv_bs_book_name);
        tvPrice = (TextView) v.findViewById(R.id.tv_bs_book_price);
        addCount = (TextView) v.findViewById(R.id.tv_add_count);
    }

    /**
     * Order matters: setIsMedia must run before setSize and setBottomAfterCheckCharge, which read
     * book and isBook, and setGoodsActionType must run before setBottomAfterCheckCharge and
     * setProgress, which read goodsFreeType.
     */
    public void bindModel(ShelfItem item, int position, int location) {
        this.location = location;
        this.item = item;
        this.position = position;

        setIsMedia();
        setSize();
        setCover();

        TextTool.setGoodsName(tvName, item.goods);

        Resources res = VVPApplication.instance.getResources();
        setGoodsActionType(res);
        setBottomAfterCheckCharge(res);
        setProgress(res);
        setAddCount();

        // A recycled holder restores the item's own long-press state; hideLongClick also resets
        // the listener flag to false with position -1 and cancels any pending hide on the handler.
        if (item.longClick) {
            btnDelete.setVisibility(View.VISIBLE);
            btnBottom.setVisibility(View.VISIBLE);
        } else {
            hideLongClick();
        }

        if (ItemTypeHelper.isBook(item.type)) {
            final Book b = (Book) item.goods;
            UIHelper.setBookTypeFlag(ivBookTypeFlag, b.bookViewType);
        } else {
            ivBookTypeFlag.setVisibility(View.GONE);
        }
    }

    private void setIsMedia() {
        if (ItemTypeHelper.isBook(item)) {
            book = (Book) item.goods;
            isBook = true;
        } else {
            book = null;
            isBook = false;
        }
    }

    private void setAddCount() {
        // 只有系列才会有追加内容提醒
        if (ItemTypeHelper.isSeries(item.type)) {
            Series s = (Series) item.goods;
            int addCountInt = s.addBookCount;
            // A count of zero hides the badge; INVISIBLE rather than GONE keeps its space in the
            // layout.
            if (addCountInt != 0) {
                addCount.setVisibility(View.VISIBLE);
                TextTool.setText(addCount, String.valueOf(addCountInt));
            } else {
                addCount.setVisibility(View.INVISIBLE);
            }
        } else {
            addCount.setVisibility(View.INVISIBLE);
        }
    }

    private void setCover() {
        // White is shown while the image loads and if loading fails.
        cover.setDefaultImageResId(R.color.white);
        cover.setErrorImageResId(R.color.white);
        if (ItemTypeHelper.isBook(item.type)) {
            Book b = (Book) item.goods;
            String url = ImageUtil.getBookCoverUrlAuto(b);

            ImageUtil.setImageUrl(cover, url, b.type);
        } else {
            // Non-book items are cast to Series here; the cover URL is built from the company
            // identifier, the identifier and the series thumb.
            String url = ImageUtil.getSeriesCoverUrl(item.goods.companyIdentifier, item.goods.identifier, ((Series) item.goods).thumb);
            ImageUtil.setImageUrl(cover, url);
        }
    }

    private void setProgress(Resources res) {
        // Courses and micro libraries never show the bar; goods whose goodsFreeType is 1 or 2 show
        // an empty default bar.
        if (ItemTypeHelper.isCourse(item.goods) || ItemTypeHelper.isMicroLib(item.goods)) {
            pb.setVisibility(View.INVISIBLE);
        } else if (goodsFreeType == 2 || goodsFreeType == 1) {
            setProgressDef(res);
        } else {
            // The bar is reset to an empty default first, so a status outside 0 to 4 leaves it
            // that way; 1, 2 and 4 show dProgress in the downloading, default and waiting colors,
            // and 3 hides the bar.
            setProgressDef(res);
            int status = item.goods.dStatus;
            int progress = item.goods.dProgress;
            if (status == 0) {
                setProgressDef(res);
            } else if (status == 3) {
                pb.setVisibility(View.INVISIBLE);
            } else if (status == 1) {
                pb.setVisibility(View.VISIBLE);
                pb.setProgressColor(res.getColor(R.color.bs_progress_downloading));
                pb.setProgress(progress);
            } else if (status == 2) {
                pb.setVisibility(View.VISIBLE);
                pb.setProgressColor(res.getColor(R.color.bs_progress_default));
                pb.setProgress(progress);
            } else if (status == 4) {
                pb.setVisibility(View.VISIBLE);
                pb.setProgressColor(res.getColor(R.color.bs_progress_waiting));
                pb.setProgress(progress);
            }
        }
    }

    private void setProgressDef(Resources res) {
        pb.setVisibility(View.VISIBLE);
        pb.setProgressColor(res.getColor(R.color.bs_progress_default));
        pb.setProgress(0.0F);
    }

    private void setGoodsActionType(Resources res) {
        if (ItemTypeHelper.isBook(item.type)) {
            setBookActionType(res);
        } else {
            setSeriesActionType(res);
        }
    }

    private void setBookActionType(Resources res) {
        Book book = (Book) item.goods;
        // Charge type 3 shows the price while the period is not authorized and the reading
        // progress once it is.
        if (book.chargeType == 3) {
            // 未授权时显示价格
            if (!item.goods.periodAuthorized) {
                goodsFreeType = 2;
                setBookPrice(res);
            } else {
                setGoodsActionTypeOnDownload();
                setBookPageNo(res);
            }
        } else if (book.chargeType == 2) {
            if (item.goods.periodAuthorized) {
                setGoodsActionTypeOnDownload();
            } else {
                // Unauthorized items of charge type 2 get goodsFreeType 1, the login button, only
                // when member is non-null with type 2; otherwise they take the download path, and
                // the progress line is set in every case.
                if (VVPApplication.instance.member != null && VVPApplication.instance.member.type == 2) {
                    goodsFreeType = 1;
                } else {
                    setGoodsActionTypeOnDownload();
                }
            }
            setBookPageNo(res);
        } else if (book.chargeType == 1 || book.chargeType == 4) {
            setGoodsActionTypeOnDownload();
            setBookPageNo(res);
        }
    }

    private void setGoodsActionTypeOnDownload() {
        // Status 3 maps to 3, which hides the bottom button; any other status maps to 4.
        if (item.goods.dStatus != 3) {
            goodsFreeType = 4;
        } else {
            goodsFreeType = 3;
        }
    }

    private void setSeriesActionType(Resources res) {
        Series s = (Series) item.goods;
        boolean isSubscribe = ItemTypeHelper.isSellSeriesUse(s.sellStatus);
        // A series shows its price only when unauthorized and its sellStatus passes
        // isSellSeriesUse; otherwise it shows its book count.
        if (!item.goods.periodAuthorized && isSubscribe) {
            goodsFreeType = 2;
            setSeriesPrice(res);
        } else {
            setGoodsActionTypeOnDownload();
            setSeriesCount(res);
        }
    }

    private void setBottomAfterCheckCharge(Resources res) {
        // Starts from the hidden state, so a goodsFreeType that matches no case, such as 0, leaves
        // the flag invisible and setBottomGoneFlag true.
        setBottomGone();

        switch (goodsFreeType) {
            case 4:
                // The visibility set here lasts only while item.longClick is true, because
                // otherwise bindModel then calls hideLongClick, which makes btnBottom invisible.
                if (ItemTypeHelper.isShowSeriesUse(item.goods) || ItemTypeHelper.isMicroLib(item.goods) || ItemTypeHelper.isCourse(item.goods)) {
                    btnBottom.setVisibility(View.INVISIBLE);
                } else {
                    btnBottom.setVisibility(View.VISIBLE);
                    // Status 1 and 4 show the downloading face; every other status shows the
                    // download face.
                    if (item.goods.dStatus == 1 || item.goods.dStatus == 4) {
                        setBottomDownloading(res);
                    } else {
                        setBottomDownload(res);
                    }
                }
                break;
            case 3:
                setBottomGone();
                break;
            case 1:
                setBottomLogin(res);
                break;
            case 2:
                // Books sold only in parts get no buy button, just as setBookPrice leaves their
                // price empty.
                if (book != null && book.defPG != null && book.defPG.isOnlySalePart()) {
                    setBottomGone();
                } else {
                    setBottomBuy(res);
                }

                break;
        }
    }

    private void setSeriesPrice(Resources res) {
        TextTool.setCurPriceRmb(res, tvPrice, item.goods.curPrice);
    }

    private void setSeriesCount(Resources res) {
        // sts_19001 is formatted with the number of books in the series' bookList.
        TextTool.setText(tvPrice, String.format(res.getString(R.string.sts_19001), ((Series) item.goods).bookList.size()));
    }

    private void setBookPrice(Resources res) {
        Book b = (Book) item.goods;
        // 如果只允许部分销售，则不显示价格
        if (b.defPG != null && b.defPG.isOnlySalePart()) {
            tvPrice.setText("");
        } else {
            // calculateBookCurPrice derives the current price from the book, which is then written
            // as an RMB amount.
            double curPrice = TextTool.calculateBookCurPrice(b);
            TextTool.setCurPriceRmb(res, tvPrice, curPrice);
        }
    }

    private void setBookPageNo(Resources res) {
        Book b = (Book) item.goods;

        if (ItemTypeHelper.isMedia(b.type) || ItemTypeHelper.isSpecialColumn(b.type)
                || ItemTypeHelper.isCourse(b.type) || ItemTypeHelper.isMicroLib(b.type)) {
            // Media, special-column, course and micro-library books show no progress line.
            TextTool.setText(tvPrice, null);
        } else {
            int lastPageNo = b.lastPageNo;
            // A lastPageNo of 0 shows the fixed sts_19017 text instead of a percentage.
            if (lastPageNo == 0) {
                TextTool.setText(tvPrice, res.getString(R.string.sts_19017));
            } else {

                // 阅读进度百分比，限制在 1~100
                float curPage = 0;
                if (ItemTypeHelper.isEPub(b.type)) {
                    curPage = getEPubPercent(b, lastPageNo);
                } else if (ItemTypeHelper.isPDF(b.type)) {
                    // The PDF percentage is lastPageNo over page, so 50 of 200 gives 25; book
                    // types that are neither EPUB nor PDF leave curPage at 0.
                    curPage = ((float) (lastPageNo * 1)) / ((float) b.page) * 100;
                }
                // For example, 0 from an unmatched type becomes 1 and 130 becomes 100.
                if (curPage <= 0) {
                    curPage = 1;
                } else if (curPage > 100) {
                    curPage = 100;
                }
                TextTool.setText(tvPrice, String.format(res.getString(R.string.sts_19019), curPage));
            }
        }
    }

    private float getEPubPercent(Book b, int lastPageNo) {
        // With one page or fewer, lastSectionPercent is returned as is; otherwise the pages before
        // lastPageNo count in full and lastSectionPercent is scaled as one page, so page 10 and
        // lastPageNo 3 give 20 plus lastSectionPercent divided by 10, times 100.
        if (b.page <= 1) {
            return b.lastSectionPercent;
        } else {
            return ((float) (lastPageNo - 1)) / ((float) b.page) * 100 + (b.lastSectionPercent) / ((float) b.page) * 100;
        }
    }

    private void setBottomGone() {
        // Only the flag and setBottomGoneFlag change here; btnBottom visibility is left to the
        // callers and to the long-press methods.
        setBottomGoneFlag = true;
        flag.setVisibility(View.INVISIBLE);
    }

    private void setBottomBuy(Resources res) {
        setBottomGoneFlag = false;
        bottomType = 3;
        btnBottom.setBackgroundColor(res.getColor(R.color.bs_btn_bg_buy));
        // Series whose sellStatus passes isSubscribeSeriesUse get the sts_13048 label; other
        // series and all books get sts_13032.
        if (item.goods instanceof Series && ItemTypeHelper.isSubscribeSeriesUse(((Series) item.goods).sellStatus)) {
            TextTool.setText(tvBottom, res.getString(R.string.sts_13048));
        } else {
            TextTool.setText(tvBottom, res.getString(R.string.sts_13032));
        }
        ivBottom.setImageResource(R.mipmap.ic_bookshelf_buy);
        flag.setVisibility(View.VISIBLE);
        if (isBook && book != null) {
            // 媒体
            if (ItemTypeHelper.isMedia(book)) {
                flag.setImageResource(R.mipmap.ic_bs_flag_buy_meida);
                // 微课
            } else if (ItemTypeHelper.isMicroLib(book.type)) {
                flag.setImageResource(R.mipmap.ic_flag_micro_lib);
            } else {
                flag.setImageResource(R.mipmap.ic_bs_flag_buy);
            }
        } else {
            flag.setImageResource(R.mipmap.ic_bs_flag_buy);
        }
    }

    private void setBottomLogin(Resources res) {
        setBottomGoneFlag = false;
        bottomType = 2;
        btnBottom.setBackgroundColor(res.getColor(R.color.bs_btn_bg_free));
        TextTool.setText(tvBottom, res.getString(R.string.sts_12013));
        ivBottom.setImageResource(R.mipmap.ic_bookshelf_member_free);
        //显示登录标签
        flag.setVisibility(View.VISIBLE);
        flag.setImageResource(R.mipmap.ic_bs_flag_login);
    }

    /**
     * The flag is not touched and stays invisible, because setBottomAfterCheckCharge calls
     * setBottomGone first.
     */
    private void setBottomDownloading(Resources res) {
        setBottomGoneFlag = false;
        bottomType = 4;
        btnBottom.setBackgroundColor(res.getColor(R.color.blue_transparent));
        TextTool.setText(tvBottom, res.getString(R.string.sts_18009));
        ivBottom.setImageResource(R.mipmap.ic_bookshelf_downloading);
    }

    private void setBottomDownload(Resources res) {
        setBottomGoneFlag = false;
        bottomType = 1;
        btnBottom.setBackgroundColor(res.getColor(R.color.blue_transparent));
        TextTool.setText(tvBottom, res.getString(R.string.sts_18006));
        ivBottom.setImageResource(R.mipmap.ic_bookshelf_download);
        flag.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Clicks that UITool.quickClick reports are dropped before any hide or callback runs.
        if (UITool.quickClick()) return;
        int id = v.getId();
        if (id == R.id.btn_bs_delete) {
            hideLongClick();
            // hideLongClick runs first, so the listener flag is already false with position -1
            // when onBSDeleteClick is called.
            mOnBSItemClickListener.onBSDeleteClick(v, position, item);
        } else if (id == R.id.bs_bottom_bg) {
            hideLongClick();
            // bottomType tells the listener which button face the last bindModel showed.
            mOnBSItemClickListener.onBSBottomClick(v, position, item, bottomType);
        } else if (BookshelfLongClickListener.getIsShowAndHideWhileIsShow()) {
        } else {
            // Reached only when getIsShowAndHideWhileIsShow returns false; when it returns true, a
            // plain click on the cell does nothing.
            if (ItemTypeHelper.isBook(item.type)) {
                Book book = (Book) item.goods;
                // Books whose action type opens a detail page are shown through an
                // AddBookDetailFragEvent on the default EventBus, and the series dialog is closed
                // by broadcast; other books go to onBSBookClick.
                if (book.isOpenDetailActionType() && book.shouldShowDetail()) {
                    EventBus.getDefault().post(new AddBookDetailFragEvent(book));
                    BroadcastTool.closeSeriesDialog();
                } else {
                    mOnBSItemClickListener.onBSBookClick(v, position, item);
                }
            } else {
                mOnBSItemClickListener.onBSSeriesClick(v, position, item);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Every branch returns true, which consumes the long press so no click is delivered after
        // it.
        if (location == 1 && setBottomGoneFlag) {
            return true;
        }
        if (BookshelfLongClickListener.getIsShowAndHideWhileIsShow()) {
            return true;
        }
        showLongClick(position);
        return true;
    }

    private void showLongClick(int position) {
        // The state is stored on the item so that bindModel can restore it after the view is
        // recycled.
        item.longClick = true;
        // Any earlier timer is cleared before a new one is posted, so the hide delay restarts on
        // each long press.
        cancelLongClickHideRunnable();
        BookshelfLongClickListener.setLongClickFlag(true, position);
        if (location == 2) {
            btnDelete.setVisibility(View.VISIBLE);
        }
        if (!setBottomGoneFlag) {
            btnBottom.setVisibility(View.VISIBLE);
        }
        // The badge stays hidden while the buttons are up, and setAddCount in hideLongClick
        // restores it.
        addCount.setVisibility(View.INVISIBLE);
        // The delay is the bs_long_click_dismiss_time integer resource, in milliseconds as
        // postDelayed expects.
        longClickHandler.postDelayed(longClickHideRunnable, VVPApplication.instance.getResources().getInteger(R.integer.bs_long_click_dismiss_time));
    }

    private void hideLongClick() {
        item.longClick = false;
        cancelLongClickHideRunnable();
        BookshelfLongClickListener.setLongClickFlag(false, -1);
        btnBottom.setVisibility(View.INVISIBLE);
        btnDelete.setVisibility(View.INVISIBLE);
        setAddCount();
    }

    private void cancelLongClickHideRunnable() {
        // A null token removes every pending callback and message on this Handler, not only this
        // holder's runnable, so if the handler is shared, pending hides from other holders are
        // cancelled too.
        longClickHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Callbacks receive the bound position and item, and onBSBottomClick also receives bottomType.
     */
    public interface OnBSItemClickListener {
        void onBSDeleteClick(View v, int position, ShelfItem item);

        void onBSBottomClick(View v, int position, ShelfItem item, int bottomType);

        void onBSBookClick(View v, int position, ShelfItem item);

        void onBSSeriesClick(View v, int position, ShelfItem item);
    }

    public void setOnBSItemClickListener(OnBSItemClickListener l) {
        mOnBSItemClickListener = l;
    }

    class LongClickHideRunnable implements Runnable {

        @Override
        public void run() {
            // The hide is skipped when the listener reports no long press showing, for example
            // after a click has already cleared it.
            if (BookshelfLongClickListener.getLongClickIsShow()) {
                hideLongClick();
            }
        }
    }
}
