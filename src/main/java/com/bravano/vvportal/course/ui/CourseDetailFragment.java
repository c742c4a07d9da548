/*
 * Shows a course product's detail screen: a header with cover, name, author, prices and two action
 * buttons, above a ViewPager whose first page is CourseDetailIntroFragment and whose second page,
 * CourseDetailMenuFragment, exists only when bookDetail.course is non-null. onCreateView looks up
 * the views first, then runs the base setup, then registers for CourseDetailHeadScrollEvent so
 * scrolling in the intro page can hide or show the activity's media control bar. setViews rebuilds
 * the pager adapter from the shared bookDetail and pushes new data into page fragments that
 * already exist. freeType picks both the right button's label and colour and what tapping it or
 * the cover does.
 */
package com.bravano.vvportal.course.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.toolbox.NetworkImageView;
import com.flyco.tablayout.SlidingTabLayout;
import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBasePagerAdapter;
import com.bravano.vvportal.course.event.CourseDetailHeadScrollEvent;
import com.bravano.vvportal.customview.StickyHeaderLayout;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.fragment.BookDetailBaseFragment;
import com.bravano.vvportal.fragment.GoodsDetailBookInfoFragment;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.util.UITool;
import com.bravano.vvportal.util.ViewPagerTool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 课程商品详情：简介 + 目录
 */
