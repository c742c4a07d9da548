/*
 * Binds one micro library item row: name and description (preferring nameSSB and descSSB when
 * set), a row tap that posts OpenMicroLibItemDetailEvent, and a fav button that inserts or deletes
 * the favorite through MicroLibFavDAO. bindModel first draws the fav state the item already
 * carries, then re-reads it from the favorite table for this library, book and member on an IO
 * thread and redraws when the answer arrives.
 */
package com.bravano.vvportal.microlib.favorite;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.microlib.bean.MicroLibItem;
import com.bravano.vvportal.microlib.database.dao.MicroLibFavDAO;
import com.bravano.vvportal.microlib.event.OpenMicroLibItemDetailEvent;
import com.bravano.vvportal.util.UITool;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

/**
 * 微库条目：名称、描述和收藏按钮（收藏页、检索结果、组合目录共用）
 */
public class FavoriteHolder extends RecyclerView.ViewHolder {

    private final boolean isSearchPage;
    private final int bookId;
    private final String bookIdentifier;
    private final int memberId;

    private final TextView tvName;
    private final TextView tvDesc;
    private final TextView btnFav;

    /**
     * The item currently bound; null until the first bindModel, which both click handlers check.
     */
    private MicroLibItem item;

    public FavoriteHolder(@NonNull View itemView, boolean isFavPage, boolean isSearchPage, int bookId, String bookIdentifier, int memberId) {
        super(itemView);
        this.isSearchPage = isSearchPage;
        this.bookId = bookId;
        this.bookIdentifier = bookIdentifier;
        this.memberId = memberId;

        tvName = itemView.findViewById(R.id.tv_favorite_name);
        tvDesc = itemView.findViewById(R.id.tv_favorite_desc);
        btnFav = itemView.findViewById(R.id.btn_favorite_fav);

        itemView.setOnClickListener(v -> {
            // Taps are ignored while UITool.quickClick() returns true and before any item is
            // bound.
            if (!UITool.quickClick() && item != null) {
                EventBus.getDefault().post(new OpenMicroLibItemDetailEvent(item, this.isSearchPage));
            }
        });
        btnFav.setOnClickListener(v -> {
            if (UITool.quickClick() || item == null) return;
            // The choice follows item.fav as last drawn; nothing here redraws the button after the
            // DAO call, since showFav only runs from bindModel and its query callback.
            if (item.fav == MicroLibItem.Fav.ENABLE) {
                MicroLibFavDAO.getInstance().delItemFav(item, this.bookId, this.bookIdentifier, this.memberId);
            } else {
                MicroLibFavDAO.getInstance().insertItemFav(item, this.bookId, this.bookIdentifier, this.memberId);
            }
        });
    }

    public void bindModel(MicroLibItem item) {
        this.item = item;
        tvName.setText(item.nameSSB != null ? item.nameSSB : item.name);
        CharSequence desc = item.descSSB != null ? item.descSSB : item.desc;
        // An empty or null description hides the line rather than leaving a blank gap.
        tvDesc.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
        tvDesc.setText(desc);
        // Drawing the carried state right away keeps a recycled row from showing the previous
        // item's button until the query returns.
        showFav();
        // 行上显示（按钮据以操作）的是收藏表里这个条目、图书馆、用户的收藏状态
        Single.fromCallable(() -> MicroLibFavDAO.getInstance().getItemFav(item.libraryId, item.id, memberId, bookId, bookIdentifier))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fav -> {
                    // The fetched state is written onto the item even if the row was rebound
                    // meanwhile.
                    item.fav = fav ? MicroLibItem.Fav.ENABLE : MicroLibItem.Fav.DISABLE;
                    // Redraws only if this holder still shows the same item; a recycled holder now
                    // bound to another item keeps that item's state.
                    if (this.item == item) showFav();
                }, LogTool::error);
    }

    private void showFav() {
        // Requires item to be set; the selected state and the label both follow the same flag.
        boolean fav = item.fav == MicroLibItem.Fav.ENABLE;
        btnFav.setSelected(fav);
        btnFav.setText(fav ? R.string.microlib_fav_cancel : R.string.microlib_fav_add);
    }
}
