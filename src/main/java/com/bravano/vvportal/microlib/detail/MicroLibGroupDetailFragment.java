/*
 * Shows a group's cover and a two-page ViewPager (info and menu), and fetches the group's items
 * page by page, 20 per request. request only hands the reply body to
 * ResponseWorker.parseMicroLibGroupItem; results are taken from MicroLibGroupDetailEvent in
 * onGroupDetailData. That handler appends to itemList and pushes the list to the menu page and the
 * group to the info page. Further pages start when a SearchClickMoreEvent arrives whose tag
 * matches getMoreTag. The loading flag blocks overlapping requests and unrelated events, and
 * itemList lives on across re-creation of the view.
 */
package com.bravano.vvportal.microlib.detail;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.image.ImageUtil;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.microlib.bean.MicroLibGroup;
import com.bravano.vvportal.microlib.bean.MicroLibItem;
import com.bravano.vvportal.microlib.event.MicroLibFavEvent;
import com.bravano.vvportal.microlib.event.MicroLibGroupDetailEvent;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.ResponseWorker;
import com.bravano.vvportal.network.VVPRequestCallback;
import com.bravano.vvportal.search.view.SearchClickMoreEvent;
import com.bravano.vvportal.util.UITool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 组合详情：封面，简介和目录两页；目录分页取得组合中的条目
 */
public class MicroLibGroupDetailFragment extends VVPBaseFragment {

    private static final String KEY_GROUP = "KEY_GROUP";
    /**
     * Page size for each group-item request; hasMore compares pages loaded with the server's
     * totalPage.
     */
    private static final int PAGE_RECORD = 20;

    private MicroLibActivity mActivity;
    private String volleyTag;
    private MicroLibGroup group;

    /**
     * Accumulates every loaded page. It belongs to the fragment instance rather than the view, so
     * a re-created view reuses it.
     */
    private final List<MicroLibItem> itemList = new ArrayList<>();
    /**
     * Number of pages appended so far; it is incremented once per accepted event.
     */
    private int page;
    private int totalPage;
    /**
     * Set by request and cleared by the result, error or teardown; while set, no further page is
     * requested.
     */
    private boolean loading;

    private TextView tvInfo, tvMenu;

    public static MicroLibGroupDetailFragment newInstance(MicroLibGroup group) {
        MicroLibGroupDetailFragment fragment = new MicroLibGroupDetailFragment();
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
        // The per-instance tag lets onDestroyView cancel only requests made under it.
        volleyTag = getClass().getSimpleName() + System.currentTimeMillis();
        if (getArguments() != null) group = (MicroLibGroup) getArguments().getSerializable(KEY_GROUP);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_micro_lib_group_detail, container, false);
        View title = v.findViewById(R.id.ll_micro_lib_title);
        // A theme colour of 0 keeps the layout's own title background.
        if (mActivity.getThemeColor() != 0) title.setBackgroundColor(mActivity.getThemeColor());
        TextView tvTitle = v.findViewById(R.id.tv_micro_lib_title);
        tvTitle.setText(group == null ? "" : group.groupName);
        v.findViewById(R.id.btn_micro_lib_title_return).setOnClickListener(view -> {
            if (!UITool.quickClick()) mActivity.onBackPressed();
        });
        v.findViewById(R.id.btn_micro_lib_title_right).setVisibility(View.GONE);

        ImageView ivCover = v.findViewById(R.id.iv_micro_lib_group_detail_cover);
        // With no group or no cover URL, the cover is hidden instead of loading an empty image.
        if (group == null || TextUtils.isEmpty(group.groupCoverUrl)) {
            ivCover.setVisibility(View.GONE);
        } else {
            // The cover URL is built from the company identifier, the group identify, the stored
            // cover path and the book identifier.
            ImageUtil.loadImageWithUrl(this, ivCover, ImageUtil.getMicroLibGroupCoverUrl(mActivity.getCompanyIdentifier(),
                    group.groupIdentify, group.groupCoverUrl, mActivity.getBookIdentifier()));
        }

