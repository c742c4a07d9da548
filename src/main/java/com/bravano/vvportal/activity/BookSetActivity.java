/*
 * Hosts the book-set home screen, which has three parts: a home fragment in a fixed container, a
 * personal fragment added to its own container when chosen from a menu dialog, and a button that
 * toggles a package between its cover and content pages. Which page is showing is read from the
 * fragment manager by tag, not kept in fields. Only the request tag and the cover/content page
 * index are saved in the bundle. Message counts from onGetMsgCount go both to the personal
 * fragment and to the badge beside the menu button. Fragments can register single listeners to
 * hear about home-page reselection and package switches.
 */
package com.bravano.vvportal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.download.event.DownloadExceptionEvent;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.entity.WebUrlEntity;
import com.bravano.vvportal.fragment.BookSetPageFragment;
import com.bravano.vvportal.fragment.MenuFragment;
import com.bravano.vvportal.fragment.PersonalFragment;
import com.bravano.vvportal.helper.AppTypeHelper;
import com.bravano.vvportal.interfaces.BannerNewsClickListener;
import com.bravano.vvportal.interfaces.FragReturnClickListener;
import com.bravano.vvportal.multimedia.event.CreateMediaSessionEvent;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.personal.VVPWebLoginEvent;
import com.bravano.vvportal.personal.VVPWebSwitchMainPageEvent;
import com.bravano.vvportal.point.PointIncreaseCloseEvent;
import com.bravano.vvportal.point.PointIncreaseEvent;
import com.bravano.vvportal.util.FragmentWorker;
import com.bravano.vvportal.util.UITool;
import com.bravano.vvportal.worker.uiworker.DialogFragmentWorker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 书套主页（单本、套装、书套应用）：首页 BookSetPageFragment，菜单切换首页与“我的”
 */
public class BookSetActivity extends BookHouseActivity implements BannerNewsClickListener, FragReturnClickListener, MenuFragment.OnMenuClickListener {

    /**
     * Notified from turnToRec each time the personal page is removed and home is shown again.
     */
    public interface OnHomePageSelectedListener {
        void onHomePageSelected();
    }

    /**
     * Notified by bookPackageSwitch with the page just switched to: cover for 0, content for 1.
     */
    public interface OnPackageSwitchClickListener {
        void onPackageChangeToCover();

        void onPackageChangeToContent();
    }

    /**
     * The home, personal and menu fragments are found only through these tags, so each must stay
     * unique within the fragment manager.
     */
    private static final String TAG_HOME = "FRAG_BOOK_SET_HOME";
    private static final String TAG_PERSONAL = "FRAG_BOOK_SET_PERSONAL";
    private static final String TAG_MENU = "FRAG_BOOK_SET_MENU";
    private static final String KEY_PACKAGE_PAGE = "KEY_PACKAGE_PAGE";

    /**
     * Tag for this activity's network requests. It is kept across recreation so that onDestroy
     * cancels the same queue the requests were added to.
     */
    public String volleyTag;

    /**
     * 书套页面 0-封面 1-内容
     */
    public int bookPackagePage;

    /**
     * Each slot holds one listener; a later setter call replaces the earlier one.
     */
    private OnHomePageSelectedListener onHomePageSelectedListener;
    private OnPackageSwitchClickListener onPackageSwitchClickListener;