public class CourseDetailFragment extends BookDetailBaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private NetworkImageView nivCover;
    private ImageView ivTypeFlag;
    private TextView btnRight;
    private TextView btnLeft;
    private TextView btnAddShelf;

    private View titleBg, layoutNetErr, tabLayout;
    private StickyHeaderLayout nsll;

    private TextView tvName;
    private TextView tvAuthor;
    private TextView tvCurPrice;
    private TextView tvOriPrice;

    private SuperTitleBar stb;
    private ViewPager pagerMain;
    private SlidingTabLayout slidingTabLayout;

    @Override
    protected void initCTLContainerId() {
        this.containerId = R.id.container_multimedia_ctl_book_detail;
    }

    public static CourseDetailFragment newInstance(int bid, int isFree, String bookName, String imgPath, long openId) {
        CourseDetailFragment fragment = new CourseDetailFragment();
        setFragmentInstanceArgs(bid, isFree, bookName, imgPath, openId, fragment);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getViews must run before super.onCreateView and onBindViews, because onBindViews is
        // handed the stb, nsll and titleBg fields and they are still null until getViews fills
        // them.
        View view = inflater.inflate(R.layout.fragment_good_detail_book, container, false);
        getViews(view);
        super.onCreateView(inflater, container, savedInstanceState);
        onBindViews(stb, nsll, titleBg);
        setListeners();
        onSetViews(stb, savedInstanceState);
        // Returning true consumes every touch on the root view, so taps on empty areas do not
        // reach views lying under this fragment.
        view.setOnTouchListener((v, event) -> true);
        // Registered here and unregistered in onDestroyView, so scrollHead only runs while the
        // view exists.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void getViews(View view) {
        titleBg = view.findViewById(R.id.view_goods_detail_book_title_bg);
        nsll = view.findViewById(R.id.ns_layout_goods_detail_book);
        layoutNetErr = view.findViewById(R.id.layout_goods_detail_network_err);
        stb = view.findViewById(R.id.stb_goods_detail_book);
        pagerMain = view.findViewById(R.id.pager_goods_detail_book_main);
        tabLayout = view.findViewById(R.id.tab_goods_detail_book);
        slidingTabLayout = view.findViewById(R.id.stl_goods_detail_book);
        tvName = view.findViewById(R.id.tv_goods_detail_book_name);
        tvAuthor = view.findViewById(R.id.tv_goods_detail_book_author);
        tvCurPrice = view.findViewById(R.id.tv_goods_detail_book_cur_price);
        tvOriPrice = view.findViewById(R.id.tv_goods_detail_book_ori_price);
        btnAddShelf = view.findViewById(R.id.btn_goods_detail_book_action_add_shelf);
        btnLeft = view.findViewById(R.id.btn_goods_detail_book_action_left);
        btnRight = view.findViewById(R.id.btn_goods_detail_book_action_right);
        nivCover = view.findViewById(R.id.niv_goods_detail_book_cover);
        ivTypeFlag = view.findViewById(R.id.iv_goods_detail_book_type_flag);
        // The strip at the bottom of the header takes its colour from the app theme's background
        // colour at creation time.
        view.findViewById(R.id.bot_view_goods_detail_head).setBackgroundColor(VVPApplication.instance.appTheme.bgColor);
    }

    private void setListeners() {
        pagerMain.addOnPageChangeListener(this);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        layoutNetErr.setOnClickListener(this);
        nivCover.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Repeated fast taps are dropped before any branch runs, so one burst cannot start a
        // payment or a refetch twice.
        if (UITool.quickClick()) return;

        int id = v.getId();
        if (id == R.id.btn_goods_detail_book_action_left) {
            addBookshelfClick();
        } else if (id == R.id.btn_goods_detail_book_action_right || id == R.id.niv_goods_detail_book_cover) {
            rightBtnClick();
        } else if (id == R.id.layout_goods_detail_network_err) {
            // The error layout is hidden and the data refetched only when the network is reported
            // available; otherwise the layout stays visible and a network error toast is shown, so
            // the user can tap again.
            if (RequestWorker.networkIsAvailable()) {
                mActivity.showToast(R.string.sts_14036);
                layoutNetErr.setVisibility(View.GONE);
                getDataFromServer();
            } else {
                mActivity.errToastNetwork();
            }
        }
    }

    private void rightBtnClick() {
        // bookDetail stays null until data has loaded, so taps before that are ignored.
        if (bookDetail == null) return;
        // Uses the same freeType split as setBtnActionStatus: 1 calls login(), 0 calls openBook(),
        // and any other value goes to the last branch.
        if (freeType == 1) {
            login();
        } else if (freeType == 0) {
            openBook();
        } else {
            alipay();
        }
    }

    /* 详情页内容滚动时隐藏/显示多媒体控制条 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scrollHead(CourseDetailHeadScrollEvent event) {
        // Events posted after the fragment lost its activity are dropped. event.up is true when
        // the intro page's scrollY grew, which hides the control bar; false shows it again.
        if (mActivity == null) return;
        if (event.up) mActivity.hideMyMediaCtl();
        else mActivity.showMyMediaCtl();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The selected page is remembered so setTabLayout can restore it after setViews installs a
        // fresh adapter.
        curPageIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void networkNotOk() {
        // Makes the retry layout visible; tapping it goes through the network error branch of
        // onClick.
        layoutNetErr.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setBtnDownload() {
        // 课程详情页没有下载按钮
    }

    @Override
    protected void setViews(boolean update) {
        // A missing bookDetail is shown the same way as a network failure.
        if (bookDetail == null) {
            networkNotOk();
            return;
        }
        layoutNetErr.setVisibility(View.GONE);

        // The flag must be set before the adapter is installed, because getCount reads it each
        // time it is called; a course changing from non-null to null between calls drops the menu
        // page.
        hasCourseMenuPage = bookDetail.course != null;
        pagerMain.setAdapter(new VVPBasePagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return hasCourseMenuPage ? 2 : 1;
            }

            @Override
            public Fragment getItem(int position) {
                if (position == 0) return CourseDetailIntroFragment.newInstance(bookDetail);
                // Passing null menus makes the menu page fall back to the course's own menu list.
                return CourseDetailMenuFragment.newInstance(bookDetail.book, bookDetail.course, null);
            }
        });
        setTabLayout();

        // 已存在的页面刷新数据
        CourseDetailIntroFragment intro = getIntroFragment();
        if (intro != null) intro.refreshData(bookDetail);
        resetPlaylistFragmentListenerAndState();

        TextTool.setGoodsName(tvName, bookDetail.book);
        TextTool.setText(tvAuthor, bookDetail.book.author);
        UIHelper.setBookTypeFlag(ivTypeFlag, bookDetail.book.bookViewType);
        UIHelper.setDetailCover(bookDetail, nivCover, getResources());
        UIHelper.setPriceWithBookCharge(bookDetail.book, tvOriPrice, tvCurPrice);
        setBtnActionStatus();
    }

    private void setTabLayout() {
        if (hasCourseMenuPage) {
            // The two titles match getCount's value of 2; the saved page index is reapplied
            // without animation.
            slidingTabLayout.setViewPager(pagerMain, new String[]{getString(R.string.sts_11034), getString(R.string.s0032)});
            pagerMain.setCurrentItem(curPageIndex, false);
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            // With a single page the tab strip is hidden and curPageIndex is not reapplied.
            tabLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setBtnActionStatus() {
        // Dereferences bookDetail.book without a null check, so callers must make sure bookDetail
        // has been loaded; setViews only reaches this after its null check.
        Resources resources = getResources();
        // The add-to-shelf button is only made invisible, so it keeps its layout space; the left
        // button does the shelf action instead.
        btnAddShelf.setVisibility(View.INVISIBLE);
        btnRight.setVisibility(View.VISIBLE);
        btnLeft.setVisibility(View.VISIBLE);

        // freeType 0 gets a type-dependent read label from UIHelper, 1 a fixed label, both on the
        // green background; any other value gets the orange background.
        if (freeType == 0) {
            UIHelper.setDetailTVRead(btnRight, bookDetail.book.type, resources);
            btnRight.setBackground(resources.getDrawable(R.drawable.bg_corner_goods_detail_btn_right_green));
        } else if (freeType == 1) {
            TextTool.setText(btnRight, getString(R.string.sts_12006));
            btnRight.setBackground(resources.getDrawable(R.drawable.bg_corner_goods_detail_btn_right_green));
        } else {
            TextTool.setText(btnRight, getString(R.string.sts_12058));
            btnRight.setBackground(resources.getDrawable(R.drawable.bg_corner_goods_detail_btn_right_orange));
        }

        // 左侧按钮：加入书架
        if (bookDetail.isColl()) {
            btnLeft.setClickable(false);
            TextTool.setText(btnLeft, resources.getString(R.string.sts_11025, VVPApplication.instance.pageBsName));
        } else {
            btnLeft.setClickable(true);
            TextTool.setText(btnLeft, resources.getString(R.string.s1001, VVPApplication.instance.pageBsName));
        }
    }

    @Override
    protected void resetPlaylistFragmentListenerAndState() {
        // Page 1 exists only when there is a course menu page; findFragment may still return null
        // if that page has not been created yet.
        if (hasCourseMenuPage) {
            Fragment fragment = ViewPagerTool.findFragment(getChildFragmentManager(), pagerMain, 1);
            if (fragment instanceof CourseDetailMenuFragment) {
                ((CourseDetailMenuFragment) fragment).refreshData(bookDetail.book, bookDetail.course);
            }
        }
    }

    /**
     * Returns null when page 0 has not been created yet or holds another fragment type.
     */
    private CourseDetailIntroFragment getIntroFragment() {
        Fragment fragment = ViewPagerTool.findFragment(getChildFragmentManager(), pagerMain, 0);
        return fragment instanceof CourseDetailIntroFragment ? (CourseDetailIntroFragment) fragment : null;
    }

    @Override
    protected GoodsDetailBookInfoFragment getGoodsDetailBookInfoFragment() {
        // 课程详情用 CourseDetailIntroFragment 显示简介
        return null;
    }

    @Override
    public boolean onMyBackPress() {
        return false;
    }
}
