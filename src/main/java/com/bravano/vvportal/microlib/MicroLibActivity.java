/*
 * Hosts the micro library on top of BookHouseActivity. It holds a home page in its own container,
 * an optional personal page, and a back stack of child pages (search, categories, item and group
 * details) opened mostly in response to EventBus events. initLibrary reads the library identity
 * from the launch intent and falls back to the app itself when no book is given. loadBook then
 * reads the book and its extension on a background executor and applies them on the main thread.
 * openItemDetail goes through checkTrial, which counts trial uses for unpurchased books. isPure
 * separates the standalone app with bottom tabs from a library opened from the bookstore, which
 * reports open and close statistics and quits like the reader.
 */
package com.bravano.vvportal.microlib;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.activity.BookHouseActivity;
import com.bravano.vvportal.alipay.PaySuccessEvent;
import com.bravano.vvportal.database.dao.bookshelf.BookStoreAndSetDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.entity.MicroLibBookExtend;
import com.bravano.vvportal.entity.MicroLibPageExtend;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.entity.WebUrlEntity;
import com.bravano.vvportal.event.ViewerLoginSuccess;
import com.bravano.vvportal.event.ViewerPaySuccess;
import com.bravano.vvportal.fragment.PersonalFragment;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.interfaces.BannerNewsClickListener;
import com.bravano.vvportal.interfaces.FragReturnClickListener;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.microlib.bean.MicroLibComponent;
import com.bravano.vvportal.microlib.bean.MicroLibItem;
import com.bravano.vvportal.microlib.bean.MicroLibKind;
import com.bravano.vvportal.microlib.bean.MicroLibUser;
import com.bravano.vvportal.microlib.cate.MicroLibCateFragment;
import com.bravano.vvportal.microlib.cate.MicroLibCateItemFragment;
import com.bravano.vvportal.microlib.cate.OpenMicroLibCateItemEvent;
import com.bravano.vvportal.microlib.cate.event.MicroLibCateTopClickEvent;
import com.bravano.vvportal.microlib.database.dao.MicroLibBookExtendDAO;
import com.bravano.vvportal.microlib.database.dao.MicroLibUserDAO;
import com.bravano.vvportal.microlib.detail.MicroLibGroupDetailFragment;
import com.bravano.vvportal.microlib.detail.MicroLibItemDetailFragment;
import com.bravano.vvportal.microlib.event.MicroLibHotWordEvent;
import com.bravano.vvportal.microlib.event.MicroLibItemDetailOpenSearchEvent;
import com.bravano.vvportal.microlib.event.OpenMicroLibCateEvent;
import com.bravano.vvportal.microlib.event.OpenMicroLibGroupDetailEvent;
import com.bravano.vvportal.microlib.event.OpenMicroLibItemDetailEvent;
import com.bravano.vvportal.microlib.event.OpenMicroLibSearchEvent;
import com.bravano.vvportal.microlib.event.OpenMicroLibSearchWithWordEvent;
import com.bravano.vvportal.microlib.page.MicroLibPageFragment;
import com.bravano.vvportal.microlib.search.MicroLibSearchFragment;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.personal.VVPWebLoginEvent;
import com.bravano.vvportal.personal.VVPWebSwitchMainPageEvent;
import com.bravano.vvportal.point.PointIncreaseCloseEvent;
import com.bravano.vvportal.point.PointIncreaseEvent;
import com.bravano.vvportal.statistic.StatisticWorker;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.util.FragmentWorker;
import com.bravano.vvportal.util.UITool;
import com.bravano.vvportal.worker.uiworker.DialogFragmentWorker;
import com.bravano.vvportal.worker.uiworker.ViewerWorker;

import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 微图书馆主页：纯微库应用（首页、我的）或从书城打开的微库书籍，首页上打开分类、检索、条目、组合详情等页面
 */
public class MicroLibActivity extends BookHouseActivity implements FragReturnClickListener, BannerNewsClickListener {

    // 纯微库应用未带书籍信息时，以应用本身作为图书馆
    public static final int APP_ID = 1557048431;

