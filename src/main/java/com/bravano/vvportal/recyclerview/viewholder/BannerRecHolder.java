/*
 * Binds a channel's first three series to three fixed recommendation tiles and forwards tile taps
 * to the channel click listener. The constructor looks up the views and attaches this holder as
 * the click listener of each tile. bindModel shows or hides each tile, and sets its name, intro,
 * cover and type flag from the series' first book. It stores the series as a view tag, which
 * onClick reads back together with the bound channel. When the holder is separate, the second and
 * third tiles use the right-side cover sizes, and the container takes the first tile's measured
 * height after the first layout.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.customview.ChannelTitleBar;
import com.bravano.vvportal.customview.RecItemView;
import com.bravano.vvportal.dimension.ChannelDimension;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.image.ImageUtil;
import com.bravano.vvportal.interfaces.ChannelClickListener;
import com.bravano.vvportal.util.TextTool;

public class BannerRecHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final View rootView;
    private final ChannelDimension mDimension;
    /**
     * When true, the second and third tiles use right-side cover sizes, the all-cube check is
     * skipped, and the container copies the first tile's height.
     */
    private final boolean isSeparate;
    private final ChannelClickListener channelClickListener;

    private final int pageId;

    private View rlRec;

    private RecItemView btnFirst;
    private RecItemView btnSecond;
    private RecItemView btnThird;

    private ChannelTitleBar ctb;

    /**
     * Set by bindModel and passed to the listener on click, so it stays null until the first bind.
     */
    private Channel channel;

    public BannerRecHolder(View parent, ChannelDimension dimension, ChannelClickListener channelClickListener, boolean isSeparate, int pageId) {
        super(parent);
        this.isSeparate = isSeparate;
        this.rootView = parent;
        this.mDimension = dimension;
        this.channelClickListener = channelClickListener;
        this.pageId = pageId;
        getViews(parent);
        setViews();
    }

    private void getViews(View view) {
        ctb = view.findViewById(R.id.ctb_banner_recommend);
        rlRec = view.findViewById(R.id.rl_channel_rec);
        btnFirst = view.findViewById(R.id.btn_rec_first);
        btnSecond = view.findViewById(R.id.btn_rec_second);
        btnThird = view.findViewById(R.id.btn_rec_third);
    }

    private void setViews() {
        btnFirst.setOnClickListener(this);
        btnSecond.setOnClickListener(this);
        btnThird.setOnClickListener(this);

        // The listener removes itself inside its first callback, so the height is copied only
        // once; the height is read before the removal.
        if(isSeparate) {
            ViewTreeObserver vto = btnFirst.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int height = btnFirst.getHeight();
                    btnFirst.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    rlRec.getLayoutParams().height = height;
                }
            });
        }
    }

    public void bindModel(int position, Channel channel) {
        this.channel = channel;
        int seriesLen = channel.seriesList.size();

        // A channel with no series hides the whole row, but the title bar and top margin below are
        // still applied.
        if (seriesLen > 0) {
            rootView.setVisibility(View.VISIBLE);

            // Stays true only if every bound, non-empty series has a cube-sized first book; in
            // separate mode it is never cleared, but the check below ignores it anyway.
            boolean isAllCube = true;

            for (int i = 0; i < seriesLen; i++) {
                Series series = channel.seriesList.get(i);
                // URL-type series and series without books count as empty, and their tile becomes
                // INVISIBLE, which keeps its space in the layout.
                boolean isEmptyGroup = ItemTypeHelper.isUrlSeriesType(series.type) || series.bookList.isEmpty();
                Book book = null;
                if (!isEmptyGroup) {
                    book = series.bookList.get(0);
                    if (!isSeparate && isAllCube && !ItemTypeHelper.isCubeSize(book.type)) {
                        isAllCube = false;
                    }
                }
                setBookView(series, book, i, isEmptyGroup);
                // Only three tiles exist, so with five series only indices 0 to 2 are bound.
                if (i == 2) break;
            }
            // Hides tiles left over from a previous bind of this reused holder; with one series,
            // tiles 1 and 2 are hidden.
            for (int i = seriesLen; i < 3; i++) {
                setBookView(null, null, i, true);
            }

            // The no-argument call is used only when not separate and every first book is cube;
            // otherwise all three tiles get recCoverHShadow.
            if (!isSeparate && isAllCube) {
                btnFirst.setCoverGroupH();
                btnSecond.setCoverGroupH();
                btnThird.setCoverGroupH();
            } else {
                btnFirst.setCoverGroupH(mDimension.recCoverHShadow);
                btnSecond.setCoverGroupH(mDimension.recCoverHShadow);
                btnThird.setCoverGroupH(mDimension.recCoverHShadow);
            }
        } else {
            rootView.setVisibility(View.GONE);
        }

        UIHelper.setRecChannelNameVisible(channel.showInClient, channel.name, channel.secondName, ctb, false);
        UIHelper.setChannelTopMargin(rootView, channel);
    }

    /**
     * The first tile always uses the normal cover size; the other two use the right-side size only
     * when separate.
     */
    private void setBookView(Series series, Book book, int i, boolean isEmptyGroup) {
        if (i == 0) {
            if (isEmptyGroup) {
                btnFirst.setVisibility(View.INVISIBLE);
            } else {
                btnFirst.setVisibility(View.VISIBLE);
                setEveryBookView(series, book, btnFirst, false);
            }
        } else if (i == 1) {
            if (isEmptyGroup) {
                btnSecond.setVisibility(View.INVISIBLE);
            } else {
                btnSecond.setVisibility(View.VISIBLE);
                setEveryBookView(series, book, btnSecond, isSeparate);
            }
        } else if (i == 2) {
            if (isEmptyGroup) {
                btnThird.setVisibility(View.INVISIBLE);
            } else {
                btnThird.setVisibility(View.VISIBLE);
                setEveryBookView(series, book, btnThird, isSeparate);
            }
        }
    }

    private void setEveryBookView(Series series, Book book, RecItemView rec, boolean rightBig) {
        if (series != null && book != null) {
            // The tag carries the series to onClick, which has no other way to tell which tile was
            // tapped.
            rec.setTag(R.id.channel_rec_goods, series);
            TextTool.setGoodsName(rec.tvName, series);
            TextTool.setText(rec.tvIntro, series.intro);
            String coverUrl = ImageUtil.getBookCoverUrlAuto(book);
            ImageUtil.setImageUrl(rec.iv, coverUrl, book.type);
            UIHelper.setBookTypeFlag(rec.ivFlag, book.bookViewType);
            setCoverSize(book, rec.iv, rightBig);
        }
    }

    /**
     * Picks the right-side or normal dimensions, then squares cube covers on normal tiles only;
     * for example, a cube book with recCoverW 200 gets a 200x200 cover, while a right-side tile
     * keeps recCoverRightW by recCoverRightH.
     */
    private void setCoverSize(Book book, ImageView iv, boolean rightBig) {
        boolean isCube = ItemTypeHelper.isCubeSize(book.type);

        int coverW;
        int coverH;

        if(rightBig) {
            coverW = mDimension.recCoverRightW;
            coverH = mDimension.recCoverRightH;
        } else {
            coverW = mDimension.recCoverW;
            coverH = mDimension.recCoverH;
        }

        if (isCube && !rightBig) {
            coverH = coverW;
        }

        ViewGroup.LayoutParams lp = iv.getLayoutParams();
        lp.width = coverW;
        lp.height = coverH;
    }

    @Override
    public void onClick(View v) {
        // The tag is null if this tile was never bound with a series, and then the tap does
        // nothing.
        Series series = (Series) v.getTag(R.id.channel_rec_goods);
        if (series != null) {
            channelClickListener.channelClickSeries(channel, series, false,  pageId);
        }
    }
}
