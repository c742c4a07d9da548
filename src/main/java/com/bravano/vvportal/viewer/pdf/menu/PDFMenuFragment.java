/*
 * Runs the viewer menu as a dialog holding a three-page ViewPager with one tab button per page.
 * currentPage ties the buttons, the pager, saved instance state and the stored preference
 * together. The start page comes from AppPreference, a button click jumps the pager with no scroll
 * animation, and onPageSelected restyles the buttons, restores the animation time and stores the
 * page. Dismissing the dialog tells the activity through onMenuHide.
 */
package com.bravano.vvportal.viewer.pdf.menu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bravano.vvportal.R;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.preference.AppPreference;
import com.bravano.vvportal.util.DialogTool;
import com.bravano.vvportal.viewer.fragment.ViewerMenuBaseFragment;

public class PDFMenuFragment extends ViewerMenuBaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private AdapterPagerMenu pagerAdapter;

    /**
     * These values are the pager positions handed out by AdapterPagerMenu.
     */
    private static final int PAGE_MENU = 0;
    private static final int PAGE_THUMBNAIL = 1;
    private static final int PAGE_BOOKMARK = 2;
    private static final String KEY_CURRENT_PAGE = "KEY_CURRENT_PAGE";

    /**
     * Set from the preference in onCreateView and changed only in onPageSelected and
     * onViewStateRestored; onClick compares against it to skip clicks on the tab already shown.
     */
    private int currentPage;

    private View btnReturn;
    private TextView btnMenu;
    private TextView btnThumbnail;
    private TextView btnBookmark;

    private BookActivity mActivity;

    public static PDFMenuFragment newInstance() {
        return new PDFMenuFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog style must be set in onCreate, before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.left_dialog_fragment_theme_full_screen);
    }

    @Override
    protected void onAttachContext(Context context) {
        mActivity = (BookActivity) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Uses the activity captured in onAttachContext to report that the menu is gone.
        mActivity.onMenuHide();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogTool.setDialogCancelStyle(this, true);

        View v = inflater.inflate(R.layout.viewer_fragment_menu, container, false);
        // Falls back to the thumbnail page when no page has been stored.
        currentPage = AppPreference.getViewerMenuPage(PAGE_THUMBNAIL);
        getViews(v);
        setListeners();
        // Must follow getViews, since it uses the button and pager fields bound there.
        setViews();
        return v;
    }

    private void setViews() {
        setButtons(currentPage);
        setViewPager();
    }

    private void getViews(View v) {
        btnReturn = v.findViewById(R.id.btn_menu_return);

        btnBookmark = v.findViewById(R.id.btn_menu_bookmark);
        btnMenu = v.findViewById(R.id.btn_menu_menu);
        btnThumbnail = v.findViewById(R.id.btn_menu_thumbnail);
        // pager is a field inherited from ViewerMenuBaseFragment.
        pager = v.findViewById(R.id.pager_menu);
    }

    private void setListeners() {
        btnReturn.setOnClickListener(this);
        btnThumbnail.setOnClickListener(this);
        btnMenu.setOnClickListener(this);
        btnBookmark.setOnClickListener(this);
        pager.addOnPageChangeListener(this);
    }

    private void setViewPager() {
        // The base class's scroll setup runs before the adapter and start page are handed to
        // setPager.
        super.initViewPagerScroll();
        pagerAdapter = new AdapterPagerMenu(getChildFragmentManager());
        super.setPager(pagerAdapter, currentPage);
    }

    private void setButtons(int page) {
        Resources resources = getResources();
        // A page value other than the three constants leaves every button as it is.
        switch (page) {
            case PAGE_MENU:
                setBtnBookmark(resources, false);
                setBtnThumbnail(resources, false);
                setBtnMenu(resources, true);
                break;
            case PAGE_THUMBNAIL:
                setBtnBookmark(resources, false);
                setBtnThumbnail(resources, true);
                setBtnMenu(resources, false);
                break;
            case PAGE_BOOKMARK:
                setBtnBookmark(resources, true);
                setBtnThumbnail(resources, false);
                setBtnMenu(resources, false);
                break;
        }
    }

    /**
     * Each of the three setBtn methods swaps background and text colour; setButtons marks exactly
     * one of them selected.
     */
    private void setBtnMenu(Resources resources, boolean selected) {
        if (selected) {
            btnMenu.setBackground(resources.getDrawable(R.drawable.viewer_bg_corner_menu_menu_selected));
            btnMenu.setTextColor(resources.getColor(R.color.white));
        } else {
            btnMenu.setBackground(resources.getDrawable(R.drawable.viewer_bg_corner_menu_menu));
            btnMenu.setTextColor(resources.getColor(R.color.bottom_grey_selected));
        }
    }

    private void setBtnThumbnail(Resources resources, boolean selected) {
        if (selected) {
            btnThumbnail.setBackground(resources.getDrawable(R.drawable.viewer_bg_corner_menu_thumbnail_selected));
            btnThumbnail.setTextColor(resources.getColor(R.color.white));
        } else {
            btnThumbnail.setBackground(resources.getDrawable(R.drawable.viewer_bg_corner_menu_thumbnail));
            btnThumbnail.setTextColor(resources.getColor(R.color.bottom_grey_selected));
        }
    }

    private void setBtnBookmark(Resources resources, boolean selected) {
        if (selected) {
            btnBookmark.setBackground(resources.getDrawable(R.drawable.viewer_bg_corner_menu_bookmark_selected));
            btnBookmark.setTextColor(resources.getColor(R.color.white));
        } else {
            btnBookmark.setBackground(resources.getDrawable(R.drawable.viewer_bg_corner_menu_bookmark));
            btnBookmark.setTextColor(resources.getColor(R.color.bottom_grey_selected));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sized in onStart because the dialog exists by then.
        DialogTool.setMenuDialogSize(getDialog(), getResources());
    }

    @Override
    public void onClick(final View v) {
        // The pressed view ignores further clicks until the clickable_time delay below has passed,
        // which drops quick repeat taps.
        v.setClickable(false);
        switch (v.getId()) {
            case R.id.btn_menu_bookmark:
                // currentPage is not changed here; onPageSelected updates it once the pager moves.
                if (currentPage != PAGE_BOOKMARK) {
                    setButtons(PAGE_BOOKMARK);
                    setPagerPage(PAGE_BOOKMARK);
                }
                break;
            case R.id.btn_menu_menu:
                if (currentPage != PAGE_MENU) {
                    setButtons(PAGE_MENU);
                    setPagerPage(PAGE_MENU);
                }
                break;
            case R.id.btn_menu_return:
                // Allowing state loss lets the dismiss go through even after instance state was
                // saved.
                dismissAllowingStateLoss();
                break;
            case R.id.btn_menu_thumbnail:
                if (currentPage != PAGE_THUMBNAIL) {
                    setButtons(PAGE_THUMBNAIL);
                    setPagerPage(PAGE_THUMBNAIL);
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

    private void setPagerPage(int page) {
        // Zero duration makes a tab jump switch at once; onPageSelected sets it back to 400 so
        // later swipes animate.
        mScroller.mScrollDuration = 0;
        pager.setCurrentItem(page);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onViewStateRestored.
        outState.putInt(KEY_CURRENT_PAGE, currentPage);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt(KEY_CURRENT_PAGE);

            // A restored page overrides the one read from the preference in onCreateView.
            pager.setCurrentItem(currentPage);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mScroller.mScrollDuration = 400;
        switch (position) {
            case PAGE_MENU:
                setButtons(PAGE_MENU);
                currentPage = PAGE_MENU;
                break;
            case PAGE_THUMBNAIL:
                setButtons(PAGE_THUMBNAIL);
                currentPage = PAGE_THUMBNAIL;
                break;
            case PAGE_BOOKMARK:
                setButtons(PAGE_BOOKMARK);
                currentPage = PAGE_BOOKMARK;
                break;
        }
        // Storing the page makes the next opening of the menu start on the same tab.
        AppPreference.putViewerMenuPage(currentPage);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
