/*
 * Column detail screen built on BookDetailBaseFragment: a header with cover, author, price and an
 * action button, above a list of issues filtered by year or month. setViews fills the header from
 * bookDetail, picks the initial filter and calls refreshLessons. refreshLessons filters the book's
 * lesson list into the adapter and can scroll once to the last played issue. The filter menu posts
 * a SpecialFilterEvent that this same fragment receives through EventBus. It is registered only
 * between onCreateView and onDestroyView, so filter, download and playback events update lesson
 * state only while the view exists.
 */
package com.bravano.vvportal.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.R;
import com.bravano.vvportal.customview.StickyHeaderLayout;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.download.event.BookDownloadEvent;
import com.bravano.vvportal.download.event.LessonDownloadOKEvent;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.FilterNode;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.multimedia.course.Lesson;
import com.bravano.vvportal.multimedia.playback.MultiMediaPlayStateEvent;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.recyclerview.RecyclerViewNoAlphaAnim;
import com.bravano.vvportal.recyclerview.viewholder.SpecialColumnListAdapter;
import com.bravano.vvportal.recyclerview.viewholder.SpecialFilterEvent;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.util.UITool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 专栏详情：专栏信息 + 按年/月筛选的各期列表
 */
public class SpecialDetailFragment extends BookDetailBaseFragment implements View.OnClickListener {
    /**
     * Argument key for the flag that scrolls to the last played issue.
     */
    private static final String KEY_WITH_RECORD = "KEY_WITH_RECORD";

    private SuperTitleBar stb;
    private StickyHeaderLayout shl;
    private View titleBg;
    private View layoutNetErr;
    private NetworkImageView nivCover;
    private TextView tvName;
    private TextView tvAuthor;
    private TextView tvUpdate;
    private TextView tvIntro;
    private TextView tvCurPrice;
    private TextView tvOriPrice;
    private TextView tvCount;
    private TextView tvFilter;
    private TextView btnAction;
    private RecyclerView rv;

    private SpecialColumnListAdapter adapter;
    /**
     * Null means no filter, and every lesson matches.
     */
    private FilterNode curFilter;
    // 打开时定位到上次播放的一期
    private boolean withRecord;

    public static SpecialDetailFragment newInstance(int bid, int companyId, String companyIdentifier, String identifier, long tag,
                                                    boolean withRecord, boolean isSpecial) {
        SpecialDetailFragment fragment = new SpecialDetailFragment();
        setFragmentInstanceArgs(bid, companyId, companyIdentifier, identifier, tag, fragment);
        // Adds the flag to the arguments bundle after the shared helper has set it.
        fragment.getArguments().putBoolean(KEY_WITH_RECORD, withRecord);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        super.onAttachContext(context);
        // FragmentWorker 不设置监听，由书城页面处理
        setFragClickListeners(mActivity, mActivity, mActivity, mActivity);
    }

