/*
 * Feeds a RecyclerView with message rows, or with a single placeholder row when there are no
 * messages. The message list is private to the adapter and changes only through refreshData,
 * addData and msgRead, and each of them notifies the adapter afterwards. getItemViewType,
 * getItemCount and onCreateViewHolder all depend on whether that list is empty. An empty list
 * yields exactly one NoPurchaseHolder row, and a non-empty one yields one MessageHolder per
 * message. The cover width and height are read once from dimension resources and handed to every
 * message holder.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.entity.Message;
import com.bravano.vvportal.recyclerview.viewholder.MessageHolder;
import com.bravano.vvportal.recyclerview.viewholder.NoPurchaseHolder;

import java.util.ArrayList;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_EMPTY = 0;
    private static final int TYPE_MSG = 1;

    private final LayoutInflater inflater;
    private final MessageHolder.OnMsgClickListener msgClickListener;
    private final NoPurchaseHolder.NoPurchaseHeightListener heightListener;
    private final ArrayList<Message> data;
    private final int w, h;
    // 还没有拿到数据时空白页显示为加载中
    private boolean loaded;

    public MessageAdapter(Context context, MessageHolder.OnMsgClickListener msgClickListener,
                          NoPurchaseHolder.NoPurchaseHeightListener heightListener) {
        this.inflater = LayoutInflater.from(context);
        this.msgClickListener = msgClickListener;
        this.heightListener = heightListener;
        this.data = new ArrayList<>();
        Resources res = context.getResources();
        w = res.getDimensionPixelSize(R.dimen.store_msg_cover_w);
        h = res.getDimensionPixelSize(R.dimen.store_msg_cover_h);
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the list is empty, not on the position, because an
        // empty list has just the one placeholder row.
        return data.isEmpty() ? TYPE_EMPTY : TYPE_MSG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            View v = inflater.inflate(R.layout.holder_no_purchase, parent, false);
            return new NoPurchaseHolder(v, heightListener);
        }
        View v = inflater.inflate(R.layout.holder_message, parent, false);
        return new MessageHolder(v, msgClickListener, w, h);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches by holder class. The placeholder gets the constant 1 plus the inverse of
        // loaded, so it stays in its loading state until the first data call.
        if (holder instanceof MessageHolder) {
            ((MessageHolder) holder).bindModel(data.get(position), position);
        } else if (holder instanceof NoPurchaseHolder) {
            ((NoPurchaseHolder) holder).bindModel(1, !loaded);
        }
    }

    @Override
    public int getItemCount() {
        // Reports one row for an empty list so the placeholder appears: 0 messages give 1 row, 5
        // messages give 5.
        return data.isEmpty() ? 1 : data.size();
    }

    /**
     * Marks a message as read by setting readStatus to 2 and redraws only that row. Positions out
     * of range are ignored, including any position while only the placeholder is shown.
     */
    public void msgRead(int position) {
        if (position >= 0 && position < data.size()) {
            data.get(position).readStatus = 2;
            notifyItemChanged(position);
        }
    }

    /**
     * Replaces the whole list. A null list just clears it, and loaded still becomes true so the
     * placeholder leaves its loading state.
     */
    public void refreshData(ArrayList<Message> list) {
        loaded = true;
        data.clear();
        if (list != null) data.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Appends a page. loaded is set and the whole adapter is notified even when nothing was added,
     * so an empty page still ends the loading state.
     */
    public void addData(ArrayList<Message> list) {
        loaded = true;
        if (list != null && !list.isEmpty()) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }
}
