/*
 * Binds one Book to a list row showing its cover, name, intro, author, prices and type flag, and
 * forwards row taps to a StoreOpenBookDetailListener. The adapter creates the holder with fixed
 * cover dimensions and then calls bindModel for each position. setOnItemClickListener should be
 * called before the row can be tapped, because onClick calls the stored listener directly. Because
 * bindModel keeps the bound Book, a tap always reports the book most recently bound to this row.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.image.ImageUtil;
import com.bravano.vvportal.interfaces.StoreOpenBookDetailListener;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.util.UITool;

public class MoreBookHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private NetworkImageView ivCover;
    private ImageView ivTypeFlag;
    private TextView tvName;
    private TextView tvIntro;
    private TextView tvOriPrice;
    private TextView tvCurPrice;
    private TextView tvAuthor;

    private Book book;
    /**
     * Cover width and the non-square cover height, fixed at construction and reused on every bind.
     */
    private final int width, height;

    private StoreOpenBookDetailListener mStoreOpenBookDetailListener;

    public MoreBookHolder(View itemView, int width, int height) {
        super(itemView);
        itemView.setOnClickListener(this);
        getViews(itemView);
        this.width = width;
        this.height = height;
    }

    private void getViews(View itemView) {
        ivCover = itemView.findViewById(R.id.item_book_cover);
        tvName = itemView.findViewById(R.id.more_book_book_name);
        tvIntro = itemView.findViewById(R.id.more_book_book_intro);
        tvOriPrice = itemView.findViewById(R.id.tv_more_book_original_price);
        tvCurPrice = itemView.findViewById(R.id.tv_more_book_current_price);
        tvAuthor = itemView.findViewById(R.id.more_book_book_author);
        ivTypeFlag = itemView.findViewById(R.id.iv_book_type_flag);
    }

    /**
     * Stores the book first, because setCoverSize reads book.type and a later tap reports this
     * same book.
     */
    public void bindModel(int pos, Book book) {
        this.book = book;
        setCoverSize();
        VVPApplication.instance.getResources();

        TextTool.setText(tvAuthor, book.author);

        TextTool.setBookNameWithShortName(tvName, book);
        TextTool.setText(tvIntro, book.intro);

        String coverUrl = ImageUtil.getBookCoverUrlAuto(book);

        ImageUtil.setImageUrl(ivCover, coverUrl, book.type);

        UIHelper.setPriceWithBookCharge(book, tvOriPrice, tvCurPrice);

        UIHelper.setBookTypeFlag(ivTypeFlag, book.bookViewType);
    }

    /**
     * Cube-sized types get a square cover. With width 200 and height 280, a cube cover is 200x200
     * and any other type is 200x280. The layout params are edited in place.
     */
    private void setCoverSize() {
        ViewGroup.LayoutParams params = ivCover.getLayoutParams();

        params.height = ItemTypeHelper.isCubeSize(book.type) ? width : height;
        params.width = width;
    }

    public void setOnItemClickListener(
            StoreOpenBookDetailListener listener) {
        // A null listener is ignored, so the listener set earlier stays in place.
        if (listener != null)
            mStoreOpenBookDetailListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Taps for which UITool.quickClick() returns true are dropped before the listener is
        // reached.
        if (UITool.quickClick())
            return;

        mStoreOpenBookDetailListener.storeChildPageBookClick(book);
    }
}
