/*
 * Lists a group's items as one page of the group detail pager. At view creation, the items come
 * from the parent MicroLibGroupDetailFragment if it has already loaded some, and otherwise from
 * the group's own itemList. After that, the parent pushes each new page through refreshItems and
 * favourite changes through onFavChange. The adapter carries the parent's more-tag, so a "more"
 * action on this list can be matched by the parent, which fetches the next page.
 */
package com.bravano.vvportal.microlib.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.microlib.bean.MicroLibGroup;
import com.bravano.vvportal.microlib.bean.MicroLibItem;
import com.bravano.vvportal.microlib.event.MicroLibFavEvent;
import com.bravano.vvportal.microlib.search.MicroLibSearchAdapter;
import com.bravano.vvportal.recyclerview.RecyclerViewNoAlphaAnim;

import java.util.List;

/**
 * 组合详情的目录页：组合中的条目，列表底部的“更多”由详情页取下一页
 */
public class GroupDetailMenuFragment extends VVPBaseFragment {

    private static final String KEY_GROUP = "KEY_GROUP";

    /**
     * Host activity, used for the adapter's context and the book id and identifier; it is held
     * from attach until detach.
     */
    private MicroLibActivity mActivity;
    private MicroLibGroup group;
    private MicroLibSearchAdapter adapter;

    public static GroupDetailMenuFragment newInstance(MicroLibGroup group) {
        GroupDetailMenuFragment fragment = new GroupDetailMenuFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_GROUP, group);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        mActivity = (MicroLibActivity) getActivity();
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) group = (MicroLibGroup) getArguments().getSerializable(KEY_GROUP);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_group_detail_menu, container, false);
        RecyclerView rv = v.findViewById(R.id.rv_group_detail_menu);
        // The tag must equal the parent's getMoreTag(group), because the parent compares it
        // against SearchClickMoreEvent.tag before loading more.
        adapter = new MicroLibSearchAdapter(mActivity, null, false, false, false, MicroLibGroupDetailFragment.getMoreTag(group));
        adapter.setData(mActivity.getBookId(), mActivity.getBookIdentifier());
        rv.setItemAnimator(new RecyclerViewNoAlphaAnim());
        rv.setLayoutManager(new LinearLayoutManager(mActivity));
        rv.setAdapter(adapter);

        Fragment parent = getParentFragment();
        // When this view is created after the parent has loaded items, the parent's accumulated
        // list and its hasMore flag take precedence over the group's initial list.
        if (parent instanceof MicroLibGroupDetailFragment && !((MicroLibGroupDetailFragment) parent).getItemList().isEmpty()) {
            MicroLibGroupDetailFragment detail = (MicroLibGroupDetailFragment) parent;
            refreshItems(detail.getItemList(), detail.hasMore());
        } else if (group != null) {
            // The group's own list is shown with no "more" flag, since paging is driven by the
            // parent.
            refreshItems(group.itemList, false);
        }
        return v;
    }

    /**
     * 详情页取得条目后更新
     */
    public void refreshItems(List<MicroLibItem> list, boolean loadMore) {
        // Calls made before the view exists are dropped; onCreateView then reads the parent's
        // list. The flag passed through is the parent's hasMore().
        if (adapter != null) adapter.refreshData(list, loadMore);
    }

    /**
     * 条目收藏或取消收藏后更新按钮
     */
    public void onFavChange(MicroLibFavEvent event) {
        // Ignored while there is no adapter, so favourite changes only affect a visible list.
        if (adapter != null) adapter.onFavChange(event);
    }
}
