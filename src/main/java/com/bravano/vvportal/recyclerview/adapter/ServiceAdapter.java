/*
 * Renders a fixed switch row at adapter position 0, followed by either the rows of one service
 * group or a single placeholder. refreshData stores the page value used both to pick the group and
 * to bind the switch row. Because of the switch row, data positions are shifted by one: adapter
 * position p shows data index p - 1. The item count and view types are derived from the same
 * emptiness check, so they always agree.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.entity.ServiceModel;
import com.bravano.vvportal.recyclerview.viewholder.NoPurchaseHolder;
import com.bravano.vvportal.recyclerview.viewholder.ServiceHolder;
import com.bravano.vvportal.recyclerview.viewholder.ServiceSwitchHolder;

import java.util.ArrayList;

/**
 * 服务列表：首行为 未读/已读 切换，-1 显示第一组，其他显示第二组
 */
public class ServiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_SWITCH = 0;
    private static final int TYPE_SERVICE = 1;
    private static final int TYPE_EMPTY = 2;

    private final LayoutInflater inflater;
    private final NoPurchaseHolder.NoPurchaseHeightListener heightListener;
    private final ServiceSwitchHolder.OnServiceSwitchBtnClickListener switchListener;
    private final ServiceHolder.OnServiceReadClickListener readListener;

    private final ArrayList<ServiceModel> data;
    /**
     * Stays -1 until refreshData supplies a value. The value -1 selects group 0, and any other
     * value selects group 1.
     */
    private int readJoinPage = -1;
    /**
     * Set only when refreshData receives a non-null groups list, so a null call keeps the
     * placeholder in its loading state.
     */
    private boolean loaded;

    public ServiceAdapter(Context context, NoPurchaseHolder.NoPurchaseHeightListener heightListener,
                          ServiceSwitchHolder.OnServiceSwitchBtnClickListener switchListener,
                          ServiceHolder.OnServiceReadClickListener readListener) {
        this.inflater = LayoutInflater.from(context);
        this.heightListener = heightListener;
        this.switchListener = switchListener;
        this.readListener = readListener;
        this.data = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the switch row whatever the data holds.
        if (position == 0) return TYPE_SWITCH;
        return data.isEmpty() ? TYPE_EMPTY : TYPE_SERVICE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SWITCH) {
            View v = inflater.inflate(R.layout.holder_service_switch, parent, false);
            // The switch holder receives the page value at creation, but onBindViewHolder rebinds
            // it with the current value, so a recycled switch row still shows the latest page.
            return new ServiceSwitchHolder(v, readJoinPage, switchListener);
        } else if (viewType == TYPE_EMPTY) {
            View v = inflater.inflate(R.layout.holder_no_purchase, parent, false);
            return new NoPurchaseHolder(v, heightListener);
        }
        View v = inflater.inflate(R.layout.holder_service, parent, false);
        return new ServiceHolder(v, readListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Service rows read data[position - 1] to skip the switch row, and the placeholder gets
        // the constant 2.
        if (holder instanceof ServiceSwitchHolder) {
            ((ServiceSwitchHolder) holder).bindModel(readJoinPage);
        } else if (holder instanceof ServiceHolder) {
            ((ServiceHolder) holder).bindModel(data.get(position - 1));
        } else if (holder instanceof NoPurchaseHolder) {
            ((NoPurchaseHolder) holder).bindModel(2, !loaded);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the switch row plus either the data rows or one placeholder: 0 items give 2 rows,
        // 4 items give 5.
        return 1 + (data.isEmpty() ? 1 : data.size());
    }

    public void refreshData(ArrayList<ArrayList<ServiceModel>> groups, int readJoinPage) {
        this.readJoinPage = readJoinPage;
        data.clear();
        if (groups != null) {
            loaded = true;
            // For example, readJoinPage -1 gives index 0, while 0 or 1 gives index 1. If the
            // chosen group is missing or null, the list stays empty while loaded is true, so the
            // placeholder shows its non-loading state.
            int index = readJoinPage == -1 ? 0 : 1;
            if (index < groups.size() && groups.get(index) != null) {
                data.addAll(groups.get(index));
            }
        }
        notifyDataSetChanged();
    }
}
