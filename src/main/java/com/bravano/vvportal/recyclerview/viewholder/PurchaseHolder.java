/*
 * Shows one purchase group as a cover with name and author, and forwards taps to a
 * PurchaseClickListener. bindModel takes the first record of the PurchaseFolder as the displayed
 * purchase, sizes the cover, loads a book or series cover URL and fills in the texts. Taps on the
 * row and on the record button share one onClick that routes by view id. It passes the bound
 * purchase and position, plus the folder for the record button. The listener must be set before
 * any tap that isMicroLibPure or UITool.quickClick does not block.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Purchase;
import com.bravano.vvportal.entity.PurchaseFolder;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.image.ImageUtil;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.util.UITool;

public class PurchaseHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private NetworkImageView iv;
    private TextView tvName;
    private TextView tvAuthor;

    private View tvRecord;
    private PurchaseClickListener purchaseClickListener;

    /**
     * Adapter position, set on each bind and passed back in both listener calls.
     */
    public int position;
    private final int w, h;
    private View rlCover;

    private final boolean isMicroLibPure;//是否为微型库

    private PurchaseFolder folder;
    private Purchase purchase;
    private ImageView ivTypeFlag;

    public PurchaseHolder(View itemView, int w, int h, boolean isMicroLibPure, boolean isTwoCol) {
        super(itemView);

        getViews(itemView);

        this.isMicroLibPure = isMicroLibPure;

        this.w = w;
        this.h = h;

        itemView.setOnClickListener(this);

        // The record button shares this holder's onClick; its id tv_purchase_btn selects the
        // record callback.
        tvRecord.setOnClickListener(this);

        // Keeps the cover image non-clickable so it does not consume taps meant for the row.
        setBtnClickable(false);
    }

    private void getViews(View itemView) {
        iv = itemView.findViewById(R.id.purchase_cover);
        rlCover = itemView.findViewById(R.id.rl_purchase_book_cover);

        ivTypeFlag = itemView.findViewById(R.id.iv_book_type_flag);
        tvName = itemView.findViewById(R.id.tv_purchase_book_name);
        tvAuthor = itemView.findViewById(R.id.tv_purchase_book_author);
        tvRecord = itemView.findViewById(R.id.tv_purchase_btn);
    }

    /**
     * Image width is always w. Cube purchases are w by w and others are w by h, while the
     * surrounding cover container is always h tall. With w 300 and h 400, a cube cover is 300x300
     * inside a 400-tall container.
     */
    private void setIVSize() {
        boolean isCube = ItemTypeHelper.isCubeSize(purchase.type, purchase.goodsType);
        ViewGroup.LayoutParams params = iv.getLayoutParams();

        if (isCube) {
            params.height = w;
        } else {
            params.height = h;
        }

        params.width = w;

        rlCover.getLayoutParams().height = h;
    }

    public void bindModel(PurchaseFolder folder, int pos) {
        this.folder = folder;
        // Requires a non-empty recordList; only its first record is displayed and later reported
        // on taps.
        this.purchase = folder.recordList.get(0);
        this.position = pos;
        setIVSize();

        String urlCover;
        if (ItemTypeHelper.isBook(purchase.type)) {
            urlCover = ImageUtil.getBookCoverUrlAuto(purchase.goodsType, purchase.companyIdentifier, purchase.identifier, purchase.cover);
            if (purchase.goods != null) {
                // goods is cast to Book only in the book branch and only when it is present.
                UIHelper.setBookTypeFlag(ivTypeFlag, ((Book) purchase.goods).bookViewType);
            }
        } else {
            urlCover = ImageUtil.getSeriesCoverUrl(purchase.companyIdentifier, purchase.identifier, purchase.cover);
            ivTypeFlag.setVisibility(View.GONE);
        }

        // White is shown while the cover loads and also after a failed load.
        iv.setDefaultImageResId(R.color.white);
        iv.setErrorImageResId(R.color.white);

        ImageUtil.setImageUrl(iv, urlCover, purchase.goodsType);

        TextTool.setText(tvName, purchase.name);
        Resources rs = VVPApplication.instance.getResources();
        // The author line is the sts_11029 string followed by the author. An empty or null author
        // passes null to TextTool instead.
        if (!TextUtils.isEmpty(purchase.author))
            TextTool.setText(tvAuthor, rs.getString(R.string.sts_11029) + purchase.author);
        else
            TextTool.setText(tvAuthor, null);

    }

    public void setOnPurchaseClickListener(PurchaseClickListener purchaseClickListener) {
        this.purchaseClickListener = purchaseClickListener;
    }

    private void setBtnClickable(boolean clickable) {
        iv.setClickable(clickable);
    }

    @Override
    public void onClick(View v) {
        // In a micro library every tap on this holder is ignored, and this check comes before the
        // quick-click check.
        if (isMicroLibPure || UITool.quickClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.root_holder_purchase:
                purchaseClickListener.onPurchaseHolderClick(v, purchase, position);
                break;
            case R.id.tv_purchase_btn:
                purchaseClickListener.onPurchaseRecordClick(v, purchase, position, folder);
                break;
        }
    }

    public interface PurchaseClickListener {
        void onPurchaseHolderClick(View v, Purchase purchase, int pos);

        void onPurchaseRecordClick(View v, Purchase purchase, int pos, PurchaseFolder folder);
    }
}
