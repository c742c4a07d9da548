/*
 * Backs a RecyclerView of MicroLibItem rows drawn by FavoriteHolder, optionally followed by a
 * single ViewerSearchHolderFooter row. The adapter owns its item list. refreshData, addData and
 * clearData replace, extend or empty that list, and each also sets whether the footer shows. While
 * binding, it records which holder shows which item id, so onFavChange can update an item's fav
 * flag and redraw only the holder on screen. setData supplies the book and member values that new
 * FavoriteHolders receive at creation.
 */
package com.bravano.vvportal.microlib.search;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.microlib.bean.MicroLibItem;
import com.bravano.vvportal.microlib.event.MicroLibFavEvent;
import com.bravano.vvportal.microlib.favorite.FavoriteHolder;
import com.bravano.vvportal.search.view.ViewerSearchHolderFooter;
import com.bravano.vvportal.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class MicroLibSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType; onCreateViewHolder treats every value other
     * than FOOTER_HOLDER through its default branch.
     */
    private static final int FOOTER_HOLDER = 1;
    private static final int FAV_HOLDER = 2;

    private final String parentTag;
    // 是否显示加载向下更多等提示
    private boolean loadMore;

    private final LayoutInflater inflater;
    /**
     * Maps each item id to the holder last bound to it. Each holder sits under at most one id,
     * because onBindViewHolder removes its previous entry before adding the new one.
     */
    private SparseArray<FavoriteHolder> holderMap;
    private List<MicroLibItem> data;
    /**
     * This flag and isSearchPage are passed unchanged to every FavoriteHolder created.
     */
    private final boolean isFavPage;
    /**
     * memberId, bookId and bookIdentifier stay 0, 0 and null until setData is called.
     */
    private int memberId;
    private int bookId;
    private String bookIdentifier;

    private final boolean isSearchPage;

    public MicroLibSearchAdapter(Context context,
                                 List<MicroLibItem> data,
                                 boolean isFavPage,
                                 boolean isSearchPage,
                                 boolean loadMore,
                                 String parentTag) {
        this.loadMore = loadMore;
        this.parentTag = parentTag;
        holderMap = new SparseArray<>();
        this.inflater = LayoutInflater.from(context);
        this.data = new ArrayList<>();
        // Copies the entries, and only when CommonUtil.listIsValid accepts the list, so later
        // changes to the caller's list are not seen here.
        if (CommonUtil.listIsValid(data))
            this.data.addAll(data);
        this.isFavPage = isFavPage;
        this.isSearchPage = isSearchPage;
    }

    /**
     * Affects only holders created after this call, because the values are handed over in
     * onCreateViewHolder. Holders created earlier keep what they got, which is 0 and null if this
     * had not yet run. memberId is read from VVPApplication.instance.member at the time of the
     * call.
     */
    public void setData(int bookId, String bookIdentifier) {
        this.bookId = bookId;
        this.bookIdentifier = bookIdentifier;
        this.memberId = VVPApplication.instance.member.id;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // FOOTER_HOLDER builds the footer with a true flag and parentTag. Every other type,
        // including FAV_HOLDER, builds a FavoriteHolder.
        switch (viewType) {
            case FOOTER_HOLDER:
                View footerView = inflater.inflate(R.layout.viewer_layout_search_result_footer, parent, false);
                holder = new ViewerSearchHolderFooter(footerView, true, parentTag);
                break;
            default:
                View favoriteView = inflater.inflate(R.layout.holder_favorite, parent, false);
                holder = new FavoriteHolder(favoriteView, isFavPage, isSearchPage, bookId, bookIdentifier, memberId);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The footer needs no binding. FavoriteHolder positions are always below data.size(), as
        // getItemViewType guarantees.
        if (holder instanceof FavoriteHolder) {
            FavoriteHolder fh = (FavoriteHolder) holder;
            MicroLibItem microLibFav = data.get(position);
            // A recycled holder may still be mapped under the id of the item it showed before.
            // Removing that entry stops onFavChange from rebinding it with the old item.
            // indexOfValue compares holders by reference.
            int oldIndex = this.holderMap.indexOfValue(fh);
            if (oldIndex >= 0) {
                this.holderMap.removeAt(oldIndex);
            }
            // If two items share an id, the holder bound later replaces the earlier one under that
            // id.
            this.holderMap.put(microLibFav.id, fh);
            fh.bindModel(microLibFav);
        }
    }

    @Override
    public int getItemCount() {
        // An empty list shows no footer, even when loadMore is true. Example: 10 items with
        // loadMore true give 11 rows, and row 10 is the footer; with loadMore false they give 10
        // rows.
        if (data.size() == 0) return 0;
        return loadMore ? data.size() + 1 : data.size();
    }

    /**
     * Counts items only, leaving out the footer row that getItemCount may add.
     */
    public int getRealCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions from data.size() upward can only be the footer, since getItemCount adds at
        // most one extra row.
        return position >= data.size() ? FOOTER_HOLDER : FAV_HOLDER;
    }

    /**
     * Replaces the whole list. A null list, or one CommonUtil.listIsValid rejects, leaves it
     * empty, so no rows show even with loadMore true.
     */
    public void refreshData(List<MicroLibItem> list, boolean loadMore) {
        this.loadMore = loadMore;
        data.clear();
        if (CommonUtil.listIsValid(list)) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing items, and a rejected list adds nothing. Either way loadMore is
     * updated and every row is redrawn.
     */
    public void addData(List<MicroLibItem> list, boolean loadMore) {
        this.loadMore = loadMore;
        if (CommonUtil.listIsValid(list)) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * The new loadMore value only matters once data is added again, because an empty list reports
     * 0 rows.
     */
    public void clearData(boolean loadMore) {
        this.loadMore = loadMore;
        this.data.clear();
        notifyDataSetChanged();
    }

    /**
     * Updates the model before the view, so an item with no holder still shows its new fav state
     * when it is next bound. A holder found under the item's id is rebound at once. If no item
     * matches both id and libId, nothing changes.
     */
    public void onFavChange(MicroLibFavEvent event) {
        MicroLibItem item = findItem(event);
        if (item != null) {
            FavoriteHolder fh = holderMap.get(item.id);
            if (event.fav) {
                item.fav = 1;
            } else {
                item.fav = 0;
            }
            // items not yet bound have no holder
            if (fh != null) {
                fh.bindModel(item);
            }
        }
    }

    /**
     * Linear scan that returns the first item whose id and libraryId both match the event, or null
     * when none does.
     */
    private MicroLibItem findItem(MicroLibFavEvent event) {
        int size = data.size();
        for (int i = 0; i < size; i++) {
            MicroLibItem item = data.get(i);
            if (item.id == event.id && item.libraryId == event.libId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it skip
     * notifyDataSetChanged.
     */
    public List<MicroLibItem> getItemList() {
        return data;
    }

}
