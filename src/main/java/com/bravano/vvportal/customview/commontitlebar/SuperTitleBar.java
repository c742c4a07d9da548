/*
 * Shared title bar that inflates a layout with a return icon, a title, a search field and buttons
 * for second channel, search, share, scan and messages. XML attributes set the title and whether
 * the return and search buttons start visible. Public setters then show or hide parts using status
 * flags, where 1 means on. Every click goes through onClick, which maps the view id to one method
 * of the registered TitleBarClickListenerAdapter and does nothing when none is registered.
 */
package com.bravano.vvportal.customview.commontitlebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.entity.AppInfo;

/**
 * 通用标题栏：返回、标题、搜索框，右侧小程序/搜索/分享/扫一扫/消息按钮
 */
public class SuperTitleBar extends RelativeLayout implements View.OnClickListener {

    private final ImageView btnReturn;
    private final TextView tvTitle;
    /**
     * The search field is a TextView showing either a hint or the given text; tapping it acts like
     * the search button.
     */
    private final TextView searchBar;
    private final View btnSecondChannel;
    private final View btnSearch;
    private final View btnShare;
    private final View btnScan;
    private final View btnMsg;
    /**
     * Badge on the message button that shows the count.
     */
    private final TextView tvMsgCount;

    private TitleBarClickListenerAdapter listener;
    /**
     * When false, both the search button and the search field ignore taps.
     */
    private boolean searchClickable = true;

    public SuperTitleBar(Context context) {
        this(context, null);
    }

    public SuperTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.views_super_title_bar, this, true);
        btnReturn = findViewById(R.id.views_stb_return);
        tvTitle = findViewById(R.id.views_stb_title);
        searchBar = findViewById(R.id.views_stb_search_bar);
        btnSecondChannel = findViewById(R.id.views_stb_second_channel);
        btnSearch = findViewById(R.id.views_stb_search);
        btnShare = findViewById(R.id.views_stb_share);
        btnScan = findViewById(R.id.views_stb_scan);
        btnMsg = findViewById(R.id.views_stb_msg);
        tvMsgCount = findViewById(R.id.views_stb_msg_count);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SuperTitleBar);
        tvTitle.setText(a.getText(R.styleable.SuperTitleBar_stbTitle));
        // When the attributes are absent, the return button shows and the search button stays
        // hidden.
        btnReturn.setVisibility(a.getBoolean(R.styleable.SuperTitleBar_stbShowReturn, true) ? VISIBLE : GONE);
        btnSearch.setVisibility(a.getBoolean(R.styleable.SuperTitleBar_stbShowSearch, false) ? VISIBLE : GONE);
        a.recycle();

        btnReturn.setOnClickListener(this);
        searchBar.setOnClickListener(this);
        btnSecondChannel.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnScan.setOnClickListener(this);
        btnMsg.setOnClickListener(this);
    }

    public void setTitleClickListener(TitleBarClickListenerAdapter listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void enableBtnShare(boolean enable) {
        btnShare.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setBtnSearchClickable(boolean clickable) {
        this.searchClickable = clickable;
    }

    // 扫一扫、消息按钮按应用配置显示
    public void setBtnMsgScanVisibility() {
        // Reads the application's shared AppInfo; the scan and message buttons show only when
        // their state is 1.
        AppInfo appInfo = VVPApplication.instance.appInfo;
        btnScan.setVisibility(appInfo.scanShowState == 1 ? VISIBLE : GONE);
        btnMsg.setVisibility(appInfo.msgShowState == 1 ? VISIBLE : GONE);
    }

    // 搜索框：1开启，显示搜索文本
    public void setSearch(int searchStatus, String searchText) {
        // Search mode puts the search field in place of the title; any other status brings the
        // title back.
        if (searchStatus == 1) {
            searchBar.setVisibility(VISIBLE);
            tvTitle.setVisibility(GONE);
            // An empty value or the literal text "null" falls back to the hint string.
            if (TextUtils.isEmpty(searchText) || "null".equals(searchText)) {
                searchBar.setText(R.string.views_search_hint);
            } else {
                searchBar.setText(searchText);
            }
        } else {
            searchBar.setVisibility(GONE);
            tvTitle.setVisibility(VISIBLE);
        }
    }

    // 小程序入口：1开启
    public void setBtnSecondChannel(int appChannelStatus) {
        btnSecondChannel.setVisibility(appChannelStatus == 1 ? VISIBLE : GONE);
    }

    public void setTVMsgCount(int count) {
        // Zero or a negative count hides the badge.
        if (count > 0) {
            tvMsgCount.setVisibility(VISIBLE);
            // Counts above 99 are capped for display, e.g. 150 shows "99+".
            tvMsgCount.setText(count > 99 ? "99+" : String.valueOf(count));
        } else {
            tvMsgCount.setVisibility(GONE);
        }
    }

    public void setBabyStyle() {
        setBackgroundResource(R.color.views_baby_bg);
    }

    public void setBabyStylePink() {
        setBackgroundResource(R.color.views_baby_pink_bg);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) return;
        int id = v.getId();
        if (id == R.id.views_stb_return) {
            listener.titleReturnClick();
        } else if (id == R.id.views_stb_search || id == R.id.views_stb_search_bar) {
            // The search button and the search field share this branch, and both obey
            // searchClickable.
            if (searchClickable) listener.titleSearchClick();
        } else if (id == R.id.views_stb_share) {
            listener.titleShareClick();
        } else if (id == R.id.views_stb_scan) {
            listener.titleScanClick();
        } else if (id == R.id.views_stb_msg) {
            listener.titleMsgClick();
        } else if (id == R.id.views_stb_second_channel) {
            listener.titleSecondChannelClick();
        }
    }
}
