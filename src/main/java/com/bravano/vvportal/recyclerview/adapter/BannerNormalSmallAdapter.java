/*
 * Drives a RecyclerView in one of three modes fixed at construction: category cards, MicroLibGroup
 * banners or Series banners. The two banner modes each pair an entry with the cover string at the
 * same index. In category mode the view type comes from the application-wide categoryType, and
 * onCreateViewHolder turns it into an image holder, a list holder or an empty placeholder. The
 * banner modes always use a BannerNormalSmallItemHolder. getItemCount and the constructor follow
 * the same flag order, so the list that is counted is the list that is bound.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.dimension.ChannelDimension;
import com.bravano.vvportal.entity.Category;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.interfaces.CategoryClickListener;
import com.bravano.vvportal.interfaces.ChannelClickListener;
import com.bravano.vvportal.interfaces.StoreOpenMoreListener;
import com.bravano.vvportal.microlib.bean.MicroLibGroup;
import com.bravano.vvportal.recyclerview.viewholder.BannerNormalSmallItemHolder;
import com.bravano.vvportal.recyclerview.viewholder.CategoryImgHolder;
import com.bravano.vvportal.recyclerview.viewholder.CategoryListHolder;
import com.bravano.vvportal.recyclerview.viewholder.ChannelNoneHolder;

import java.util.ArrayList;

public class BannerNormalSmallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Series> seriesArrayList;
    private ArrayList<MicroLibGroup> groupArrayList;
    private ArrayList<String> coversArrayList;
    private ArrayList<Category> categoryArrayList;
    private final LayoutInflater layoutInflater;
    private final ChannelClickListener channelClickListener;
    private final CategoryClickListener categoryClickListener;
    private final StoreOpenMoreListener openMoreListener;
    /**
     * Checked before isMicroLib in the constructor, getItemCount and onCreateViewHolder, so when
     * both are true the adapter runs in category mode.
     */
    private final boolean isCategory;
    private final boolean isMicroLib;
    private final boolean isNormal;
    private final ChannelDimension mDimension;
    private Channel channel;
    private int pageId;

    public BannerNormalSmallAdapter(Context context, Channel channel, ArrayList<Series> seriesArrayList, ArrayList<String> coversArrayList,
                                    ArrayList<Category> categoryArrayList, ArrayList<MicroLibGroup> groupArrayList, boolean isMicroLib,
                                    ChannelClickListener channelClickListener, CategoryClickListener categoryClickListener,
                                    StoreOpenMoreListener openMoreListener, boolean isNormal, boolean isCategory, ChannelDimension d, int pageId) {
        this.pageId = pageId;
        this.channel = channel;
        this.mDimension = d;
        this.channelClickListener = channelClickListener;
        this.categoryClickListener = categoryClickListener;
        this.openMoreListener = openMoreListener;
        this.isNormal = isNormal;
        this.isCategory = isCategory;
        layoutInflater = LayoutInflater.from(context);

        this.isMicroLib = isMicroLib;

        // Only the lists the chosen mode uses are stored, with null replaced by an empty list; in
        // category mode the cover, series and group lists all stay null.
        if (isCategory) {
            if (categoryArrayList == null) this.categoryArrayList = new ArrayList<>();
            else this.categoryArrayList = categoryArrayList;
        } else {
            if (isMicroLib) {
                if (groupArrayList == null) this.groupArrayList = new ArrayList<>();
                else this.groupArrayList = groupArrayList;
            } else {
                if (seriesArrayList == null) this.seriesArrayList = new ArrayList<>();
                else this.seriesArrayList = seriesArrayList;
            }
            // Covers are kept for both banner modes, so they must line up index for index with
            // whichever of the group or series list was stored.
            if (coversArrayList == null) this.coversArrayList = new ArrayList<>();
            else this.coversArrayList = coversArrayList;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View root;
        if (isCategory) {
            // With the category type set to 2, each row uses the image card, and with 1 the list
            // card. Any other value gets the placeholder holder, which onBindViewHolder leaves
            // unbound.
            if (viewType == 2) {
                root = layoutInflater.inflate(R.layout.holder_category_img, parent, false);
                holder = new CategoryImgHolder(root, mDimension, categoryClickListener);
            } else if (viewType == 1) {
                root = layoutInflater.inflate(R.layout.holder_category_list, parent, false);
                holder = new CategoryListHolder(root, layoutInflater, openMoreListener);
            } else {
                root = layoutInflater.inflate(R.layout.holder_channel_none, parent, false);
                holder = new ChannelNoneHolder(root);
            }
        } else {
            // Banner modes ignore viewType, so the -1 from getItemViewType always lands here.
            root = layoutInflater.inflate(R.layout.item_normal_banner, parent, false);
            holder = new BannerNormalSmallItemHolder(root, isNormal, channelClickListener, mDimension, pageId, isMicroLib);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row in a non-empty category list gets the same type, read from the application
        // info at the time of each call rather than stored in the adapter.
        if (isCategory && categoryArrayList != null && !categoryArrayList.isEmpty()) {
            return VVPApplication.instance.appInfo.categoryType;
        } else {
            return -1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Series series;
        Category category;
        MicroLibGroup group;
        String cover;
        // Binding branches on the holder's class rather than on the mode flags; a
        // ChannelNoneHolder matches none of the branches and gets no data.
        if (holder instanceof BannerNormalSmallItemHolder) {
            if (isMicroLib) {
                // The cover is taken at the same position as the group, so a cover list shorter
                // than the group list throws an index error here.
                if (groupArrayList != null && coversArrayList != null) {
                    group = groupArrayList.get(position);
                    cover = coversArrayList.get(position);

                    ((BannerNormalSmallItemHolder) holder).bindModel(position, channel, null, cover, group);
                }

            } else {
                if (seriesArrayList != null && coversArrayList != null) {
                    series = seriesArrayList.get(position);
                    cover = coversArrayList.get(position);

                    ((BannerNormalSmallItemHolder) holder).bindModel(position, channel, series, cover, null);
                }
            }
        } else if (holder instanceof CategoryImgHolder) {
            if (categoryArrayList != null) {
                category = categoryArrayList.get(position);
                ((CategoryImgHolder) holder).bindModel(position, category, channel);
            }
        } else if (holder instanceof CategoryListHolder) {
            if (categoryArrayList != null) {
                category = categoryArrayList.get(position);
                ((CategoryListHolder) holder).bindModel(category, channel);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Follows the same flag order as the constructor, so it always measures the list that
        // onBindViewHolder reads.
        if (isCategory) {
            return categoryArrayList != null ? categoryArrayList.size() : 0;
        } else {
            if (isMicroLib) {
                return groupArrayList != null ? groupArrayList.size() : 0;
            } else {
                return seriesArrayList != null ? seriesArrayList.size() : 0;
            }
        }
    }
}