    private View btnMenu;
    private TextView btnPackage;
    private TextView tvMsgCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            // Class name plus the current time keeps the tag distinct between instances.
            volleyTag = getClass().getSimpleName() + System.currentTimeMillis();
            bookPackagePage = 0;
        } else {
            // After recreation the saved tag and package page are restored; a bundle without the
            // page key falls back to the cover (0).
            volleyTag = savedInstanceState.getString("KEY_ACT_VOLLEY_TAG");
            bookPackagePage = savedInstanceState.getInt(KEY_PACKAGE_PAGE, 0);
        }

        setContentView(R.layout.activity_book_set);
        setViews();

        FragmentManager fm = getSupportFragmentManager();
        // On recreation the fragment manager has already restored the home fragment, so it is
        // added only when missing, to avoid a second copy.
        if (fm.findFragmentByTag(TAG_HOME) == null) {
            fm.beginTransaction().add(R.id.container_book_set_home, BookSetPageFragment.newInstance(), TAG_HOME).commitAllowingStateLoss();
        }
        // A menu dialog restored by the fragment manager is given this new activity instance as
        // its click listener.
        MenuFragment menuFragment = (MenuFragment) fm.findFragmentByTag(TAG_MENU);
        if (menuFragment != null) menuFragment.setOnMenuClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("KEY_ACT_VOLLEY_TAG", volleyTag);
        outState.putInt(KEY_PACKAGE_PAGE, bookPackagePage);
    }

    @Override
    protected void onDestroy() {
        VVPApplication.instance.cancelReqQueue(volleyTag);
        super.onDestroy();
    }

    private void setViews() {
        btnMenu = findViewById(R.id.btn_book_set_menu);
        btnPackage = findViewById(R.id.btn_book_set_package);
        tvMsgCount = findViewById(R.id.tv_book_set_msg_count);

        // Taps for which UITool.quickClick returns true are ignored.
        btnMenu.setOnClickListener(v -> {
            if (!UITool.quickClick()) showMenu();
        });
        btnPackage.setOnClickListener(v -> {
            if (!UITool.quickClick()) bookPackageSwitch();
        });
        // Button visibility depends on whether a restored personal fragment is already present.
        setPackageBtn(isPersonalShowing());
    }

    private void setPackageBtn(boolean personalShowing) {
        // The package button shows only in package apps while the personal page is absent. Its
        // label names the page a tap would switch to: on the cover (0) it reads content, on the
        // content (1) it reads cover.
        if (AppTypeHelper.isPackageApp() && !personalShowing) {
            btnPackage.setVisibility(View.VISIBLE);
            btnPackage.setText(bookPackagePage == 0 ? R.string.main_package_content : R.string.main_package_cover);
        } else {
            btnPackage.setVisibility(View.GONE);
        }
    }

    private void showMenu() {
        FragmentManager fm = getSupportFragmentManager();
        // Only one menu dialog at a time: tapping again while it is showing does nothing.
        if (fm.findFragmentByTag(TAG_MENU) == null) {
            MenuFragment menuFragment = MenuFragment.getInstance();
            menuFragment.setOnMenuClickListener(this);
            menuFragment.show(fm, TAG_MENU);
        }
    }

    /**
     * The badge is hidden together with the button because setMessageCountAtOtherPage only shows
     * it while the button is visible.
     */
    public void hideMenuBtn() {
        btnMenu.setVisibility(View.GONE);
        tvMsgCount.setVisibility(View.GONE);
    }

    public void showMenuBtn() {
        btnMenu.setVisibility(View.VISIBLE);
        // Recomputes the badge from the cached msgCount now that the button is visible again.
        setMessageCountAtOtherPage(msgCount);
    }

    public void setOnHomePageSelectedListener(OnHomePageSelectedListener onHomePageSelectedListener) {
        this.onHomePageSelectedListener = onHomePageSelectedListener;
    }

    public void setOnPackageSwitchClickListener(OnPackageSwitchClickListener onPackageSwitchClickListener) {
        this.onPackageSwitchClickListener = onPackageSwitchClickListener;
    }

    /**
     * 书套封面与内容的切换
     */
    public void bookPackageSwitch() {
        // Toggles between 0 and 1, and the button label is refreshed before the listener hears of
        // it. Example: at 0 a tap sets 1, the label becomes cover, and onPackageChangeToContent is
        // called.
        bookPackagePage = bookPackagePage == 0 ? 1 : 0;
        setPackageBtn(isPersonalShowing());
        if (onPackageSwitchClickListener != null) {
            if (bookPackagePage == 0) {
                onPackageSwitchClickListener.onPackageChangeToCover();
            } else {
                onPackageSwitchClickListener.onPackageChangeToContent();
            }
        }
    }

    /**
     * 首页重新取得应用信息后
     */
    public void onGetAppInfoSuccess() {
        // Package-app status and msgShowState come from appInfo, so both the button and the badge
        // are re-evaluated after it is fetched again.
        setPackageBtn(isPersonalShowing());
        setMessageCountAtOtherPage(msgCount);
    }

    /**
     * BookHouseActivity **************************************************************************************************************************
     */

    @Override
    protected void initContainerId() {
        // fullContainerId is the container used below by openActivatePage and showWebUrlFrag for
        // their full-screen pages.
        fullContainerId = R.id.container_book_set_full;
        fullContainerIdTop = R.id.container_book_set_full_top;
    }

    @Override
    protected void initPersonalFragmentContainer() {
        setPersonalFragmentContainer(R.id.container_book_set_personal_child);
    }

    @Override
    protected void shouldRegisterEventBus() {
        EventBus.getDefault().register(this);
    }

    @Override
    protected void shouldUnRegisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void openDB() {
        // Both databases are opened on the application's executor, keeping the work off the UI
        // thread; closeDB queues its work on the same executor.
        VVPApplication.instance.executorService.execute(() -> {
            BookshelfDBM.getInstance().openDatabase();
            ViewerDBM.getInstance().openDatabase();
        });
    }

    @Override
    protected void closeDB() {
        VVPApplication.instance.executorService.execute(() -> {
            BookshelfDBM.getInstance().closeDatabase();
            ViewerDBM.getInstance().closeDatabase();
        });
    }

    private PersonalFragment getPersonalFragment() {
        return (PersonalFragment) getSupportFragmentManager().findFragmentByTag(TAG_PERSONAL);
    }

    private boolean isPersonalShowing() {
        // Whether the personal page is showing is read from the fragment manager, not kept in a
        // field, so it stays correct after recreation.
        return getPersonalFragment() != null;
    }

    @Override
    public boolean currentPersonalIsMessage() {
        return getSupportFragmentManager().findFragmentByTag(PersonalFragment.TAG_MESSAGE) != null;
    }

    @Override
    public boolean currentPersonalIsActivate() {
        return getSupportFragmentManager().findFragmentByTag(PersonalFragment.TAG_ACTIVATE) != null;
    }

    @Override
    public void getMessageAtOtherPage() {
        if (VVPApplication.instance.member != null) {
            getMsgCount();
        }
    }

    /**
     * Last count received, cached so that showMenuBtn and onGetAppInfoSuccess can redraw the badge
     * without a new request.
     */
    private int msgCount;

    @Override
    public void setMessageCountAtOtherPage(int msgCount) {
        this.msgCount = msgCount;
        // The count is cached before this check, so a call that comes before setViews has created
        // the badge is still shown later.
        if (tvMsgCount == null) return;
        // The badge needs all three conditions: a count above zero, a visible menu button, and
        // appInfo.msgShowState equal to 1.
        boolean show = msgCount > 0 && btnMenu.getVisibility() == View.VISIBLE && VVPApplication.instance.appInfo.msgShowState == 1;
        tvMsgCount.setVisibility(show ? View.VISIBLE : View.GONE);
        // Example: 150 is shown as 99+, and 7 is shown as 7.
        tvMsgCount.setText(msgCount > 99 ? "99+" : String.valueOf(msgCount));
    }

    @Override
    protected void onCalculateCache(long size) {
        // The cache size goes only to a personal page that is currently added; otherwise it is
        // dropped.
        PersonalFragment personalFragment = getPersonalFragment();
        if (personalFragment != null) personalFragment.setCacheSize(size);
    }

    @Override
    protected void onGetMsgCount(int msgCount) {
        PersonalFragment personalFragment = getPersonalFragment();
        // The personal page and the menu badge both receive the same count.
        if (personalFragment != null) personalFragment.setMsgCount(msgCount);
        setMessageCountAtOtherPage(msgCount);
    }

    @Override
    protected void handleLoginAndLogout() {
        getMessageAtOtherPage();
    }

    @Override
    protected void openActivatePage() {
        FragmentWorker.addIndependentActivateFrag(getSupportFragmentManager(), fullContainerId, this);
    }

    @Override
    public void turnToRec() {
        FragmentManager fm = getSupportFragmentManager();
        // Back-stack overlays are popped first. The personal fragment was added without a
        // back-stack entry, so it has to be removed separately.
        FragmentWorker.popBackStackByManager(fm);
        Fragment personal = fm.findFragmentByTag(TAG_PERSONAL);
        if (personal != null) {
            fm.beginTransaction().remove(personal).commitAllowingStateLoss();
        }
        // False is passed directly because the removal above is committed asynchronously, and
        // isPersonalShowing could still find the fragment at this point.
        setPackageBtn(false);
        if (onHomePageSelectedListener != null) onHomePageSelectedListener.onHomePageSelected();
    }

    @Override
    public void turnToPersonal(boolean clickPurchasedTab, boolean clickMsgTab, boolean clickClassroomTab) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag(TAG_PERSONAL) == null) {
            // Committed synchronously so the fragment is attached before the listener and
            // switchPersonalPage calls that follow.
            fm.beginTransaction().add(R.id.container_book_set_personal, PersonalFragment.newInstance(), TAG_PERSONAL).commitNowAllowingStateLoss();
        }
        // The package button is hidden while the personal page is showing.
        setPackageBtn(true);
        if (storePagePersonalSelectedListener != null) storePagePersonalSelectedListener.onPersonalPageSelected();
        switchPersonalPage(clickPurchasedTab, clickMsgTab, clickClassroomTab);
    }

    @Override
    protected void showWebUrlFrag(Channel channel, Series series, boolean isWebUrl) {
        FragmentWorker.addWebUrlFrag(getSupportFragmentManager(), fullContainerId, this, this, channel, series, false);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // Back order: overlays on the back stack first, then the personal page back to home, and
        // only then the quit check.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
        } else if (isPersonalShowing()) {
            turnToRec();
        } else {
            checkQuitTime();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a scan that returns the QR-action code with data is handled; the scanned string is
        // read from the extra named data.
        if (requestCode == REQ_CODE_QR_SCAN && resultCode == RES_CODE_QR_ACTION && data != null) {
            handleQRStringResult(data.getStringExtra("data"), false);
        }
    }

    /**
     * MenuFragment / FragReturnClickListener ***************************************************************************************************
     */

    @Override
    public void onPersonalPageClick() {
        turnToPersonal(false, false, false);
    }

    @Override
    public void onHomePageClick() {
        turnToRec();
    }

    @Override
    public void fragmentReturnClick() {
        FragmentManager fm = getSupportFragmentManager();
        // The return button only pops overlays; unlike back, it never closes the personal page or
        // quits.
        if (fm.getBackStackEntryCount() > 0) fm.popBackStackImmediate();
    }

    /**
     * BannerNewsClickListener ******************************************************************************************************************
     */

    @Override
    public boolean onNewsUpClick(WebUrlEntity webUrlEntity) {
        // A guest counts as not logged in: the login dialog opens and false is returned.
        if (VVPApplication.instance.member == null || VVPApplication.instance.member.isGuest()) {
            showLoginDialog();
            return false;
        }
        return true;
    }

    @Override
    public void onNewsCommentClick(WebUrlEntity webUrlEntity) {
        openWebUrlEntity(webUrlEntity);
    }

    @Override
    public boolean onNewsShare(WebUrlEntity webUrlEntity) {
        // With no book there is nothing to share, so false is returned and no dialog is shown.
        if (webUrlEntity.book == null) return false;
        DialogFragmentWorker.showShareDialog(getSupportFragmentManager(), webUrlEntity.book);
        return true;
    }

    @Override
    public void onNewsContentClick(WebUrlEntity webUrlEntity) {
        openWebUrlEntity(webUrlEntity);
    }

    @Override
    public void onNewsMoreClick(Channel channel) {
        // Opens the channel's first series; a channel with a null or empty series list does
        // nothing.
        if (channel.seriesList != null && !channel.seriesList.isEmpty()) {
            showWebUrlFrag(channel, channel.seriesList.get(0), false);
        }
    }

    /**
     * EventBus ******************************************************************************************************************************
     */

    @Subscribe
    public void onCreateMultiMediaSession(CreateMediaSessionEvent event) {
        MultimediaService.setModels(event.mBook, event.mSeries, event.mCourse, event.mCourseState);
        MultimediaService.setInitLessonId(event.mLessonId);
        startService(new Intent(this, MultimediaService.class));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadErr(DownloadExceptionEvent event) {
        showToast(R.string.sts_18007);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showPoint(PointIncreaseEvent event) {
        showPointAlert(event.point);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closePoint(PointIncreaseCloseEvent event) {
        closePointAlert();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void webSwitchMain(VVPWebSwitchMainPageEvent event) {
        // A request from a web page to go to the main page reuses the same path as the home menu
        // item.
        turnToRec();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void webLogin(VVPWebLoginEvent event) {
        showLoginDialog();
    }
}
