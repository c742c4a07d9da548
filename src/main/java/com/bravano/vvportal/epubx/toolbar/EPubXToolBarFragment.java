/*
 * Runs the reading tool bar of an EPUB viewer. It shows a page progress seek bar and a slide-in
 * settings panel for brightness, font size, line spacing, page color, night mode and font choice,
 * and reports each user choice to the host through OnEPubXToolBarListener. Every setting is read
 * from and written to one ViewerEPubState that newInstance passes in, and changed values are also
 * saved through EpubPreference. onCreateView finds the views, applies the state, attaches
 * listeners and then registers a brightness ContentObserver and an EventBus subscription, which
 * onDestroyView removes again. Menu, search and font pages are separate fragments, each looked up
 * by tag in the activity's fragment manager before a new one is created.
 */
package com.bravano.vvportal.epubx.toolbar;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bravano.vvportal.R;
import com.bravano.vvportal.dimension.DimensionTool;
import com.bravano.vvportal.epubx.activity.ActivityStatus;
import com.bravano.vvportal.epubx.activity.entity.EPubXPageData;
import com.bravano.vvportal.epubx.activity.entity.EpubMenu;
import com.bravano.vvportal.epubx.activity.variables.ViewerEPubState;
import com.bravano.vvportal.epubx.event.SwitchFontEvent;
import com.bravano.vvportal.epubx.event.SwitchMenuStatusEvent;
import com.bravano.vvportal.epubx.menu.EPubXMenuFragment;
import com.bravano.vvportal.epubx.search.EPubXSearchFragment;
import com.bravano.vvportal.epubx.util.BrightnessUtil;
import com.bravano.vvportal.helper.FontHelper;
import com.bravano.vvportal.preference.EpubPreference;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.util.UITool;
import com.bravano.vvportal.viewer.fragment.ViewerToolBarBaseFragment;
import com.bravano.vvportal.worker.uiworker.DialogFragmentWorker;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The host activity must implement ActivityStatus, because onAttachContext casts to it. The
 * listener must be an OnEPubXToolBarListener, because every handler casts toolBarBaseListener to
 * that type.
 */
