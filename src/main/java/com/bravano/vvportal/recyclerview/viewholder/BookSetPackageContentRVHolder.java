/*
 * Shows one book of a book-set package, with a cover sized from fixed float dimensions and the
 * book's short name. bindModel stores the book and derives its free type once. Tapping the cover
 * then uses that stored free type to choose among paying for the package series, logging in, or
 * opening the book in the viewer.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.R;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.image.ImageUtil;
import com.bravano.vvportal.interfaces.ChannelClickListener;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.worker.uiworker.ViewerWorker;

public class BookSetPackageContentRVHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private NetworkImageView ivBook;
    private TextView tvName;

    private Activity mActivity;
    private final float ivW;
    private final float ivH;

    private final Series series;
    private Book book;

    private int freeType;

    private ChannelClickListener channelClickListener;

    /**
     * The height parameter comes before the width; swapping them at a call site would transpose
     * the cover size.
     */
    public BookSetPackageContentRVHolder(View itemView, Activity activity, float h, float w, Series series, ChannelClickListener channelClickListener) {
        super(itemView);
        this.mActivity = activity;
        this.ivW = w;
        this.ivH = h;
        this.series = series;
        this.channelClickListener = channelClickListener;
        getViews(itemView);
        setViews();
    }

    private void setViews() {
        ivBook.setOnClickListener(this);
    }

    /**
     * Cube books get a square cover of the width; the float sizes are truncated by the int cast,
     * so 120.7 becomes 120 pixels.
     */
    private void setLP(boolean b) {
        ViewGroup.LayoutParams lp = ivBook.getLayoutParams();
        lp.width = (int) ivW;
        if (b) {
            lp.height = (int) ivW;
        } else {
            lp.height = (int) ivH;
        }
    }

    private void getViews(View itemView) {
        ivBook = itemView.findViewById(R.id.iv_package_content);
        tvName = itemView.findViewById(R.id.tv_book_package_content);
    }

    public void bindModel(int position, Book bitem) {
        book = bitem;
        boolean isCubeSize = ItemTypeHelper.isCubeSize(book.type);
        setLP(isCubeSize);

        // Computed at bind time and reused by onClick, so a later change to the book's charge
        // state shows up only after a rebind.
        freeType = UIHelper.getFreeType(book.chargeType, book.periodAuthorized);

        String cover = ImageUtil.getBookCoverUrlAuto(book);

        ImageUtil.setImageUrl(ivBook, cover, book.type);
        TextTool.setBookNameWithShortName(tvName, book);
    }

    @Override
    public void onClick(View v) {

        int bookStatus = UIHelper.getOpenStatus(freeType, book);

        // 0: payment required, 1: login required, otherwise open the book
        if (bookStatus == 0) {
            // Payment targets the series given to the constructor, not the single tapped book, and
            // passes an empty string as the second argument.
            channelClickListener.channelClickToPay(series, "");
        } else if(bookStatus == 1) {
            channelClickListener.channelClickToLogin();
        } else {
            // Opens the book through the shared ViewerWorker using the activity given to the
            // constructor.
            ViewerWorker.getInstance().openBookLoading(mActivity, book.id, book.type);
        }
    }
}