    /**
     * Fragment tags. The ones ending in "_" get ids appended, so several pages of that kind can
     * coexist, e.g. TAG_ITEM_DETAIL + 42 gives "FRAG_MICRO_LIB_ITEM_DETAIL_42".
     */
    private static final String TAG_HOME = "FRAG_MICRO_LIB_HOME";
    private static final String TAG_PERSONAL = "FRAG_MICRO_LIB_PERSONAL";
    private static final String TAG_SEARCH = "FRAG_MICRO_LIB_SEARCH";
    private static final String TAG_CATE = "FRAG_MICRO_LIB_CATE";
    private static final String TAG_CATE_ITEM = "FRAG_MICRO_LIB_CATE_ITEM_";
    private static final String TAG_ITEM_DETAIL = "FRAG_MICRO_LIB_ITEM_DETAIL_";
    private static final String TAG_GROUP_DETAIL = "FRAG_MICRO_LIB_GROUP_DETAIL_";

    /**
     * -1 after reading the intent means no book was given; initLibrary then replaces it with
     * APP_ID.
     */
    private int bookId;
    private String bookIdentifier;
    private int companyId;
    private String companyIdentifier;
    private String bookName;
    /**
     * Timestamp in seconds, passed to the statistics calls. It defaults to the current time when
     * the intent has none.
     */
    private long bv;
    /**
     * Defaults to true, so an intent without IS_PURE opens the standalone layout with the bottom
     * bar.
     */
    private boolean isPure;

    /**
     * Null until loadBook finishes, and after a failed or empty lookup. While it is null,
     * getBookName uses the intent name, isPurchased is false and onTrialOver only shows its toast.
     */
    private Book book;
    private MicroLibBookExtend bookExtend;
    private MicroLibPageExtend pageExtend;
    private MicroLibComponent searchComponent;
    /**
     * Makes sure the open statistic is sent at most once, and lets quitMicroLib send the matching
     * close only when an open was sent.
     */
    private boolean openStaSent;

    private View bottomBar;
    private View btnHome, btnPersonal;
    private TextView tvMsgCount;
    private int msgCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setViews, which reads isPure to decide on the bottom bar.
        initLibrary();

        setContentView(R.layout.activity_micro_lib);
        setViews();

