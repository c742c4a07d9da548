/*
 * Shows the reader's side menu as a full-screen dialog holding a three-page pager (contents,
 * bookmarks, notes) plus a return button. The page to open comes from AppPreference. Every page
 * change, whether by swipe or by tapping a tab button, flows through onPageSelected, which
 * highlights the matching button, records currentPage and writes it back to the preference. Tab
 * taps go through setPagerPage, which zeroes the scroller duration that onPageSelected later sets
 * back to 400. Closing the dialog posts SwitchMenuStatusEvent(true) and tells the host activity
 * through ActivityStatus.onMenuHide.
 */
package com.bravano.vvportal.epubx.menu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.bravano.vvportal.R;
import com.bravano.vvportal.epubx.activity.ActivityStatus;
import com.bravano.vvportal.epubx.activity.variables.ViewerEPubState;
import com.bravano.vvportal.epubx.event.SwitchMenuStatusEvent;
import com.bravano.vvportal.preference.AppPreference;
import com.bravano.vvportal.util.DialogTool;
import com.bravano.vvportal.viewer.fragment.ViewerMenuBaseFragment;

import org.greenrobot.eventbus.EventBus;

public class EPubXMenuFragment extends ViewerMenuBaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private Context mContext;
    private ActivityStatus mActivityStatus;

    private ViewerEPubState mEpubState;

    /**
     * Bundle key for currentPage across instance-state save and restore; on a fresh open the page
     * comes from the preference instead.
     */
    private final static String KEY_EPUB_MENU_CURRENT_PAGE = "KEY_EPUB_MENU_CURRENT_PAGE";

    /**
     * 当前页 0 目录 1 书签 2 笔记
     */
    private int currentPage;

    private TextView btnMenu;
    private TextView btnBookmark;
    private TextView btnNote;
    private View btnReturn;

    private AdapterPagerEPubXMenu pagerAdapter;

    /**
     * Tab indices; they must match the positions AdapterPagerEPubXMenu.getItem uses for the same
     * pages.
     */
    private static final int PAGE_MENU = 0;
    private static final int PAGE_BOOKMARK = 1;
    private static final int PAGE_NOTE = 2;

    public static EPubXMenuFragment newInstance(ViewerEPubState epubState) {
        EPubXMenuFragment menuFragment = new EPubXMenuFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("epubState", epubState);
        menuFragment.setArguments(bundle);
        return menuFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.left_dialog_fragment_theme_full_screen);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Casts the context to ActivityStatus, so the host must implement that interface or attaching
     * throws ClassCastException.
     */
    @Override
    protected void onAttachContext(Context context) {
        mContext = context;
        mActivityStatus =(ActivityStatus) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    /**
     * Runs on every close path, including the return button: it posts the event, notifies the
     * host, then drops the ActivityStatus reference before the base class finishes the dismissal.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        EventBus.getDefault().post(new SwitchMenuStatusEvent(true));
        mActivityStatus.onMenuHide();
        mActivityStatus = null;
        super.onDismiss(dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        DialogTool.setDialogCancelStyle(this, true);
        View v = inflater.inflate(R.layout.viewer_fragment_epubx_menu, container, false);

        /*
            init
         */
        currentPage = AppPreference.getViewerEpubMenuPage();
        mEpubState = (ViewerEPubState) getArguments().getSerializable("epubState");

        // getViews must come first, because setListeners and setViews dereference the button and
        // pager fields it fills; setViews also relies on currentPage, read from the preference
        // just above.
        getViews(v);
        setListeners();
        setViews();

        return v;
    }

    private void setViews(){
        setButtons(currentPage);
        setViewPager();
    }

    private void getViews(View v) {
        btnReturn = v.findViewById(R.id.btn_menu_return);
        btnBookmark = v.findViewById(R.id.btn_menu_bookmark);
        btnMenu = v.findViewById(R.id.btn_menu_menu);
        btnNote = v.findViewById(R.id.btn_menu_note);
        pager = v.findViewById(R.id.pager_menu);
    }

    private void setListeners() {
        btnReturn.setOnClickListener(this);
        btnMenu.setOnClickListener(this);
        btnBookmark.setOnClickListener(this);
        btnNote.setOnClickListener(this);
        pager.addOnPageChangeListener(this);
    }

    /**
     * Calls initViewPagerScroll before installing the adapter at currentPage; the child fragment
     * manager makes the page fragments belong to this dialog fragment.
     */
    private void setViewPager() {
        super.initViewPagerScroll();
        pagerAdapter = new AdapterPagerEPubXMenu(getChildFragmentManager(), mEpubState);
        super.setPager(pagerAdapter, currentPage);
    }

    /**
     * Highlights exactly one of the three tab buttons (white text, selected background) and greys
     * the other two; a value other than 0, 1 or 2 leaves all buttons unchanged. The parameter
     * shadows the field, so calls from onClick use the tapped page.
     */
    private void setButtons(int currentPage) {

        Resources res = getResources();

        switch (currentPage) {
            case PAGE_MENU:

                setBtnMenu(res, true);
                setBtnBookmark(res, false);
                setBtnNote(res, false);

                break;

            case PAGE_BOOKMARK:

                setBtnBookmark(res, true);
                setBtnMenu(res,false);
                setBtnNote(res, false);

                break;

            case PAGE_NOTE:

                setBtnNote(res,true);
                setBtnMenu(res, false);
                setBtnBookmark(res, false);

                break;
        }
    }

    private void setBtnMenu(Resources res, boolean selected) {
        if (selected) {
            btnMenu.setBackground(res.getDrawable(R.drawable.viewer_bg_corner_menu_menu_selected));
            btnMenu.setTextColor(res.getColor(R.color.white));
        } else {
            btnMenu.setBackground(res.getDrawable(R.drawable.viewer_bg_corner_menu_menu));
            btnMenu.setTextColor(res.getColor(R.color.bottom_grey_selected));

        }
    }

    private void setBtnBookmark(Resources res, boolean selected) {
        if (selected) {
            btnBookmark.setBackground(res.getDrawable(R.drawable.viewer_bg_corner_menu_bookmark_selected_epub));
            btnBookmark.setTextColor(res.getColor(R.color.white));
        } else {
            btnBookmark.setBackground(res.getDrawable(R.drawable.viewer_bg_corner_menu_bookmark_epub));
            btnBookmark.setTextColor(res.getColor(R.color.bottom_grey_selected));
        }
    }

    private void setBtnNote(Resources res, boolean selected) {
        if (selected) {
            btnNote.setBackground(res.getDrawable(R.drawable.viewer_bg_corner_menu_note_selected));
            btnNote.setTextColor(res.getColor(R.color.white));
        } else {
            btnNote.setBackground(res.getDrawable(R.drawable.viewer_bg_corner_menu_note));
            btnNote.setTextColor(res.getColor(R.color.bottom_grey_selected));

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DialogTool.setMenuDialogSize(getDialog(), getResources());
    }

    /**
     * Disables the tapped view, acts on it, then re-enables it after R.integer.clickable_time
     * milliseconds, so repeated taps within that window are ignored. Tab taps move the pager only
     * when the tab differs from currentPage; currentPage itself is updated later by
     * onPageSelected.
     */
    @Override
    public void onClick(final View v) {
        v.setClickable(false);
        switch (v.getId()) {
            case R.id.btn_menu_return:
                EventBus.getDefault().post(new SwitchMenuStatusEvent(true));
                // Lets the dismissal proceed even if instance state has already been saved.
                super.dismissAllowingStateLoss();
                break;
            case R.id.btn_menu_bookmark:
                //书签
                if (currentPage != PAGE_BOOKMARK) {
                    setButtons(PAGE_BOOKMARK);
                    setPagerPage(PAGE_BOOKMARK);
                }
                break;
            case R.id.btn_menu_menu:
                //目录
                if (currentPage != PAGE_MENU) {
                    setButtons(PAGE_MENU);
                    setPagerPage(PAGE_MENU);
                }
                break;
            case R.id.btn_menu_note:
                //笔记
                if (currentPage != PAGE_NOTE) {
                    setButtons(PAGE_NOTE);
                    setPagerPage(PAGE_NOTE);
                }
                break;
        }

        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setClickable(true);
            }
        }, getResources().getInteger(R.integer.clickable_time));
    }

    /**
     * Zeroes the base-class scroller's mScrollDuration before moving the pager; onPageSelected,
     * reached when the page changes, sets it back to 400.
     */
    private void setPagerPage(int num) {
        mScroller.mScrollDuration = 0;
        pager.setCurrentItem(num);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_EPUB_MENU_CURRENT_PAGE, currentPage);
    }

    /**
     * Runs after onCreateView, so a saved page overrides the one read from the preference; the
     * pager is moved there directly.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt(KEY_EPUB_MENU_CURRENT_PAGE);
            pager.setCurrentItem(currentPage);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * The only place currentPage changes after creation: it restores the 400 duration, syncs the
     * buttons and persists the page so the next open starts here. A position outside 0 to 2 leaves
     * currentPage as it was and stores that value again.
     */
    @Override
    public void onPageSelected(int position) {
        mScroller.mScrollDuration = 400;
        switch (position) {
            case PAGE_MENU:
                setButtons(PAGE_MENU);
                currentPage = PAGE_MENU;
                break;
            case PAGE_BOOKMARK:
                setButtons(PAGE_BOOKMARK);
                currentPage = PAGE_BOOKMARK;
                break;
            case PAGE_NOTE:
                setButtons(PAGE_NOTE);
                currentPage = PAGE_NOTE;
                break;
        }

        AppPreference.putViewerEpubMenuPage(currentPage);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