public class EPubXToolBarFragment extends ViewerToolBarBaseFragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * Top of the brightness scale, the same value setView gives the brightness seek bar as its
     * maximum.
     */
    private static final float BRIGHTNESS_MAX = 255f;

    /**
     * Tag that openFontPage searches for before adding FontPageFragment, so repeated taps do not
     * stack extra copies.
     */
    private static final String TAG_FONT_PAGE = "tag_font_page";

    /**
     * Host activity, set in onAttachContext and cleared in onDetach. onCreateView and
     * setProgressText call getPresenter on it without a null check, so they assume the fragment is
     * attached.
     */
    ActivityStatus mActivityStatus;

    /**
     * Tags used to find an existing menu or search fragment before a new one is built.
     */
    public final static String TAG_FRAG_EPUB_MENU = "tag_frag_epub_menu";
    public final static String TAG_FRAG_EPUB_SEARCH = "tag_frag_epub_search";

    /**
     * Shared reader state read from the arguments. It is also handed to the base class as
     * viewerBaseState, so both classes see the same object.
     */
    private ViewerEPubState mEpubState;

    private ImageButton btnNightMode;
    private ImageButton btnFontSetting;

    private Button btnPrevSection;
    private Button btnNextSection;

    private SeekBar progressSeekBar;
    private TextView progressTextInfo;
    private ScrollView llFooterSetting;

    private SeekBar brightnessSeekBar;
    private RelativeLayout btnBrightnessSystem;
    private ImageView btnBrightnessSystemMode;

    private TextView btnFontZoomOut;
    private TextView btnFontZoomIn;

    private TextView btnFontLineSpaceDefault;
    private ImageView btnFontLineSpaceCompact;
    private ImageView btnFontLineSpaceModerate;
    private ImageView btnFontLineSpaceLoose;

    private ImageView btnFontColorA;
    private ImageView btnFontColorB;
    private ImageView btnFontColorC;
    private ImageView btnFontColorD;
    private ImageView btnFontColorE;
    private ImageView btnFontColorF;
    private View btnFontMore;
    private TextView fontDisplay;

    /**
     * Pixel width of the settings panel on tablets. It is read in onCreate and applied in setView.
     */
    private int padSettingLayoutWidth;

    /**
     * EventBus calls this on the main thread while the fragment is registered, that is between
     * onCreateView and onDestroyView. Only an event whose switch flag is true clears the menu
     * button's selection.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchMenuStatusEvent(SwitchMenuStatusEvent event) {
        if (event.isIsSwitchMenu()) {
            onMenuHide();
        }
    }


    @Override
    protected void onAttachContext(Context context) {
        super.onAttachContext(context);
        // Throws ClassCastException if the activity does not implement ActivityStatus.
        mActivityStatus = (ActivityStatus) getActivity();
    }

    @Override
    public void onDetach() {
        // Dropping the reference here means initNoteTitle's null check skips its work after
        // detach.
        mActivityStatus = null;
        super.onDetach();
    }

    /**
     * Stores the state in the arguments under the key "epubState". onCreate reads it back with the
     * same key, so the fragment has to be created through this method.
     */
    public static EPubXToolBarFragment newInstance(ViewerEPubState epubState) {
        EPubXToolBarFragment fragment = new EPubXToolBarFragment();

        Bundle args = new Bundle();
        args.putSerializable("epubState", epubState);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // Teardown mirrors the end of onCreateView: the brightness observer is removed first, then
        // the EventBus subscription.
        unregisterObserver();
        EventBus.getDefault().unregister(this);

        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is assumed non-null, which holds only for instances built by newInstance.
        mEpubState = (ViewerEPubState) getArguments().getSerializable("epubState");

        viewerBaseState = mEpubState;

        // The pad width is read once here, because setView needs it before the view exists on
        // screen.
        padSettingLayoutWidth = getResources().getDimensionPixelSize(R.dimen.viewer_epubx_setting_layout_pad_width);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order of steps matters. getViews must fill the fields before setView and
        // setListeners use them. initSettingBar reapplies settingBarVisible, which
        // showSwitchBtnAndDelayHidden then reads.
        View view = inflater.inflate(R.layout.viewer_fragment_epubx_tool_bar, container, false);

        getViews(view);

        setView();

        initVolleyTag(savedInstanceState);

        initToolBarVisible();

        setListeners();

        initSettingBar();

        showSwitchBtnAndDelayHidden();

        TextTool.setGoodsName(mBookNameView, mEpubState.book);

        // The progress bar is zero-based. On single-page layout its max is page sum minus one, and
        // on landscape two-page layout it is page sum minus two. For example, 100 pages on a phone
        // give a max of 99, and setProgressText adds 1 to map progress 0..99 back to pages 1..100.
        // A page sum of 0 leaves the bar invisible, as setView left it.
        int bookPageSum = mActivityStatus.getPresenter().getBookPageSum();
        if (bookPageSum != 0) {
            if (mEpubState.isLand) {
                //双页
                bookPageSum -= 2;
                showProgressSeekBar(bookPageSum, 0);
            } else {
                //单页
                --bookPageSum;
                showProgressSeekBar(bookPageSum, 0);
            }
        }

        // The observer and the subscriber are registered last, once every view they update exists.
        registerObserver();

        EventBus.getDefault().register(this);

        return view;
    }

    @Override
    protected void getViews(View view) {
        super.getViews(view);

        btnNightMode = (ImageButton) view.findViewById(R.id.btn_footer_night_mode);
        btnFontSetting = (ImageButton) view.findViewById(R.id.btn_footer_font_setting);

        btnPrevSection = (Button) view.findViewById(R.id.btn_prev_section);
        btnNextSection = (Button) view.findViewById(R.id.btn_next_section);
        progressSeekBar = (SeekBar) view.findViewById(R.id.progress_seek_bar);
        progressTextInfo = (TextView) view.findViewById(R.id.progress_text_info);
        llFooterSetting = (ScrollView) view.findViewById(R.id.ll_footer_setting_bar);

        brightnessSeekBar = (SeekBar) view.findViewById(R.id.brightness_seek_bar);
        btnBrightnessSystem = (RelativeLayout) view.findViewById(R.id.btn_brightness_system);
        btnBrightnessSystemMode = (ImageView) view.findViewById(R.id.iv_epubx_sys_brightness);

        btnFontZoomOut = (TextView) view.findViewById(R.id.tv_font_zoom_out);
        btnFontZoomIn = (TextView) view.findViewById(R.id.tv_font_zoom_in);

        btnFontLineSpaceCompact = (ImageView) view.findViewById(R.id.font_line_space_compact);
        btnFontLineSpaceModerate = (ImageView) view.findViewById(R.id.font_line_space_moderate);
        btnFontLineSpaceLoose = (ImageView) view.findViewById(R.id.font_line_space_loose);
        btnFontLineSpaceDefault = (TextView) view.findViewById(R.id.font_line_space_def);

        btnFontColorA = (ImageView) view.findViewById(R.id.color_a);
        btnFontColorB = (ImageView) view.findViewById(R.id.color_b);
        btnFontColorC = (ImageView) view.findViewById(R.id.color_c);
        btnFontColorD = (ImageView) view.findViewById(R.id.color_d);
        btnFontColorE = (ImageView) view.findViewById(R.id.color_e);
        btnFontColorF = (ImageView) view.findViewById(R.id.color_f);
        btnFontMore = view.findViewById(R.id.tv_font_more);
        fontDisplay = view.findViewById(R.id.tv_font_display);
    }


    /**
     * The progress bar stays invisible until showProgressSeekBar supplies a page range.
     */
    private void setView() {
        progressSeekBar.setVisibility(View.INVISIBLE);

        // A 0..255 range lets the seek bar's progress be passed straight to
        // BrightnessUtil.setScreenBrightness and stored as pageBrightness.
        brightnessSeekBar.setMax(255);
        refreshBrightnessBar();

        setColorButtonState();
        setLineSpaceButtonState();

        initBrightness();
        setFontSizeButtonValid();

        initCurUseFontName(FontHelper.fontFamily2Type(mEpubState.fontFamily));

        // On tablets the panel is detached from the bottom edge and placed above the footer bar,
        // aligned right, at a fixed width. The LayoutParams are changed in place before the first
        // layout, so no extra setLayoutParams call is made.
        if (DimensionTool.isPad()) {
            RelativeLayout.LayoutParams llSettingBarParams = (RelativeLayout.LayoutParams) llFooterSetting.getLayoutParams();
            llSettingBarParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            llSettingBarParams.addRule(RelativeLayout.ABOVE, R.id.rl_footer_bar);
            llSettingBarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            llSettingBarParams.width = padSettingLayoutWidth;
        }
    }

    /**
     * In mode 2 the stored reader brightness is applied, but only if the screen differs from it.
     * In any other mode the current screen brightness is applied again. The selected state of
     * btnBrightnessSystemMode then acts as the mode flag that onClick and updateBrightnessInfo
     * read.
     */
    private void initBrightness() {
        // mode 2: brightness set locally in the reader
        if (mEpubState.pageBrightnessMode == 2) {
            if (BrightnessUtil.getScreenBrightness(mActivity) != mEpubState.pageBrightness) {
                BrightnessUtil.setScreenBrightness(mActivity, mEpubState.pageBrightness);
            }
            btnBrightnessSystemMode.setSelected(false);
        } else {
            int brightness = BrightnessUtil.getScreenBrightness(mActivity);
            BrightnessUtil.setScreenBrightness(mActivity, brightness);
            btnBrightnessSystemMode.setSelected(true);
        }
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        llFooterSetting.setOnTouchListener(this);

        // The progress and brightness bars get their own change listeners. Every button shares
        // this fragment's onClick.
        setProgressSeekBarListener();

        setBrightnessSeekBarListener();

        btnBrightnessSystem.setOnClickListener(this);

        btnPrevSection.setOnClickListener(this);
        btnNextSection.setOnClickListener(this);
        btnNightMode.setOnClickListener(this);

        btnFontSetting.setOnClickListener(this);
        btnFontZoomOut.setOnClickListener(this);
        btnFontZoomIn.setOnClickListener(this);

        btnFontLineSpaceCompact.setOnClickListener(this);
        btnFontLineSpaceModerate.setOnClickListener(this);
        btnFontLineSpaceLoose.setOnClickListener(this);
        btnFontLineSpaceDefault.setOnClickListener(this);

        btnFontColorA.setOnClickListener(this);
        btnFontColorB.setOnClickListener(this);
        btnFontColorC.setOnClickListener(this);
        btnFontColorD.setOnClickListener(this);
        btnFontColorE.setOnClickListener(this);
        btnFontColorF.setOnClickListener(this);
        btnFontMore.setOnClickListener(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchFontEvent(SwitchFontEvent event) {
        initCurUseFontName(event.getFontType());
    }

    /**
     * Font types 0 to 3 each get a label. Any other value leaves the previous text in place.
     */
    private void initCurUseFontName(int fontType) {
        switch (fontType) {
            case 0:
                fontDisplay.setText(R.string.system);
                break;
            case 1:
                fontDisplay.setText(R.string.simyou);
                break;
            case 2:
                fontDisplay.setText(R.string.simsun);
                break;
            case 3:
                fontDisplay.setText(R.string.simkai);
                break;
        }
        fontDisplay.setSelected(true);
    }

    /**
     * The host is told about the position only when a drag ends, not on every change. While
     * dragging, the settings panel is closed and a label shows the section under the thumb.
     */
    private void setProgressSeekBarListener() {
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setProgressText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                hideSettingBar();
                setProgressText();
                progressTextInfo.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                progressTextInfo.setVisibility(View.GONE);
                int i = progressSeekBar.getProgress();
                if (toolBarBaseListener != null)
                    ((OnEPubXToolBarListener) toolBarBaseListener).onProgressBarChange(i);
            }
        });
    }

    /**
     * Does nothing until the page total is calculated. Adding 1 turns zero-based progress into a
     * page number. The loop scans the menu for the first entry whose section equals that page's
     * section. For example, progress 9 gives page 10; if that page is in section 3, the first menu
     * entry with menuSection 3 supplies the label. If no entry matches, the label is cleared to an
     * empty string.
     */
    private void setProgressText() {
        if (mActivityStatus.isTotalCalculated()) {
            int progressValue = progressSeekBar.getProgress() + 1;

            EPubXPageData pageData = mActivityStatus.getPresenter().mapPageNoToPageData(progressValue);

            int size = mEpubState.epubMenuArray.size();
            String menuPath = "";

            for(int i = 0; i < size; i++) {
                EpubMenu epubMenu = mEpubState.epubMenuArray.get(i);
                if(epubMenu.menuSection == pageData.getSectionNum()){
                    menuPath = epubMenu.menuValue;
                    break;
                }
            }

            progressTextInfo.setText(menuPath);
        }
    }

    /**
     * The max is set before the progress so the new value is clamped against the new range, not
     * the old one.
     */
    public void showProgressSeekBar(int maxValue, int progressValue) {
        progressSeekBar.setMax(maxValue);
        progressSeekBar.setProgress(progressValue);
        progressSeekBar.setVisibility(View.VISIBLE);

    }

    public void hiddenProgressSeekBar() {
        progressSeekBar.setVisibility(View.INVISIBLE);
    }

    /**
     * SeekBar clamps the value to 0..max, so pages beyond the range just pin the thumb to the end.
     */
    public void setProgressValue(int valuePage) {
        progressSeekBar.setProgress(valuePage);
    }

    /**
     * While the user drags, each change adjusts the screen at once but saves nothing. Start and
     * stop both call setBrightnessFromSeekBar, which switches to local mode and saves the value.
     * Progress set from code, as in refreshBrightnessBar, arrives with fromUser false and leaves
     * the screen alone.
     */
    private void setBrightnessSeekBarListener() {
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setBrightnessFromSeekBar(seekBar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                setBrightnessFromSeekBar(seekBar);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    BrightnessUtil.setScreenBrightness(mActivity, progress);
                }
            }
        });
    }

    /**
     * Mode 2 is the reader-local mode that initBrightness checks. The value goes to the screen,
     * the shared state and the preferences together, so a later initBrightness restores it.
     */
    private void setBrightnessFromSeekBar(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        BrightnessUtil.setScreenBrightness(mActivity, progress);
        btnBrightnessSystemMode.setSelected(false);
        EpubPreference.setEpubLocalBrightnessMode(2);
        mEpubState.pageBrightnessMode = 2;
        mEpubState.pageBrightness = progress;
        EpubPreference.setEpubLocalBrightness(progress);
    }

    /**
     * Mode 1 is saved here, but pageBrightness is left untouched. Toggling back to local mode in
     * onClick then uses the seek bar's current position.
     */
    private void setBrightnessFromSys() {
        int systemBrightness = BrightnessUtil.getScreenBrightness(mActivity);
        BrightnessUtil.setScreenBrightness(mActivity, systemBrightness);
        btnBrightnessSystemMode.setSelected(true);
        EpubPreference.setEpubLocalBrightnessMode(1);
        mEpubState.pageBrightnessMode = 1;
    }

    //------  相关属性  ------//

    private final Uri BRIGHTNESS_MODE_URI = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE);
    /**
     * Settings URIs watched by mBrightnessObserver: brightness mode, manual brightness and the
     * auto-brightness adjustment, the last given by its raw setting name.
     */
    private final Uri BRIGHTNESS_URI = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
    private final Uri BRIGHTNESS_ADJ_URI =
            Settings.System.getUriFor("screen_auto_brightness_adj");

    /**
     * Prevents a second registration and skips unregistering an observer that was never
     * registered.
     */
    private boolean isBrightnessObserverRegistered = false;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * onChange runs there.
     */
    private ContentObserver mBrightnessObserver = new ContentObserver(new Handler()) {
        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            // Older platforms call this single-argument form, which forwards with a null uri. A
            // null uri matches none of the checks and falls to the final branch.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {

            // Changes reported as made by this observer are ignored.
            if (selfChange) return;

            // Every branch ends in updateBrightnessInfo. That method acts only while the
            // system-brightness toggle is selected.
            if (BRIGHTNESS_MODE_URI.equals(uri)) {
                updateBrightnessInfo();
            } else if (BRIGHTNESS_URI.equals(uri) && !BrightnessUtil.isAutoBrightness(getActivity())) {
                updateBrightnessInfo();
            } else if (BRIGHTNESS_ADJ_URI.equals(uri) && BrightnessUtil.isAutoBrightness(getActivity())) {
                updateBrightnessInfo();
            } else {
                updateBrightnessInfo();
            }
        }
    };

    /**
     * Unregistering first means the observer is never attached twice. The true flag also delivers
     * changes to child URIs. Any exception is swallowed and leaves the flag false, so the reader
     * simply stops following system changes.
     */
    private void registerObserver() {
        try {
            if (mBrightnessObserver != null && !isBrightnessObserverRegistered) {
                ContentResolver contentResolver = getActivity().getContentResolver();
                contentResolver.unregisterContentObserver(mBrightnessObserver);
                contentResolver.registerContentObserver(BRIGHTNESS_MODE_URI, true, mBrightnessObserver);
                contentResolver.registerContentObserver(BRIGHTNESS_URI, true, mBrightnessObserver);
                contentResolver.registerContentObserver(BRIGHTNESS_ADJ_URI, true, mBrightnessObserver);
                isBrightnessObserverRegistered = true;

            }
        } catch (Throwable e) {
        }
    }

    /**
     * When the activity is already gone nothing is unregistered, and the flag stays true.
     */
    private void unregisterObserver() {
        try {
            if (mBrightnessObserver != null && isBrightnessObserverRegistered) {
                if (getActivity() != null) {
                    ContentResolver contentResolver = getActivity().getContentResolver();
                    contentResolver.unregisterContentObserver(mBrightnessObserver);
                    isBrightnessObserverRegistered = false;
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Only in system mode does a settings change re-read and reapply the screen brightness. In
     * local mode the reader's own value stands.
     */
    private void updateBrightnessInfo() {
        if (btnBrightnessSystemMode.isSelected()) {
            setBrightnessFromSys();
        }
    }

    /**
     * Moves the thumb to the stored reader brightness. Because this is not a user change, the seek
     * bar listener leaves the screen alone.
     */
    private void refreshBrightnessBar() {
        brightnessSeekBar.setProgress(mEpubState.pageBrightness);
    }

    //------  EPubX ToolBar Listener  ------//

    public interface OnEPubXToolBarListener extends BookToolBarBaseListener {

        /**
         * Receives the zero-based seek bar position when a drag ends.
         */
        void onProgressBarChange(int i);

        void onChangeFontSize(int fontSize);

        void onChangeFontLineHeight(float lineHeight);

        /**
         * type is 1 when the night-mode toggle triggers the call and 2 when a color swatch does.
         */
        void onPageColorChange(String pageColor, int type);

        void onTurnToPrevSection();

        void onTurnToNextSection();
    }

    /**
     * Typing the parameter as OnEPubXToolBarListener is what makes the casts in the click handlers
     * succeed.
     */
    public void setToolBarBaseListener(OnEPubXToolBarListener l) {
        toolBarBaseListener = l;
    }

    //------  base tool bar  ------//

    public void hiddenNavigatorPageNum() {
        mPageNumberView.setText("");
    }

    /**
     * In landscape a spread is shown as "left-right/sum", with pre taken as newValue minus one.
     * With isOddLeft, newValue 4 and sum 10 give "3-4/10", and newValue 11 gives "10/10".
     * Otherwise newValue 1 gives "1/10", 5 gives "4-5/10", and 11 gives "10/10". Portrait always
     * shows "newValue/sum".
     */
    public void setNavigatorPageNum(int newValue, int pageSum) {

        if (mEpubState.isLand) {
            //双页
            int pre = newValue - 1;
            int s = pre;
            if (mEpubState.isOddLeft) {
                if (newValue > pageSum) {
                    mPageNumberView.setText(String.format(Locale.getDefault(), "%d/%d", pre, pageSum));
                } else {
                    mPageNumberView.setText(String.format(Locale.getDefault(), "%d-%d/%d", pre, newValue, pageSum));
                }
            } else {
                if (pre <= 0) {
                    mPageNumberView.setText(String.format(Locale.getDefault(), "%d/%d", newValue, pageSum));
                } else {
                    if (newValue > pageSum) {
                        mPageNumberView.setText(String.format(Locale.getDefault(), "%d/%d", s, pageSum));
                    } else {
                        mPageNumberView.setText(String.format(Locale.getDefault(), "%d-%d/%d", s, newValue, pageSum));
                    }
                }

            }
        } else {
            mPageNumberView.setText(String.format(Locale.getDefault(), "%d/%d", newValue, pageSum));
        }
    }

    /**
     * On a phone with the settings panel open the switch button stays hidden, because
     * showSettingBar has replaced the footer with the panel.
     */
    @Override
    public void showSwitchBtnAndDelayHidden() {
        if (DimensionTool.isPad() || !mEpubState.settingBarVisible) {
            super.showSwitchBtnAndDelayHidden();
        }
    }

    @Override
    protected void showToolBar() {
        super.showToolBar();
    }

    /**
     * Hiding the tool bar also closes the settings panel, hides the switch button and clears the
     * menu button's selection.
     */
    @Override
    public void hideToolBar() {
        super.hideToolBar();

        hideSettingBar();

        hideSwitchToolButton();

        onMenuHide();
    }

    /**
     * Fills each note's chapter title with the presenter's TOC text for its chapter number. This
     * writes into the shared state that the menu fragment is then built from, and it is skipped
     * while detached.
     */
    public void initNoteTitle() {
        if (mActivityStatus != null) {
            for (int i = 0; i < mEpubState.epubNoteArray.size(); i++) {
                int chapterNumber = mEpubState.epubNoteArray.get(i).noteChapterNum;
                String tocText = mActivityStatus.getPresenter().getTocText(chapterNumber);
                mEpubState.epubNoteArray.get(i).noteChapterTitle = tocText;
            }
        }
    }

    /**
     * An existing menu fragment is shown again as it is. Only a newly built one triggers
     * initNoteTitle first.
     */
    @Override
    protected void showMenuFragment() {
        FragmentManager fm = mActivity.getSupportFragmentManager();
        EPubXMenuFragment fragmentMenu = (EPubXMenuFragment) fm.findFragmentByTag(TAG_FRAG_EPUB_MENU);

        if (fragmentMenu != null) {
            fragmentMenu.show(fm, TAG_FRAG_EPUB_MENU);
        } else {
            initNoteTitle();
            EPubXMenuFragment frag = EPubXMenuFragment.newInstance(mEpubState);
            frag.show(fm, TAG_FRAG_EPUB_MENU);
        }

        btnFooterMenu.setSelected(true);

        hideSettingBar();
    }

    @Override
    public  void onMenuFragmentHide(){
        // nothing to do
    }

    public void onMenuHide() {

        btnFooterMenu.setSelected(false);
    }

    /**
     * The bookmark button's selected state mirrors the flag: true selects it, false clears it.
     */
    public void setBtnBookMarkImage(boolean addOrDelFlag) {

        if (addOrDelFlag) {
            btnBookMark.setSelected(true);
        } else {
            btnBookMark.setSelected(false);
        }

    }


    /**
     * The search fragment is added once into R.id.rl_tool_bar and only shown afterwards.
     * commitAllowingStateLoss lets this run after state has been saved, at the cost that the
     * change may be lost if the activity is restored.
     */
    @Override
    protected void showSearchFragment() {
        mEpubState.searchBarVisible = true;
        EPubXSearchFragment fragSearch = (EPubXSearchFragment) mActivity.getSupportFragmentManager().findFragmentByTag(TAG_FRAG_EPUB_SEARCH);
        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();

        if (fragSearch == null) {
            fragSearch = EPubXSearchFragment.newInstance(mEpubState);
            ft.add(R.id.rl_tool_bar, fragSearch, TAG_FRAG_EPUB_SEARCH);
        }

        ft.show(fragSearch).commitAllowingStateLoss();

        hideSettingBar();
    }

    /**
     * The flag is cleared first, then hiding is left to the search fragment, if one exists.
     */
    @Override
    public void hideSearchFragment() {
        mEpubState.searchBarVisible = false;
        EPubXSearchFragment fragSearch = (EPubXSearchFragment) getActivity().getSupportFragmentManager().findFragmentByTag(TAG_FRAG_EPUB_SEARCH);

        if (fragSearch != null) {
            fragSearch.hideSearchDialog();
        }
    }

    /**
     * Passes the book, the current reading section and the serial number to the share dialog.
     */
    @Override
    protected void handleBtnShareClick() {
        DialogFragmentWorker.showShareDialog(mActivity.getSupportFragmentManager(),
                mEpubState.book,
                mEpubState.readSection,
                ((ViewerEPubState) mEpubState).serialNo);
    }

    @Override
    protected  boolean menuFragmentIsShown(){
        return false;
    }

    public void hideBtnLogin() {
        btnLogin.setVisibility(View.GONE);
        btnBuy.setVisibility(View.GONE);
    }


    //------  Setting Bar Event  ------//

    private void initSettingBar() {
        if (mEpubState.settingBarVisible) {
            llFooterSetting.setVisibility(View.VISIBLE);
            showSettingBar(1);
        } else {
            llFooterSetting.setVisibility(View.INVISIBLE);
            hideSettingBar(1);
        }
    }

    /**
     * A tap on the font-setting button flips the panel using a 200 ms slide.
     */
    private void showHideSettingBar() {
        if (mEpubState.settingBarVisible) {
            hideSettingBar();
        } else {
            showSettingBar(200);
        }
    }

    /**
     * The panel slides from its own height below to 0. On phones the footer bar and switch button
     * are hidden, because the panel takes their place.
     */
    private void showSettingBar(long duration) {
        llFooterSetting.setVisibility(View.VISIBLE);
        setTranslateAnimation(llFooterSetting, llFooterSetting.getHeight(), 0.0f, duration, false);
        mEpubState.settingBarVisible = true;
        btnFontSetting.setSelected(true);

        if (!DimensionTool.isPad()) {
            rlFooterBar.setVisibility(View.INVISIBLE);
            hideSwitchToolButton();
        }
    }

    /**
     * Every button is cleared, then one is selected. Night mode takes priority over the page
     * color. A page color outside the six swatch strings leaves no swatch selected, so these
     * strings must match those in handlePageColorChange.
     */
    private void setColorButtonState() {
        btnFontColorA.setSelected(false);
        btnFontColorB.setSelected(false);
        btnFontColorC.setSelected(false);
        btnFontColorD.setSelected(false);
        btnFontColorE.setSelected(false);
        btnFontColorF.setSelected(false);
        btnNightMode.setSelected(false);
        if (mEpubState.isNightMode) {
            btnNightMode.setSelected(true);
        } else {
            switch (mEpubState.pageColor) {
                case "#f6f5f1":
                    btnFontColorA.setSelected(true);
                    break;
                case "#f1ece1":
                    btnFontColorB.setSelected(true);
                    break;
                case "#f0e2cd":
                    btnFontColorC.setSelected(true);
                    break;
                case "#c6dfc8":
                    btnFontColorD.setSelected(true);
                    break;
                case "#cadeef":
                    btnFontColorE.setSelected(true);
                    break;
                case "#a4a4a4":
                    btnFontColorF.setSelected(true);
                    break;
            }
        }

    }

    /**
     * Exact float comparison works because handleFontLineHeight assigns exactly these literals.
     * Any other stored value leaves every spacing button unselected, and 0.0f marks the default
     * spacing button.
     */
    private void setLineSpaceButtonState() {
        btnFontLineSpaceCompact.setSelected(false);
        btnFontLineSpaceModerate.setSelected(false);
        btnFontLineSpaceLoose.setSelected(false);
        btnFontLineSpaceDefault.setSelected(false);

        if (mEpubState.fontLineHeight == 1.5f) {
            btnFontLineSpaceCompact.setSelected(true);
        } else if (mEpubState.fontLineHeight == 2.0f) {
            btnFontLineSpaceModerate.setSelected(true);
        } else if (mEpubState.fontLineHeight == 2.5f) {
            btnFontLineSpaceLoose.setSelected(true);
        } else if (mEpubState.fontLineHeight == 0.0f) {
            btnFontLineSpaceDefault.setSelected(true);
        }
    }

    /**
     * 14 and 36 are the ends of the size scale, which moves in steps of 2. At an end, that button
     * is made unclickable and shown selected. Any size in between re-enables both buttons.
     */
    private void setFontSizeButtonValid() {

        if (mEpubState.fontSize == 36) {
            btnFontZoomIn.setClickable(false);
            btnFontZoomIn.setSelected(true);
            btnFontZoomOut.setSelected(false);
        } else if (mEpubState.fontSize == 14) {
            btnFontZoomOut.setClickable(false);
            btnFontZoomOut.setSelected(true);
            btnFontZoomIn.setSelected(false);
        } else {
            btnFontZoomOut.setSelected(false);
            btnFontZoomIn.setSelected(false);
            btnFontZoomOut.setClickable(true);
            btnFontZoomIn.setClickable(true);
        }

    }

    private void hideSettingBar() {
        hideSettingBar(200);
    }

    /**
     * The slide runs only if the panel is showing. The flag and the button selection are cleared
     * every time, so repeated calls change nothing further.
     */
    private void hideSettingBar(long duration) {
        if (mEpubState.settingBarVisible) {
            setTranslateAnimation(llFooterSetting, 0.0f, llFooterSetting.getHeight(), duration, true);
        }
        btnFontSetting.setSelected(false);
        mEpubState.settingBarVisible = false;
    }

    private void hideSwitchToolButton() {
        btnSwitchTool.setVisibility(View.INVISIBLE);
    }


    //------  Click Event  ------//

    @Override
    public void onClick(View v) {
        // A rapid repeat click is dropped. Only views for which checkButtonClick returns false
        // reach the switch below.
        super.onClick(v);
        if (UITool.epubQuickClick()) return;
        if (!checkButtonClick(v)) {
            switch (v.getId()) {
                case R.id.btn_prev_section:
                    if (toolBarBaseListener != null)
                        ((OnEPubXToolBarListener) toolBarBaseListener).onTurnToPrevSection();
                    break;
                case R.id.btn_next_section:
                    if (toolBarBaseListener != null)
                        ((OnEPubXToolBarListener) toolBarBaseListener).onTurnToNextSection();
                    break;
                case R.id.btn_footer_night_mode:
                case R.id.color_a:
                case R.id.color_b:
                case R.id.color_c:
                case R.id.color_d:
                case R.id.color_e:
                case R.id.color_f:
                    handlePageColorChange(v);
                    break;
                case R.id.btn_footer_font_setting:
                    showHideSettingBar();
                    break;
                case R.id.tv_font_zoom_out:
                    handleFontZoomOut();
                    break;
                case R.id.tv_font_zoom_in:
                    handleFontZoomIn();
                    break;
                case R.id.font_line_space_compact:
                    handleFontLineHeight(1);
                    break;
                case R.id.font_line_space_moderate:
                    handleFontLineHeight(2);
                    break;
                case R.id.font_line_space_loose:
                    handleFontLineHeight(3);
                    break;
                case R.id.font_line_space_def:
                    handleFontLineHeight(4);
                    break;
                case R.id.tv_font_more:
                    openFontPage(mEpubState);
                    break;
                // The toggle flips modes. If system mode is selected, it switches to local mode
                // using the seek bar's current value; otherwise it returns to system brightness.
                case R.id.btn_brightness_system:
                    if (btnBrightnessSystemMode.isSelected()) {
                        setBrightnessFromSeekBar(brightnessSeekBar);
                    } else {
                        setBrightnessFromSys();
                    }
                    break;
            }
        }
    }

    /**
     * The font page is added once into R.id.root_epub_x2 and put on the back stack, so Back
     * removes it. If it is already present, nothing happens.
     */
    private void openFontPage(ViewerEPubState epubState) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FontPageFragment fragment = (FontPageFragment) fragmentManager.findFragmentByTag(TAG_FONT_PAGE);
        if (fragment == null) {
            fragment = FontPageFragment.newInstance(epubState);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.root_epub_x2, fragment, TAG_FONT_PAGE);
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Steps the size down by 2 within 14..36; for example, 20 becomes 18. At 14 the flag turns
     * false, so no change is reported. Any size off the scale snaps to 18.
     */
    private void handleFontZoomOut() {
        boolean flag = true;
        switch (mEpubState.fontSize) {
            case 14:
                flag = false;
                break;
            case 16:
                mEpubState.fontSize = 14;
                break;
            case 18:
                mEpubState.fontSize = 16;
                break;
            case 20:
                mEpubState.fontSize = 18;
                break;
            case 22:
                mEpubState.fontSize = 20;
                break;
            case 24:
                mEpubState.fontSize = 22;
                break;
            case 26:
                mEpubState.fontSize = 24;
                break;
            case 28:
                mEpubState.fontSize = 26;
                break;
            case 30:
                mEpubState.fontSize = 28;
                break;
            case 32:
                mEpubState.fontSize = 30;
                break;
            case 34:
                mEpubState.fontSize = 32;
                break;
            case 36:
                mEpubState.fontSize = 34;
                break;
            default:
                mEpubState.fontSize = 18;
                break;
        }
        changeFontSize(flag,true);
    }

    /**
     * Steps the size up by 2; for example, 34 becomes 36. At 36 the flag is false and nothing is
     * reported. A size off the scale snaps to 18.
     */
    private void handleFontZoomIn() {
        boolean flag = true;
        switch (mEpubState.fontSize) {
            case 14:
                mEpubState.fontSize = 16;
                break;
            case 16:
                mEpubState.fontSize = 18;
                break;
            case 18:
                mEpubState.fontSize = 20;
                break;
            case 20:
                mEpubState.fontSize = 22;
                break;
            case 22:
                mEpubState.fontSize = 24;
                break;
            case 24:
                mEpubState.fontSize = 26;
                break;
            case 26:
                mEpubState.fontSize = 28;
                break;
            case 28:
                mEpubState.fontSize = 30;
                break;
            case 30:
                mEpubState.fontSize = 32;
                break;
            case 32:
                mEpubState.fontSize = 34;
                break;
            case 34:
                mEpubState.fontSize = 36;
                break;
            case 36:
                flag = false;
                break;
            default:
                mEpubState.fontSize = 18;
                break;
        }

        changeFontSize(flag, false);
    }

    /**
     * The limit toast appears even when the flag is false. Pressing zoom-in at 36 shows the
     * maximum toast and refreshes the buttons but never calls the listener. The new size is saved
     * only when a listener is present.
     */
    private void changeFontSize(boolean flag, boolean decrease) {

        if (mEpubState.fontSize == 36) {
            //最大值，toast
            mActivity.showToast(R.string.s0038);
        } else if (mEpubState.fontSize == 14) {
            //最小值，toast
            mActivity.showToast(R.string.s0039);

        }
        //字体改变
        setFontSizeButtonValid();
        if (flag) {
            if (toolBarBaseListener != null) {
                ((OnEPubXToolBarListener) this.toolBarBaseListener).onChangeFontSize(mEpubState.fontSize);
                EpubPreference.setEpubLocalFontSize(mEpubState.fontSize);
            }
        }
    }


    /**
     * Codes 1, 2 and 3 pick 1.5, 2.0 and 2.5, and any other code resets to the default 0.0. The
     * flag is set only when the value actually changes, so tapping the current spacing redraws
     * nothing.
     */
    private void handleFontLineHeight(int msg) {
        boolean flag = false;
        switch (msg) {
            case 1:
                if (mEpubState.fontLineHeight != 1.5f) {
                    mEpubState.fontLineHeight = 1.5f;
                    flag = true;
                }
                break;
            case 2:
                if (mEpubState.fontLineHeight != 2.0f) {
                    mEpubState.fontLineHeight = 2.0f;
                    flag = true;
                }
                break;
            case 3:
                if (mEpubState.fontLineHeight != 2.5f) {
                    mEpubState.fontLineHeight = 2.5f;
                    flag = true;
                }
                break;
            default:
                if (mEpubState.fontLineHeight != 0.0f) {
                    mEpubState.fontLineHeight = 0.0f;
                    flag = true;
                }
                break;
        }

        if (flag) {
            setLineSpaceButtonState();

            changeFontLineHeight();
        }
    }

    /**
     * The height is sent to the host and saved together, and neither happens without a listener.
     */
    private void changeFontLineHeight() {
        if (this.toolBarBaseListener != null) {
            ((OnEPubXToolBarListener) this.toolBarBaseListener).onChangeFontLineHeight(mEpubState.fontLineHeight);
            EpubPreference.setEpubLocalFontLineHeight(mEpubState.fontLineHeight);
        }
    }

    /**
     * Without a listener nothing happens, not even the button refresh.
     */
    private void handlePageColorChange(View view) {
        if (this.toolBarBaseListener != null) {

            if (view.getId() == R.id.btn_footer_night_mode) {
                //夜间模式
                hideSettingBar();

                String strColor;
                // Leaving night mode sends the saved pageColor back with dark font. Entering it
                // sends black with grey font. pageColor itself is kept, so the previous swatch
                // comes back afterward.
                if (mEpubState.isNightMode) {
                    strColor = mEpubState.pageColor;
                    mEpubState.fontColor = "#333333";
                    mActivity.setNightModeField(false);
                } else {
                    strColor = "#000000";
                    mEpubState.fontColor = "#666666";
                    mActivity.setNightModeField(true);
                }
                ((OnEPubXToolBarListener) this.toolBarBaseListener).onPageColorChange(strColor, 1);
            } else {
                // Starts from the current color, so an unlisted view keeps it. A change is
                // reported, with type 2, only when the swatch differs from the current color or
                // night mode is on. Tapping the current swatch in day mode therefore sends
                // nothing.
                String strColor = mEpubState.pageColor;
                switch (view.getId()) {
                    case R.id.color_a:
                        strColor = "#f6f5f1";
                        break;
                    case R.id.color_b:
                        strColor = "#f1ece1";
                        break;
                    case R.id.color_c:
                        strColor = "#f0e2cd";
                        break;
                    case R.id.color_d:
                        strColor = "#c6dfc8";
                        break;
                    case R.id.color_e:
                        strColor = "#cadeef";
                        break;
                    case R.id.color_f:
                        strColor = "#a4a4a4";
                        break;
                }
                if (!strColor.equals(mEpubState.pageColor) || mEpubState.isNightMode) {
                    mEpubState.pageColor = strColor;
                    mEpubState.fontColor = "#333333";
                    ((OnEPubXToolBarListener) this.toolBarBaseListener).onPageColorChange(mEpubState.pageColor, 2);
                    EpubPreference.setEpubLocalPageColor(mEpubState.pageColor);
                }
                mActivity.setNightModeField(false);
            }
            setColorButtonState();
        }
    }

}