        FragmentManager fm = getSupportFragmentManager();
        // After a recreation the fragment manager restores the home page itself, and adding
        // another would stack two of them.
        if (fm.findFragmentByTag(TAG_HOME) == null) {
            fm.beginTransaction().add(R.id.container_micro_lib_home, MicroLibPageFragment.newInstance(), TAG_HOME).commitAllowingStateLoss();
        }
        // Loaded asynchronously, so book and bookExtend may still be null when the first pages
        // query this activity.
        loadBook();
    }

    private void initLibrary() {
        Intent intent = getIntent();
        isPure = intent.getBooleanExtra("IS_PURE", true);
        // Prefers KEY_MICRO_LIB_BOOK_ID, then KEY_BOOK_ID, then -1.
        bookId = intent.getIntExtra("KEY_MICRO_LIB_BOOK_ID", intent.getIntExtra("KEY_BOOK_ID", -1));
        bookIdentifier = intent.getStringExtra("KEY_MICRO_LIB_BOOK_IDF");
        companyId = intent.getIntExtra("KEY_MICRO_LIB_BOOK_CID", VVPApplication.instance.appInfo.companyId);
        companyIdentifier = intent.getStringExtra("KEY_MICRO_LIB_BOOK_CIDF");
        bookName = intent.getStringExtra("KEY_MICRO_LIB_BOOK_NAME");
        bv = intent.getLongExtra("KEY_MICRO_LIB_BV", System.currentTimeMillis() / 1000);
        // With no book id, the app stands in as the library, using its own identifier.
        if (bookId == -1) {
            bookId = APP_ID;
            bookIdentifier = VVPApplication.instance.appInfo.appIdentifier;
        }
        // Replaces missing identifiers, so getters never return null for them. A book without an
        // identifier gets the empty string.
        if (companyIdentifier == null) companyIdentifier = VVPApplication.instance.appInfo.companyIdentifier;
        if (bookIdentifier == null) bookIdentifier = "";
    }

    private void setViews() {
        bottomBar = findViewById(R.id.ll_micro_lib_bottom);
        btnHome = findViewById(R.id.btn_micro_lib_home);
        btnPersonal = findViewById(R.id.btn_micro_lib_personal);
        tvMsgCount = findViewById(R.id.tv_micro_lib_msg_count);

        // Home and personal tabs exist only in the standalone app.
        bottomBar.setVisibility(isPure ? View.VISIBLE : View.GONE);
        btnHome.setOnClickListener(v -> {
            // Each tab ignores rapid repeat taps.
            if (!UITool.quickClick()) turnToRec();
        });
        btnPersonal.setOnClickListener(v -> {
            if (!UITool.quickClick()) turnToPersonal(false, false, false);
        });
        // The initial tab state comes from whether a personal page already exists, which is the
        // case after a recreation.
        setBottomState(isPersonalShowing());
    }

    private void setBottomState(boolean personal) {
        btnHome.setSelected(!personal);
        btnPersonal.setSelected(personal);
    }

    /**
     * 图书馆信息 ********************************************************************************************************************************
     */

    public int getBookId() {
        return bookId;
    }

    public String getBookIdentifier() {
        return bookIdentifier;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getCompanyIdentifier() {
        return companyIdentifier;
    }

    public String getBookName() {
        // Prefers the loaded book's name and falls back to the intent extra.
        return book != null ? book.name : bookName;
    }

    public long getBv() {
        return bv;
    }

    public boolean isPurchased() {
        // Purchased means a loaded book whose free type from UIHelper.getFreeType is 0. It is
        // always false before loadBook finishes.
        return book != null && UIHelper.getFreeType(book.chargeType, book.periodAuthorized) == 0;
    }

    public MicroLibBookExtend getBookExtend() {
        return bookExtend;
    }

    public void setBookExtend(MicroLibBookExtend bookExtend) {
        // A null argument is ignored, so a failed lookup in loadBook keeps any extension set
        // earlier.
        if (bookExtend != null) this.bookExtend = bookExtend;
    }

    public void setMicroLibPageExtend(MicroLibPageExtend pageExtend) {
        this.pageExtend = pageExtend;
    }

    @Override
    public MicroLibPageExtend getMicroLibPageExtend() {
        return pageExtend;
    }

    @Override
    public int getThemeColor() {
        // The page theme wins when it is non-zero, then the book extension's, then 0. For example,
        // a page color of 0 with a book color of 5 gives 5.
        if (pageExtend != null && pageExtend.themeColor != 0) return pageExtend.themeColor;
        return bookExtend == null ? 0 : bookExtend.themeColor;
    }

    public MicroLibComponent getSearchComponent() {
        return searchComponent;
    }

    public void setSearchComponent(MicroLibComponent searchComponent) {
        this.searchComponent = searchComponent;
    }

    private void loadBook() {
        // Both databases are opened before the try and closed in finally, so a throwing query
        // still closes them.
        VVPApplication.instance.executorService.execute(() -> {
            Book b = null;
            BookshelfDBMP shelf = BookshelfDBM.getInstance().openDatabase();
            ViewerDBMP viewer = ViewerDBM.getInstance().openDatabase();
            try {
                b = BookStoreAndSetDAO.getInstance().getMyBookForViewer(shelf, viewer, bookId);
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
                ViewerDBM.getInstance().closeDatabase();
            }
            // Uses the extension carried by the book when present, otherwise queries
            // MicroLibBookExtendDAO by bookId.
            MicroLibBookExtend ext = b != null && b.microLibBookExtend != null ? b.microLibBookExtend : MicroLibBookExtendDAO.getInstance().query(bookId);
            final Book loaded = b;
            runOnUiThread(() -> {
                // Results that arrive after finish() are dropped.
                if (isFinishing()) return;
                book = loaded;
                setBookExtend(ext);
                // The open statistic is sent only for a library opened from the bookstore, only
                // once a book is loaded, and only once.
                if (book != null && !isPure && !openStaSent) {
                    openStaSent = true;
                    StatisticWorker.openCloseBook(true, book.id, book.companyId, 0, bv, isPurchased(), book.type, 1, book.getTct());
                }
            });
        });
    }

    /**
     * 试用：未购买时按书籍的试用设置限制检索次数、浏览条目数和试用期，可用时计数后执行 action，否则提示登录或购买
     */
    public void checkTrial(boolean isSearch, Runnable action) {
        // Without a member, this returns without running the action or showing the trial-over
        // prompt.
        if (VVPApplication.instance.member == null) return;
        // Purchase state, extension and user id are captured on the main thread before the hop to
        // the executor.
        final boolean purchased = isPurchased();
        final MicroLibBookExtend ext = bookExtend;
        final int userId = VVPApplication.instance.member.id;
        VVPApplication.instance.executorService.execute(() -> {
            boolean allow;
            try {
                // Allowed when purchased, when no extension is loaded, or when a trial use is
                // recorded. An exception counts as denied.
                allow = purchased || ext == null || useTrial(ext, userId, isSearch);
            } catch (Exception e) {
                LogTool.error(e);
                allow = false;
            }
            final boolean ok = allow;
            runOnUiThread(() -> {
                if (isFinishing()) return;
                if (ok) {
                    action.run();
                } else {
                    onTrialOver();
                }
            });
        });
    }

    private boolean useTrial(MicroLibBookExtend ext, int userId, boolean isSearch) {
        // An extension with both limits at 0 allows no trial use at all.
        if (ext.searchLimit == 0 && ext.itemLimit == 0) return false;
        MicroLibUser user = MicroLibUserDAO.getInstance().getMicroLibUser(bookId, bookIdentifier, userId);
        // Without a stored trial record for this user, use is denied.
        if (user == null) return false;
        int now = (int) (System.currentTimeMillis() / 1000);
        // Duration limit in days: with tryUseTime 3, use ends 259200 seconds after user.firstTime.
        if (ext.trialByDayLimit() && now - user.firstTime > ext.tryUseTime * 86400) return false;
        // Date range limit: the current second must lie within tryUseStart to tryUseEnd,
        // inclusive.
        if (ext.trialByDayRange() && (now < ext.tryUseStart || now > ext.tryUseEnd)) return false;

        // Searches and item views have separate limits and counters.
        int limit = isSearch ? ext.searchLimit : ext.itemLimit;
        if (ext.trialByDay()) {
            // The daily counter resets when the last use fell on another calendar day. With a
            // limit of 5, itemCount 5 and itemTime yesterday, the count is 0, the use is allowed
            // and itemCount becomes 1.
            int count = isSameDay(isSearch ? user.searchTime : user.itemTime, now) ? (isSearch ? user.searchCount : user.itemCount) : 0;
            if (count >= limit) return false;
            if (isSearch) user.searchCount = count + 1;
            else user.itemCount = count + 1;
        } else if (ext.trialByCount()) {
            // In count mode the limit is compared with the lifetime total. The per-kind counter is
            // raised here, and the total below.
            if ((isSearch ? user.searchTotalCount : user.itemTotalCount) >= limit) return false;
            if (isSearch) user.searchCount++;
            else user.itemCount++;
        }
        // Every allowed use raises the total and stamps the time, whichever mode applies. When
        // neither mode applies, no count limit is checked.
        if (isSearch) {
            user.searchTotalCount++;
            user.searchTime = now;
        } else {
            user.itemTotalCount++;
            user.itemTime = now;
        }
        // Stores the updated counters through MicroLibUserDAO, so a repeated use sees this one.
        MicroLibUserDAO.getInstance().updateUser(bookId, bookIdentifier, user, isSearch);
        return true;
    }

    /**
     * Compares calendar days in the device's default time zone.
     */
    private boolean isSameDay(int time1, int time2) {
        Calendar c1 = Calendar.getInstance();
        // Multiplying by 1000L makes the product a long. An int product would overflow for any
        // current time in seconds.
        c1.setTimeInMillis(time1 * 1000L);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2 * 1000L);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The toast is always shown. The follow-up depends on the book's free type: 1 asks for login,
     * any other value opens payment when the network is up.
     */
    private void onTrialOver() {
        showToast(R.string.microlib_trial_over);
        if (book == null) return;
        if (UIHelper.getFreeType(book.chargeType, book.periodAuthorized) == 1) {
            showLoginDialog();
            // The global flags are set only when opened from the bookstore.
            if (!isPure) VVPApplication.instance.viewerLoginClickFlag = true;
        } else if (RequestWorker.networkIsAvailable()) {
            showPayFragment(book, "");
            if (!isPure) {
                VVPApplication.instance.viewerPayClickFlag = true;
                VVPApplication.instance.viewerLoginClickFlag = true;
            }
        } else {
            errToastNetwork();
        }
    }

    /**
     * 页面 *************************************************************************************************************************************
     */

    private void addChildPage(Fragment fragment, String tag) {
        // Each child page is a named back-stack entry, so Back removes exactly one page.
        FragmentWorker.getTransactionWithAnimAlpha(getSupportFragmentManager())
                .add(R.id.container_micro_lib_child, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    private void openSearch(String word, MicroLibComponent component) {
        FragmentManager fm = getSupportFragmentManager();
        MicroLibSearchFragment searchFragment = (MicroLibSearchFragment) fm.findFragmentByTag(TAG_SEARCH);
        if (searchFragment != null) {
            // Flag 0 pops only the entries above the search page and keeps it on top. The
            // component argument is ignored in this case.
            fm.popBackStackImmediate(TAG_SEARCH, 0);
            // An existing search page re-runs a search only when a word is given.
            if (!TextUtils.isEmpty(word)) searchFragment.searchWord(word);
        } else {
            // Without a component, the one stored by setSearchComponent is used.
            if (component == null) component = searchComponent;
            addChildPage(MicroLibSearchFragment.newInstance(word, component), TAG_SEARCH);
        }
    }

    private PersonalFragment getPersonalFragment() {
        return (PersonalFragment) getSupportFragmentManager().findFragmentByTag(TAG_PERSONAL);
    }

    private boolean isPersonalShowing() {
        return getPersonalFragment() != null;
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // Back closes child pages first, then the personal page, then asks for quit confirmation
        // in the standalone app, or leaves the library when opened from the bookstore.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
        } else if (isPersonalShowing()) {
            turnToRec();
        } else if (isPure) {
            checkQuitTime();
        } else {
            quitMicroLib();
        }
    }

    /**
     * 从书城打开时关闭微库，同阅读器退出
     */
    public void quitMicroLib() {
        // A close statistic is sent only to pair with an open statistic sent earlier.
        if (book != null && openStaSent) {
            StatisticWorker.openCloseBook(false, book.id, book.companyId, 0, bv, isPurchased(), book.type, 1, book.getTct());
        }
        // Resets the viewer state and broadcasts a reader quit before finishing, the same way the
        // reader exits.
        ViewerWorker.getInstance().setManualQuitViewerVar(-1, -1, -1);
        VVPApplication.instance.resetViewerVar();
        BroadcastTool.sendQuitViewer();
        finish();
    }

    public boolean isPure() {
        return isPure;
    }

    @Override
    public void fragmentReturnClick() {
        // Return buttons in child pages share the Back logic.
        onBackPressed();
    }

    /**
     * BookHouseActivity **************************************************************************************************************************
     */

    @Override
    protected void initContainerId() {
        // Containers for full-screen pages, used by BookHouseActivity.
        fullContainerId = R.id.container_micro_lib_full;
        fullContainerIdTop = R.id.container_micro_lib_full_top;
    }

    @Override
    protected void initPersonalFragmentContainer() {
        // Personal sub-pages open in the child container, so they join the same back stack.
        setPersonalFragmentContainer(R.id.container_micro_lib_child);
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
        // Database open and close run on the executor to keep disk work off the main thread.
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
        // The message count is fetched only in the standalone app with a signed-in member.
        if (isPure && VVPApplication.instance.member != null) {
            getMsgCount();
        }
    }

    @Override
    public void setMessageCountAtOtherPage(int msgCount) {
        this.msgCount = msgCount;
        // May be called before setViews has assigned the view. The count is stored first either
        // way.
        if (tvMsgCount == null) return;
        // The badge shows only in the standalone app, with a positive count and a msgShowState of
        // 1. The text is capped: 150 shows as "99+". The text is set even while the badge is
        // hidden.
        boolean show = isPure && msgCount > 0 && VVPApplication.instance.appInfo.msgShowState == 1;
        tvMsgCount.setVisibility(show ? View.VISIBLE : View.GONE);
        tvMsgCount.setText(msgCount > 99 ? "99+" : String.valueOf(msgCount));
    }

    @Override
    protected void onCalculateCache(long size) {
        PersonalFragment personalFragment = getPersonalFragment();
        // The personal page may not exist, and then only the badge is updated.
        if (personalFragment != null) personalFragment.setCacheSize(size);
    }

    @Override
    protected void onGetMsgCount(int msgCount) {
        PersonalFragment personalFragment = getPersonalFragment();
        if (personalFragment != null) personalFragment.setMsgCount(msgCount);
        setMessageCountAtOtherPage(msgCount);
    }

    @Override
    protected void handleLoginAndLogout() {
        getMessageAtOtherPage();
        // Reloads the book, because purchase state depends on who is signed in.
        loadBook();
        // 已打开的页面重建视图，其列表按现在登录的用户显示和收藏
        FragmentManager fm = getSupportFragmentManager();
        for (Fragment f : fm.getFragments()) {
            // Only pages in the child container are rebuilt; the home and personal pages are not.
            if (f.getId() != R.id.container_micro_lib_child) continue;
            // Detach then attach rebuilds the fragment's view. Each transaction is committed at
            // once, so each rebuild finishes before the next fragment's.
            fm.beginTransaction().detach(f).commitNowAllowingStateLoss();
            fm.beginTransaction().attach(f).commitNowAllowingStateLoss();
        }
    }

    @Override
    protected void openActivatePage() {
        FragmentWorker.addIndependentActivateFrag(getSupportFragmentManager(), R.id.container_micro_lib_child, this);
    }

    @Override
    public void turnToRec() {
        FragmentManager fm = getSupportFragmentManager();
        // Clears all child pages before removing the personal page, which leaves the home page
        // visible.
        FragmentWorker.popBackStackByManager(fm);
        Fragment personal = fm.findFragmentByTag(TAG_PERSONAL);
        if (personal != null) {
            fm.beginTransaction().remove(personal).commitNowAllowingStateLoss();
        }
        setBottomState(false);
    }

    @Override
    public void turnToPersonal(boolean clickPurchasedTab, boolean clickMsgTab, boolean clickClassroomTab) {
        // The personal tab exists only in the standalone app.
        if (!isPure) return;
        FragmentManager fm = getSupportFragmentManager();
        FragmentWorker.popBackStackByManager(fm);
        // Added only if absent and committed at once, so findFragmentByTag sees it right away.
        if (fm.findFragmentByTag(TAG_PERSONAL) == null) {
            fm.beginTransaction().add(R.id.container_micro_lib_personal, PersonalFragment.newInstance(), TAG_PERSONAL).commitNowAllowingStateLoss();
        }
        setBottomState(true);
        if (storePagePersonalSelectedListener != null) storePagePersonalSelectedListener.onPersonalPageSelected();
        // Forwards the requested tab flags to BookHouseActivity's personal page handling.
        switchPersonalPage(clickPurchasedTab, clickMsgTab, clickClassroomTab);
    }

    @Override
    protected void showWebUrlFrag(Channel channel, Series series, boolean isWebUrl) {
        // isWebUrl is not used, and false is always passed on.
        FragmentWorker.addWebUrlFrag(getSupportFragmentManager(), R.id.container_micro_lib_child, this, this, channel, series, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a QR scan result that carries data is handled, and its "data" string goes to the
        // shared handler.
        if (requestCode == REQ_CODE_QR_SCAN && resultCode == RES_CODE_QR_ACTION && data != null) {
            handleQRStringResult(data.getStringExtra("data"), false);
        }
    }

    /**
     * BannerNewsClickListener ******************************************************************************************************************
     */

    @Override
    public boolean onNewsUpClick(WebUrlEntity webUrlEntity) {
        // Guests and signed-out users get the login dialog, and false tells the caller not to
        // continue.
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
        // Sharing needs a book; false means nothing was shared.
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
        // Opens the channel's first series and does nothing when the list is null or empty.
        if (channel.seriesList != null && !channel.seriesList.isEmpty()) {
            showWebUrlFrag(channel, channel.seriesList.get(0), false);
        }
    }

    /**
     * EventBus ******************************************************************************************************************************
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void webSwitchMain(VVPWebSwitchMainPageEvent event) {
        turnToRec();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void webLogin(VVPWebLoginEvent event) {
        showLoginDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHotWordEvent(MicroLibHotWordEvent event) {
        // Failed hot-word loads are ignored. Otherwise an open search page refreshes its list.
        if (!event.success) return;
        MicroLibSearchFragment searchFragment = (MicroLibSearchFragment) getSupportFragmentManager().findFragmentByTag(TAG_SEARCH);
        if (searchFragment != null) searchFragment.refreshHotWords();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCateItemClick(OpenMicroLibCateItemEvent event) {
        if (event.item == null) return;
        // The tag combines kind, parent and item id, so each category item gets its own page and
        // back-stack entry.
        addChildPage(MicroLibCateItemFragment.newInstance(event.item), TAG_CATE_ITEM + event.item.kindsId + "_" + event.item.parentId + "_" + event.item.id);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCateClick(OpenMicroLibCateEvent event) {
        // At most one category page exists at a time; a second request is ignored.
        if (event.channel == null || getSupportFragmentManager().findFragmentByTag(TAG_CATE) != null) return;
        addChildPage(MicroLibCateFragment.newInstance(event.channel), TAG_CATE);
    }

    /**
     * 分类页的一级分类选择
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCateLevelTopListEvent(CateLevelTopListEvent event) {
        // Builds a single-choice dialog from the kind names, with event.index preselected.
        // Choosing one dismisses the dialog and posts that kind with its index.
        if (event.list == null || event.list.isEmpty()) return;
        ArrayList<MicroLibKind> list = event.list;
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = list.get(i).name;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.microlib_cate_top)
                .setSingleChoiceItems(names, event.index, (dialog, which) -> {
                    dialog.dismiss();
                    EventBus.getDefault().post(new MicroLibCateTopClickEvent(list.get(which), which));
                })
                .show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchClick(OpenMicroLibSearchWithWordEvent event) {
        // A search with a word only, using the stored search component.
        openSearch(event.word, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchClick(OpenMicroLibSearchEvent event) {
        openSearch(event.word, event.component);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openItemDetail(OpenMicroLibItemDetailEvent event) {
        MicroLibItem item = event.microLibItem;
        if (item == null) return;
        String tag = TAG_ITEM_DETAIL + item.id;
        // A detail page that is already open is not opened again and does not use up a trial.
        if (getSupportFragmentManager().findFragmentByTag(tag) != null) return;
        // Counts an item view, not a search, and opens the page only if the trial allows it.
        checkTrial(false, () -> addChildPage(MicroLibItemDetailFragment.newInstance(item, event.isSearch), tag));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(PaySuccessEvent event) {
        // Only a payment for this library's book reloads its purchase state.
        if (event.id == bookId) loadBook();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onViewerPay(ViewerPaySuccess event) {
        // Any payment in the viewer triggers a reload.
        loadBook();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onViewerLogin(ViewerLoginSuccess event) {
        // A login in the viewer is handled like any other login change: the book is reloaded and
        // the pages are rebuilt.
        handleLoginAndLogout();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickDetailSearch(MicroLibItemDetailOpenSearchEvent event) {
        // With no word and no component, an open search page is brought to the front, otherwise a
        // new one starts with the stored component.
        openSearch(null, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openGroupDetail(OpenMicroLibGroupDetailEvent event) {
        if (event.microLibGroup == null) return;
        String tag = TAG_GROUP_DETAIL + event.microLibGroup.groupId;
        if (getSupportFragmentManager().findFragmentByTag(tag) != null) return;
        // The tag uses the group id, so the same group opens only once.
        addChildPage(MicroLibGroupDetailFragment.newInstance(event.microLibGroup), tag);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showPoint(PointIncreaseEvent event) {
        showPointAlert(event.point);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showPoint(PointIncreaseCloseEvent event) {
        closePointAlert();
    }
}
