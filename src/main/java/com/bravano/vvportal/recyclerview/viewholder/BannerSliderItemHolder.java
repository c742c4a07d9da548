/*
 * Renders one book card of the banner slider: it sizes the cover and card container, loads the
 * cover image, and sets the name, prices and type flag. A tap on the whole item forwards the bound
 * book to the slider click listener. The adapter is expected to set that listener, because clicks
 * are ignored while it is absent.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.R;
import com.bravano.vvportal.dimension.ChannelDimension;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.image.ImageUtil;
import com.bravano.vvportal.interfaces.BannerSliderItemClickListener;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.util.UITool;

public class BannerSliderItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final NetworkImageView bookCover;
    private final View rlCard;

    private final TextView bookName;
    private final TextView oriPrice;
    private final TextView curPrice;

    private final ImageView ivTypeFlag;

    /**
     * Stays null until setOnSliderItemClickListener receives a non-null listener, so early taps
     * are ignored.
     */
    private BannerSliderItemClickListener mBannerSliderItemClickListener;

    private final ChannelDimension mDimension;

    private Book book;

    public BannerSliderItemHolder(View itemView, ChannelDimension dimension) {
        super(itemView);
        itemView.setOnClickListener(this);

        mDimension = dimension;

        bookCover = itemView.findViewById(R.id.iv_banner_slider_cover);
        rlCard = itemView.findViewById(R.id.rl_banner_slider_card);
        bookName = itemView.findViewById(R.id.tv_banner_slider_name);
        oriPrice = itemView.findViewById(R.id.tv_banner_slider_ori_price);
        curPrice = itemView.findViewById(R.id.tv_banner_slider_cur_price);
        ivTypeFlag = itemView.findViewById(R.id.iv_book_type_flag);
    }

    /**
     * cardCube is chosen by the caller and can differ from the cover's own cube shape computed
     * from the book.
     */
    public void bindModel(Book book, boolean cardCube) {
        this.book = book;
        boolean cover_cube = ItemTypeHelper.isCubeSize(book);
        setSize(cover_cube, cardCube);
        String coverUrl = ImageUtil.getBookCoverUrlAuto(book);
        ImageUtil.setImageUrl(bookCover, coverUrl, book.type);
        TextTool.setBookNameWithShortName(bookName, book);
        UIHelper.setPriceWithBookCharge(book, oriPrice, curPrice);
        UIHelper.setBookTypeFlag(ivTypeFlag, book.bookViewType);
    }

    /**
     * The cover is always sliderW wide and squares to sliderW when cube; the card is always
     * sliderRLW wide, and its height is sliderRLW when cardCube, else sliderRLH. For example, a
     * cube cover in a non-cube card gives sliderW by sliderW inside sliderRLW by sliderRLH.
     */
    private void setSize(boolean cover_cube, boolean cardCube) {
        int coverW;
        int coverH;

        int cardW;
        int cardH;

        if(cover_cube) {
            coverW = mDimension.sliderW;
            coverH = mDimension.sliderW;
        } else {
            coverW = mDimension.sliderW;
            coverH = mDimension.sliderH;
        }

        cardW = mDimension.sliderRLW;

        if(cardCube) {
            cardH = mDimension.sliderRLW;
        } else {
            cardH = mDimension.sliderRLH;
        }

        ViewGroup.LayoutParams lp = bookCover.getLayoutParams();
        lp.width = coverW;
        lp.height = coverH;

        ViewGroup.LayoutParams lpRL = rlCard.getLayoutParams();
        lpRL.width = cardW;
        lpRL.height = cardH;
    }

    public void setOnSliderItemClickListener(BannerSliderItemClickListener onItemClickListener) {
        // A null argument is ignored and the previous listener is kept, so this cannot unset a
        // listener.
        if (onItemClickListener != null) {
            mBannerSliderItemClickListener = onItemClickListener;
        }
    }

    @Override
    public void onClick(View view) {
        // quickClick throttles repeated taps before the listener is reached.
        if (UITool.quickClick()) return;
        if (mBannerSliderItemClickListener != null) {
            mBannerSliderItemClickListener.onSliderItemClick(book);
        }
    }
}
