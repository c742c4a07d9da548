/*
 * Base for the reader's header and footer tool bars. It binds the bar views, wires clicks
 * according to app type and the state's shidu flag and book charge type, and slides the bars and
 * an audio download banner in and out with translationY animations. A Handler created on attach
 * schedules three delayed hides: the banner after 3 s, the switch button after 5 s and the bars
 * after 5.5 s. Each timer is cancelled and posted again when it restarts, and all of them are
 * cleared when the view is destroyed. The shared ViewerBaseState records visibility, and its
 * toolBarVisible and searchBarVisible flags decide which timers run.
 */
package com.bravano.vvportal.viewer.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.activity.ViewerBaseActivity;
import com.bravano.vvportal.helper.AppTypeHelper;
import com.bravano.vvportal.util.UITool;
import com.bravano.vvportal.viewer.ViewerBaseState;

public abstract class ViewerToolBarBaseFragment extends VVPBaseFragment implements View.OnClickListener, View.OnTouchListener {
    protected ViewerBaseState viewerBaseState;
    public String volleyTag;
    /**
     * Message what codes handled by HandlerCallback; each is removed before it is posted again, so
     * at most one message of each kind is pending.
     */
    protected final int ACTION_AUDIO_INFO_DELAY_HIDDEN_MESSAGE = 1;
    protected final int ACTION_SWITCH_BUTTON_DELAY_HIDDEN = 2;
    protected final int ACTION_TOOL_BAR_DELAY_HIDDEN = 3;
    protected final long TOOL_BAR_ANIMATION_TIME = 200L;
    protected Handler mHandler;


    /**
     * The banner stays 3000 ms after it is shown, and its slide lasts 500 ms.
     */
    private final long AUDIO_INFO_DELAY_TIME = 3000L;
    private final long AUDIO_INFO_ANIMATION_TIME = 500L;

    /**
     * The switch button hides 5000 ms after the bars hide, and the bars auto-hide 5500 ms after
     * being shown or after their timer restarts.
     */
    private final long SWITCH_BUTTON_HIDDEN_DELAY_TIME = 5000L;
    private final long TOOL_BAR_HIDDEN_DELAY_TIME = 5500L;

    protected ViewerBaseActivity mActivity;

    // 头部底部深色工具条
    protected RelativeLayout rlHeaderBar;
    protected RelativeLayout rlFooterBar;
    // 切换工具条按钮
    protected ImageButton btnSwitchTool;
    // 退出按钮
    protected ImageButton btnQuit;
    // 搜索按钮
    protected ImageButton btnSearch;
    // 底部菜单按钮
    protected ImageButton btnFooterMenu;
    // 书签按钮
    protected ImageButton btnBookMark;
    // 分享按钮
    protected ImageButton btnShare;

    // 左上角当前页码
    protected TextView mPageNumberView;
    // 中上部书名
    protected TextView mBookNameView;

    // 购买按钮
    protected ImageButton btnBuy;
    // 登录按钮
    protected ImageButton btnLogin;

    // 下载语音包显示的view
    protected RelativeLayout rlAudioDownloadInfo;

    /**
     * May be null; the quit and bookmark actions check it before calling.
     */
    protected BookToolBarBaseListener toolBarBaseListener;

    public interface BookToolBarBaseListener {
        void onMediaControlButtonClicked(View view);

        void onQuitBookButtonClick();

        void onSwitchBookMark();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that initVolleyTag can restore the same tag when the fragment is recreated.
        outState.putString("KEY_FRAG_VOLLEY_TAG", volleyTag);
    }

    @Override
    protected void onAttachContext(Context context) {
        // The host activity must be a ViewerBaseActivity or the cast throws. The handler exists
        // only between attach and detach, so the methods that post or remove messages must run
        // only in that window.
        mActivity = (ViewerBaseActivity) getActivity();
        mHandler = new Handler(new HandlerCallback());
    }