        ViewPager vp = v.findViewById(R.id.vp_micro_lib_group_detail);
        tvInfo = v.findViewById(R.id.tv_micro_lib_group_detail_info);
        tvMenu = v.findViewById(R.id.tv_micro_lib_group_detail_menu);
        // The tabs map to pager positions 0 (info) and 1 (menu), the same indexes setTabState
        // checks.
        tvInfo.setOnClickListener(view -> vp.setCurrentItem(0));
        tvMenu.setOnClickListener(view -> vp.setCurrentItem(1));
        // The pages are created through the child fragment manager, which is what lets
        // getChildFragmentManager().getFragments() find them later.
        vp.setAdapter(new GroupDetailPagerAdapter(getChildFragmentManager(), group));
        vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTabState(position);
            }
        });
        // The page listener fires only on a change, so the tabs are set once here for the starting
        // page.
        setTabState(vp.getCurrentItem());

        EventBus.getDefault().register(this);
        // Requests only when nothing is loaded yet; a re-created view shows the existing list.
        if (itemList.isEmpty()) {
            // Resetting to 0 makes the first accepted event set page to 1.
            page = 0;
            request(1);
        }
        v.setOnTouchListener((view, event) -> true);
        return v;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        VVPApplication.instance.cancelReqQueue(volleyTag);
        // Clearing loading lets a later view request again and makes onGroupDetailData ignore late
        // events.
        loading = false;
        super.onDestroyView();
    }

    private void setTabState(int position) {
        // Exactly one tab is selected for positions 0 and 1.
        tvInfo.setSelected(position == 0);
        tvMenu.setSelected(position == 1);
    }

    /**
     * 目录页列表底部“更多”的标识
     */
    static String getMoreTag(MicroLibGroup group) {
        // For example, groupId 7 gives "MICRO_LIB_GROUP_7", and a null group gives
        // "MICRO_LIB_GROUP_-1".
        return "MICRO_LIB_GROUP_" + (group == null ? -1 : group.groupId);
    }

    /**
     * 目录页：已取得的条目
     */
    public List<MicroLibItem> getItemList() {
        // Returns the backing list itself, not a copy, so callers see later appends.
        return itemList;
    }

    public boolean hasMore() {
        // For example, page 1 of totalPage 3 is true; before any reply both are 0, which gives
        // false.
        return page < totalPage;
    }

    private void request(int pageNum) {
        // Without a group there is nothing to query, and loading stays false.
        if (group == null) return;
        if (!RequestWorker.networkIsAvailable()) {
            // loading stays false on this path, so a later "more" click can retry.
            mActivity.errToastNetwork();
            return;
        }
        loading = true;
        final int bookId = mActivity.getBookId();
        final String bookIdf = mActivity.getBookIdentifier();
        try {
            RequestWorker.getMicroLibGroupItem(volleyTag, bookId, pageNum, PAGE_RECORD, group.groupId, group.groupIdentify, "", new VVPRequestCallback() {
                @Override
                public void onResponse(String response, Map<String, String> params) {
                    // No event is posted here; the result reaches this fragment only through
                    // onGroupDetailData.
                    ResponseWorker.parseMicroLibGroupItem(response, bookId, bookIdf);
                }

                @Override
                public void onError(Throwable throwable) {
                    LogTool.error(throwable);
                    // Clearing loading lets the next "more" click retry the same page.
                    loading = false;
                    if (mActivity != null) mActivity.errToastNetwork();
                }
            });
        } catch (Exception e) {
            LogTool.error(e);
            // A synchronous throw means no reply will come, so loading is cleared here.
            loading = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupDetailData(MicroLibGroupDetailEvent event) {
        // Events that arrive with no request pending are dropped.
        if (!loading) return;
        // A failure is accepted before the group id check, so any failed event ends the pending
        // request.
        if (!event.success || event.microLibGroup == null) {
            loading = false;
            mActivity.errToastSystem();
            return;
        }
        // A successful event for a different group leaves loading set, and this fragment keeps
        // waiting for its own.
        if (group == null || event.microLibGroup.groupId != group.groupId) return;
        loading = false;
        // Incremented rather than set from the requested number; for example, page 0 becomes 1
        // after the first reply.
        page++;
        totalPage = event.totalPage;
        // A reply with a null itemList still counts as a page but adds nothing.
        if (event.microLibGroup.itemList != null) itemList.addAll(event.microLibGroup.itemList);

        // Only child pages that currently exist get the update; a page created later reads
        // getItemList in its own onCreateView.
        for (Fragment f : getChildFragmentManager().getFragments()) {
            if (f instanceof GroupDetailMenuFragment) {
                ((GroupDetailMenuFragment) f).refreshItems(itemList, hasMore());
            } else if (f instanceof GroupDetailInfoFragment) {
                ((GroupDetailInfoFragment) f).refreshGroup(event.microLibGroup);
            }
        }
    }

    /**
     * 目录页列表滑到底部
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchMoreClick(SearchClickMoreEvent event) {
        // Loads the next page only for this group's tag, with no request pending and more pages
        // left.
        if (getMoreTag(group).equals(event.tag) && !loading && hasMore()) request(page + 1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemFavEvent(MicroLibFavEvent event) {
        // Only the menu page lists items, so it is the only child that receives favourite changes.
        for (Fragment f : getChildFragmentManager().getFragments()) {
            if (f instanceof GroupDetailMenuFragment) ((GroupDetailMenuFragment) f).onFavChange(event);
        }
    }
}