    @Override
    protected void initCTLContainerId() {
        this.containerId = R.id.container_multimedia_ctl_special_detail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        // Honoured only on a fresh creation, so restoring from saved state does not jump the list
        // again.
        withRecord = savedInstanceState == null && b != null && b.getBoolean(KEY_WITH_RECORD);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_special_detail, container, false);
        // The views must be found before the superclass and onBindViews receive them.
        getViews(view);
        super.onCreateView(inflater, container, savedInstanceState);
        onBindViews(stb, shl, titleBg);
        layoutNetErr.setOnClickListener(this);
        btnAction.setOnClickListener(this);
        tvFilter.setOnClickListener(this);
        adapter = new SpecialColumnListAdapter(mActivity);
        rv.setLayoutManager(new LinearLayoutManager(mActivity));
        rv.setItemAnimator(new RecyclerViewNoAlphaAnim());
        rv.setAdapter(adapter);
        onSetViews(stb, savedInstanceState);
        view.setOnTouchListener((v, event) -> true);
        // Paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void getViews(View view) {
        stb = view.findViewById(R.id.stb_special_detail);
        shl = view.findViewById(R.id.shl_special_detail);
        titleBg = view.findViewById(R.id.view_special_detail_title_bg);
        layoutNetErr = view.findViewById(R.id.layout_special_detail_network_err);
        nivCover = view.findViewById(R.id.niv_special_detail_cover);
        tvName = view.findViewById(R.id.tv_special_detail_name);
        tvAuthor = view.findViewById(R.id.tv_special_detail_author);
        tvUpdate = view.findViewById(R.id.tv_special_detail_update);
        tvIntro = view.findViewById(R.id.tv_special_detail_intro);
        tvCurPrice = view.findViewById(R.id.tv_special_detail_cur_price);
        tvOriPrice = view.findViewById(R.id.tv_special_detail_ori_price);
        tvCount = view.findViewById(R.id.tv_special_detail_count);
        tvFilter = view.findViewById(R.id.tv_special_detail_filter);
        btnAction = view.findViewById(R.id.btn_special_detail_action);
        rv = view.findViewById(R.id.rv_special_detail);
    }

    @Override
    public void onClick(View v) {
        // Ignores rapid repeated clicks.
        if (UITool.quickClick()) return;
        int id = v.getId();
        if (id == R.id.btn_special_detail_action) {
            actionClick();
        } else if (id == R.id.tv_special_detail_filter) {
            showFilterMenu();
        } else if (id == R.id.layout_special_detail_network_err) {
            // Retrying hides the error layer and requests the detail again only when the network
            // is up.
            if (RequestWorker.networkIsAvailable()) {
                mActivity.showToast(R.string.sts_14036);
                layoutNetErr.setVisibility(View.GONE);
                getDataFromServer();
            } else {
                mActivity.errToastNetwork();
            }
        }
    }

    private void actionClick() {
        if (bookDetail == null) return;
        // freeType 1 asks for login and 0 opens the book; any other value starts payment, matching
        // the button text set in setBtnActionStatus.
        if (freeType == 1) {
            login();
        } else if (freeType == 0) {
            openBook();
        } else {
            alipay();
        }
    }

    private void showFilterMenu() {
        if (bookDetail == null || bookDetail.book == null || bookDetail.book.filterNodeList == null) return;
        final List<FilterNode> nodes = bookDetail.book.filterNodeList;
        PopupMenu menu = new PopupMenu(mActivity, tvFilter);
        for (int i = 0; i < nodes.size(); i++) {
            // Each item id is the node's index in the list, which the click listener uses to look
            // the node up again.
            menu.getMenu().add(0, i, i, getFilterText(nodes.get(i)));
        }
        menu.setOnMenuItemClickListener(item -> {
            // Posted rather than applied directly; onFilterItemClick then handles it.
            EventBus.getDefault().post(new SpecialFilterEvent(nodes.get(item.getItemId())));
            return true;
        });
        menu.show();
    }

    private String getFilterText(FilterNode node) {
        if (node == null || node.nodeType == FilterNode.NodeType.ALL) {
            return getString(R.string.sts_20003);
        } else if (node.nodeType == FilterNode.NodeType.YEAR) {
            return getString(R.string.store_special_filter_year, node.nodeYear);
        } else if (node.nodeMonth == FilterNode.ALL_YEAR) {
            return getString(R.string.store_special_filter_year_all, node.nodeYear);
        }
        return getString(R.string.store_special_filter_month, node.nodeYear, node.nodeMonth);
    }

    /**
     * A year node for 2021 accepts every 2021 lesson. A node for 2021 with month 3 accepts only
     * March 2021 lessons, and a month set to ALL_YEAR acts like the whole year. Lessons from
     * another year never match.
     */
    private static boolean matchFilter(FilterNode node, Lesson lesson) {
        if (node == null || node.nodeType == FilterNode.NodeType.ALL) return true;
        if (lesson.year != node.nodeYear) return false;
        return node.nodeType == FilterNode.NodeType.YEAR || node.nodeMonth == FilterNode.ALL_YEAR || lesson.month == node.nodeMonth;
    }

    private void refreshLessons() {
        // Callers must make sure bookDetail and its book are non-null.
        Book book = bookDetail.book;
        List<Lesson> shown = new ArrayList<>();
        if (book.lessonList != null) {
            for (Lesson l : book.lessonList) {
                if (matchFilter(curFilter, l)) shown.add(l);
            }
        }
        adapter.refreshData(book, shown);
        TextTool.setText(tvFilter, getFilterText(curFilter));
        // The filter control is hidden when the book has no filter nodes.
        tvFilter.setVisibility(book.filterNodeList == null || book.filterNodeList.isEmpty() ? View.GONE : View.VISIBLE);

        // Runs once: withRecord is cleared even when the last played issue is not among the shown
        // lessons, and -1 means there is no record.
        if (withRecord && lastPlayRecordLessonNo != -1) {
            for (int i = 0; i < shown.size(); i++) {
                if (shown.get(i).lessonNo == lastPlayRecordLessonNo) {
                    // i is the position in the filtered list passed to the adapter.
                    rv.scrollToPosition(i);
                    break;
                }
            }
            withRecord = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFilterItemClick(SpecialFilterEvent event) {
        if (bookDetail == null || bookDetail.book == null) return;
        curFilter = event.filterNode;
        if (bookDetail.book.filterNodeList != null) {
            for (FilterNode n : bookDetail.book.filterNodeList) {
                // Only the chosen node stays enabled, compared with equals.
                n.enable = n.equals(curFilter);
            }
        }
        refreshLessons();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLessonDownloadOK(LessonDownloadOKEvent event) {
        if (!LessonDownloadOKEvent.isEventValid(event, bookDetail) || bookDetail.book.lessonList == null) return;
        for (Lesson l : bookDetail.book.lessonList) {
            if (l.lessonNo == event.lessonNo) {
                // Marks the first lesson with the matching number and redraws the whole list.
                l.lessonDownloadState = 3;
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookDownloadEvent(BookDownloadEvent event) {
        if (bookDetail == null || bookDetail.book == null || bookDetail.book.id != event.bookId) return;
        if (event.dStatus == BookDownloadEvent.OK) {
            // OK maps to 3, STOP or ERROR to 2, and any other status to 1, with the progress
            // copied alongside.
            bookDetail.book.dStatus = 3;
        } else if (event.dStatus == BookDownloadEvent.STOP || event.dStatus == BookDownloadEvent.ERROR) {
            bookDetail.book.dStatus = 2;
        } else {
            bookDetail.book.dStatus = 1;
        }
        bookDetail.book.dProgress = event.progress;
        // Empty in this class, so only the stored state changes here.
        setBtnDownload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLessonPlayStart(MultiMediaPlayStateEvent event) {
        if (bookDetail == null || bookDetail.book == null || bookDetail.book.lessonList == null || event.lesson == null) return;
        for (Lesson l : bookDetail.book.lessonList) {
            // A lesson is marked playing only when the event is a start and both its lesson id and
            // course id match; all others are reset to 0.
            boolean playing = event.isStart() && l.lessonId == event.lesson.lessonId && l.lessonCourseId == event.lesson.lessonCourseId;
            l.playState = playing ? 1 : 0;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void networkNotOk() {
        layoutNetErr.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setBtnDownload() {
        // 专栏按期下载，详情页没有整本下载按钮
    }

    @Override
    protected void setViews(boolean update) {
        // Missing detail shows the network error layer instead of the header.
        if (bookDetail == null || bookDetail.book == null) {
            networkNotOk();
            return;
        }
        layoutNetErr.setVisibility(View.GONE);
        Book book = bookDetail.book;
        Resources res = getResources();

        // Takes the first enabled node only when no filter is chosen yet, so the user's choice
        // survives later refreshes.
        if (curFilter == null && book.filterNodeList != null) {
            for (FilterNode n : book.filterNodeList) {
                if (n.enable) {
                    curFilter = n;
                    break;
                }
            }
        }

        TextTool.setGoodsName(tvName, book);
        TextTool.setText(tvAuthor, book.author);
        TextTool.setText(tvUpdate, UIHelper.getSpecialUpdTimeStr(mActivity, book.listLastUpdateTime));
        // Prefers the short introduction and falls back to the full one.
        TextTool.setText(tvIntro, TextUtils.isEmpty(book.simpleIntro) ? book.intro : book.simpleIntro);
        TextTool.setText(tvCount, R.string.store_special_count, book.columnCount);
        UIHelper.setDetailCover(bookDetail, nivCover, res);
        UIHelper.setPriceWithBookCharge(book, tvOriPrice, tvCurPrice);
        refreshLessons();
        setBtnActionStatus();
    }

    @Override
    protected void setBtnActionStatus() {
        Resources res = getResources();
        // Free (0) and login (1) use the green background; the payment case uses orange.
        if (freeType == 0) {
            UIHelper.setDetailTVRead(btnAction, bookDetail.book.type, res);
            btnAction.setBackground(res.getDrawable(R.drawable.bg_corner_goods_detail_btn_right_green));
        } else if (freeType == 1) {
            TextTool.setText(btnAction, getString(R.string.sts_12006));
            btnAction.setBackground(res.getDrawable(R.drawable.bg_corner_goods_detail_btn_right_green));
        } else {
            TextTool.setText(btnAction, getString(R.string.sts_13048));
            btnAction.setBackground(res.getDrawable(R.drawable.bg_corner_goods_detail_btn_right_orange));
        }
        // Called each time the action button state is set.
        mActivity.setCTLContainerAbove();
    }

    @Override
    protected void resetPlaylistFragmentListenerAndState() {
        // 购买后各期的可播放状态变化
        if (bookDetail != null && bookDetail.book != null) refreshLessons();
    }

    @Override
    protected GoodsDetailBookInfoFragment getGoodsDetailBookInfoFragment() {
        // 简介显示在头部
        return null;
    }

    @Override
    public boolean onMyBackPress() {
        return false;
    }
}