    @Override
    public void onDetach() {
        mActivity = null;
        mHandler = null;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // A null token matches every message, so no delayed hide reaches the views after they are
        // destroyed.
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Must run before setListeners, initToolBarVisible and any show or hide method, because those
     * dereference these fields.
     */
    protected void getViews(View view) {
        btnSwitchTool = view.findViewById(R.id.btn_switch_tool);
        btnSearch = view.findViewById(R.id.btn_search);
        btnQuit = view.findViewById(R.id.btn_quit);
        btnLogin = view.findViewById(R.id.btn_login);
        btnBuy = view.findViewById(R.id.btn_buy);
        rlHeaderBar = view.findViewById(R.id.rl_header_bar);
        rlFooterBar = view.findViewById(R.id.rl_footer_bar);
        btnFooterMenu = view.findViewById(R.id.btn_footer_menu);
        btnBookMark = view.findViewById(R.id.btn_book_mark);
        btnShare = view.findViewById(R.id.btn_share);
        rlAudioDownloadInfo = view.findViewById(R.id.rl_audio_download_info);
        mPageNumberView = view.findViewById(R.id.pageNumber);
        mBookNameView = view.findViewById(R.id.bookName);
    }

    protected void setListeners() {
        rlFooterBar.setOnTouchListener(this);
        rlHeaderBar.setOnTouchListener(this);
        btnQuit.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        btnSwitchTool.setOnClickListener(this);
        btnFooterMenu.setOnClickListener(this);
        btnBookMark.setOnClickListener(this);

        // Share is hidden for single, set and package app types; otherwise it is made visible and
        // wired.
        if (AppTypeHelper.isSingleApp() || AppTypeHelper.isSetApp() || AppTypeHelper.isPackageApp()) {
            btnShare.setVisibility(View.GONE);
        } else {
            if (btnShare.getVisibility() != View.VISIBLE) {
                btnShare.setVisibility(View.VISIBLE);
            }
            btnShare.setOnClickListener(this);
        }

        // viewerBaseState and its book must be non-null here. Login is wired only when shidu is
        // set and chargeType is 2, and buy only when chargeType is 3, so at most one of the two
        // keeps its visibility and the other becomes GONE.
        if (viewerBaseState.shidu && viewerBaseState.book.chargeType == 2) {
            btnLogin.setOnClickListener(this);
        } else {
            btnLogin.setVisibility(View.GONE);
        }

        if (viewerBaseState.shidu && viewerBaseState.book.chargeType == 3) {
            btnBuy.setOnClickListener(this);
        } else {
            btnBuy.setVisibility(View.GONE);
        }
    }

    protected void initVolleyTag(Bundle saveInstanceState) {
        if (saveInstanceState == null) {
            // A new tag is the fixed prefix followed by the current time in milliseconds; on
            // restore it is read back from the key written in onSaveInstanceState.
            volleyTag = "tag_viewer_act" + System.currentTimeMillis();
        } else {
            volleyTag = saveInstanceState.getString("KEY_FRAG_VOLLEY_TAG");
        }
    }

    /**
     * Returns true when the id is one of the bar buttons and its action ran, and false otherwise
     * so the caller can handle other ids. Search and menu stop the auto-hide timer so the bars
     * stay while those panels are open.
     */
    protected boolean checkButtonClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                showSearchFragment();
                stopToolBarDelayHidden();
                break;
            case R.id.btn_quit:
                if (toolBarBaseListener != null) toolBarBaseListener.onQuitBookButtonClick();
                break;
            case R.id.btn_login:
                mActivity.clickBtnLogin();
                break;
            case R.id.btn_buy:
                mActivity.pdfEpubBuyBook(viewerBaseState);
                break;
            case R.id.btn_switch_tool:
                handleBtnSwitchToolClick();
                break;
            case R.id.btn_footer_menu:
                showMenuFragment();
                stopToolBarDelayHidden();
                break;
            case R.id.btn_book_mark:
                if (toolBarBaseListener != null) toolBarBaseListener.onSwitchBookMark();
                break;
            case R.id.btn_share:
                handleBtnShareClick();
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * 是否显示音频加载信息
     */
    public void switchAudioInfoVisible(boolean isShow) {
        if (isShow) {
            showAudioLoadInfo();
        } else {
            hideAudioLoadInfo();
        }
    }

    /**
     * 显示音频加载信息
     */
    private void showAudioLoadInfo() {
        // Removing the pending hide first restarts the full 3 s countdown when the banner is shown
        // again while it is still up.
        mHandler.removeMessages(ACTION_AUDIO_INFO_DELAY_HIDDEN_MESSAGE);
        rlAudioDownloadInfo.setVisibility(View.VISIBLE);
        // Slides down from one banner height above its resting place; before layout the height is
        // 0 and there is no visible movement.
        setTranslateAnimation(rlAudioDownloadInfo, -rlAudioDownloadInfo.getHeight(), 0, AUDIO_INFO_ANIMATION_TIME, false);
        mHandler.sendEmptyMessageDelayed(ACTION_AUDIO_INFO_DELAY_HIDDEN_MESSAGE, AUDIO_INFO_DELAY_TIME);
    }

    /**
     * 隐藏音频加载信息
     */
    private void hideAudioLoadInfo() {
        // Animates only when the banner is visible; the end listener then sets it GONE.
        if (rlAudioDownloadInfo.getVisibility() == View.VISIBLE) {
            setTranslateAnimation(rlAudioDownloadInfo, 0, -rlAudioDownloadInfo.getHeight(), AUDIO_INFO_ANIMATION_TIME, true);
        }
    }


    /**
     * 显示切换工具条 按钮 并开始计时 5s后隐藏
     */
    public void showSwitchBtnAndDelayHidden() {
        mHandler.removeMessages(ACTION_SWITCH_BUTTON_DELAY_HIDDEN);
        btnSwitchTool.setVisibility(View.VISIBLE);
        mHandler.sendEmptyMessageDelayed(ACTION_SWITCH_BUTTON_DELAY_HIDDEN, SWITCH_BUTTON_HIDDEN_DELAY_TIME);
    }

    /**
     * 开始计时 5.5s后隐藏工具条
     */
    public void toolBarDelayHidden() {
        mHandler.removeMessages(ACTION_TOOL_BAR_DELAY_HIDDEN);

        // The old timer is always removed, but a new one is posted only when neither the search
        // bar nor the menu fragment is shown, so the bars stay up while either is open.
        if (!viewerBaseState.searchBarVisible && !menuFragmentIsShown()) {
            mHandler.sendEmptyMessageDelayed(ACTION_TOOL_BAR_DELAY_HIDDEN, TOOL_BAR_HIDDEN_DELAY_TIME);
        }
    }

    /**
     * 终止 隐藏工具条 计时
     */
    public void stopToolBarDelayHidden() {
        mHandler.removeMessages(ACTION_TOOL_BAR_DELAY_HIDDEN);
    }

    public void hideSearchFragment() {}

    protected abstract boolean menuFragmentIsShown();

    /**
     * 获得搜索按钮 位置和宽高 及底部按钮高度
     */
    public int[] getSearchBtnPosition() {
        // Returns five ints: the search button's screen x, screen y, width and height, then the
        // footer bar height; the sizes read 0 before layout.
        int[] locs = new int[2];
        btnSearch.getLocationOnScreen(locs);
        int btnLeft = locs[0];
        int btnTop = locs[1];
        int btnHeight = btnSearch.getHeight();
        int btnWidth = btnSearch.getWidth();

        return new int[]{btnLeft, btnTop, btnWidth, btnHeight, rlFooterBar.getHeight()};
    }

    /**
     * Applies the stored toolBarVisible state without animation; visible bars also close the
     * keyboard and start the 5.5 s hide timer.
     */
    protected void initToolBarVisible() {
        if (viewerBaseState.toolBarVisible) {
            hideKeyboard();
            rlHeaderBar.setVisibility(View.VISIBLE);
            rlFooterBar.setVisibility(View.VISIBLE);
            btnSwitchTool.setSelected(true);
            toolBarDelayHidden();
        } else {
            rlHeaderBar.setVisibility(View.INVISIBLE);
            rlFooterBar.setVisibility(View.INVISIBLE);
            btnSwitchTool.setSelected(false);
        }
    }

    private void hideKeyboard() {
        UITool.hideInput(mActivity);
    }

    protected void hideSwitchButton() {
        // Runs when the 5 s timer fires; if the bars were shown again in the meantime, the button
        // stays visible.
        if (!viewerBaseState.toolBarVisible) {
            btnSwitchTool.setVisibility(View.INVISIBLE);
        }
    }

    public void handleBtnSwitchToolClick() {
        if (!viewerBaseState.toolBarVisible) {
            showToolBar();
        } else {
            hideToolBar();
            // Clearing the search flag lets a later showToolBar start the auto-hide timer again.
            viewerBaseState.searchBarVisible = false;
        }
    }

    protected void showToolBar() {
        rlHeaderBar.setVisibility(View.VISIBLE);
        rlFooterBar.setVisibility(View.VISIBLE);

        // The header slides in from above and the footer from below, each by its own height over
        // 200 ms.
        setTranslateAnimation(rlHeaderBar, -rlHeaderBar.getHeight(), 0, TOOL_BAR_ANIMATION_TIME, false);
        setTranslateAnimation(rlFooterBar, rlFooterBar.getHeight(), 0, TOOL_BAR_ANIMATION_TIME, false);

        viewerBaseState.toolBarVisible = true;
        btnSwitchTool.setSelected(true);
        toolBarDelayHidden();
    }

    protected void hideToolBar() {
        // The bars stay visible while they slide out and become GONE when the animation ends.
        setTranslateAnimation(rlHeaderBar, 0, -rlHeaderBar.getHeight(), TOOL_BAR_ANIMATION_TIME, true);
        setTranslateAnimation(rlFooterBar, 0, rlFooterBar.getHeight(), TOOL_BAR_ANIMATION_TIME, true);

        hideKeyboard();
        // Hiding the bars shows the switch button for 5 s so the bars can be brought back.
        showSwitchBtnAndDelayHidden();

        viewerBaseState.toolBarVisible = false;
        btnSwitchTool.setSelected(false);
    }

    /**
     * Animates translationY from the start value to the end value. When animEndGoneView is true,
     * the view becomes GONE at the end. The view keeps the end offset until the next animation
     * supplies its own start value.
     */
    protected void setTranslateAnimation(final View view, float from, float to, long duration, final boolean animEndGoneView) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", from, to);
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animEndGoneView) {
                    view.setVisibility(View.GONE);
                }
            }
        });

        animator.start();
    }

    /**
     * Hides login and shows buy; no click listener is attached here.
     */
    public void refreshViewToBuyStatus() {
        btnLogin.setVisibility(View.GONE);
        btnBuy.setVisibility(View.VISIBLE);
    }

    abstract protected void showMenuFragment();

    public abstract void onMenuFragmentHide();

    protected void showSearchFragment() {}

    protected void handleBtnShareClick() {}

    /**
     * Runs the hide action for each delayed message. Returning false lets the Handler's own
     * handleMessage run afterwards.
     */
    class HandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_AUDIO_INFO_DELAY_HIDDEN_MESSAGE:
                    hideAudioLoadInfo();
                    break;
                case ACTION_SWITCH_BUTTON_DELAY_HIDDEN:
                    hideSwitchButton();
                    break;
                case ACTION_TOOL_BAR_DELAY_HIDDEN:
                    // The state is checked again because the bars may have been hidden by hand
                    // before the timer fired.
                    if (viewerBaseState.toolBarVisible) {
                        hideToolBar();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Consumes every touch on the header and footer bars, so it does not pass to views beneath
     * them.
     */
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * Empty here, so the wired buttons act only when a subclass routes clicks, for example through
     * checkButtonClick.
     */
    public void onClick(View v) {
    }
}
