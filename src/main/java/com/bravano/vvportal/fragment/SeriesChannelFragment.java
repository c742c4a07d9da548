/*
 * Shows one series channel page of the bookstore on top of PageDataBaseFragment's shared page
 * loading. The arguments carry page, source page, target app and company ids. Only when the page
 * id and target app id are both present does onCreate pass them to the base class and onCreateView
 * run the base setup in a fixed order, ending with a local load and a server load. The channel
 * name for the title bar is read from the bookshelf database on an IO thread and applied on the
 * main thread. Title bar and adapter events are forwarded to listeners the host supplies through
 * setFragClickListeners.
 */
package com.bravano.vvportal.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dao.bookshelf.SeriesChannelNameDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.fragment.base.PageDataBaseFragment;
import com.bravano.vvportal.interfaces.BannerNewsClickListener;
import com.bravano.vvportal.interfaces.BannerSliderItemClickListener;
import com.bravano.vvportal.interfaces.CategoryClickListener;
import com.bravano.vvportal.interfaces.ChannelClickListener;
import com.bravano.vvportal.interfaces.ChannelPageChangeListener;
import com.bravano.vvportal.interfaces.FragReturnClickListener;
import com.bravano.vvportal.interfaces.StoreOpenMoreListener;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.multimedia.video.TouchHelperView;
import com.bravano.vvportal.recyclerview.adapter.BookStorePageAdapter;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class SeriesChannelFragment extends PageDataBaseFragment implements ChannelPageChangeListener {
    private static final String KEY_TAG = "tag";
    private static final String KEY_PAGE_ID = "page_id";
    private static final String KEY_TARGET_APP_ID = "target_app_id";
    private static final String KEY_COMPANY_ID = "KEY_COMPANY_ID";
    private static final String KEY_SRC_PAGE_ID = "src_page_id";

    //target app id
    private int targetAppId;
    /**
     * All ids default to -1 when missing from the arguments.
     */
    private int pageId;
    private int companyId;
    private int srcPageId;

    /**
     * These are only stored here; they reach the page through getRecAdapter and the title bar
     * overrides, so they must be set before the adapter is built and before any click, or those
     * calls hit null.
     */
    private SeriesChannelListener seriesChannelListener;

    private BannerNewsClickListener newsClickListener;
    private CategoryClickListener categoryClickListener;
    private ChannelClickListener channelClickListener;
    private FragReturnClickListener fragReturnClickListener;
    private StoreOpenMoreListener storeOpenMoreListener;
    private BannerSliderItemClickListener bannerSliderItemClickListener;

    /**
     * Created anew in each onCreateView and holds the subscription of the title name lookup.
     */
    private CompositeDisposable disposable;


    public interface SeriesChannelListener {
        void onSeriesChannelSearchClick(int companyId);
    }


    public static SeriesChannelFragment newInstance(long tag, int targetAppId, int pageId, int srcPageId, int companyId) {
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_TAG, tag);
        bundle.putInt(KEY_TARGET_APP_ID, targetAppId);
        bundle.putInt(KEY_PAGE_ID, pageId);
        bundle.putInt(KEY_SRC_PAGE_ID, srcPageId);
        bundle.putInt(KEY_COMPANY_ID, companyId);
        SeriesChannelFragment fragment = new SeriesChannelFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setFragClickListeners(FragReturnClickListener fragReturnClickListener, ChannelClickListener channelClickListener,
                                      StoreOpenMoreListener storeOpenMoreListener, BannerSliderItemClickListener bannerSliderItemClickListener,
                                      SeriesChannelListener seriesChannelListener, BannerNewsClickListener newsClickListener,
                                      CategoryClickListener categoryClickListener) {
        this.categoryClickListener = categoryClickListener;
        this.newsClickListener = newsClickListener;
        this.seriesChannelListener = seriesChannelListener;
        this.fragReturnClickListener = fragReturnClickListener;
        this.channelClickListener = channelClickListener;
        this.storeOpenMoreListener = storeOpenMoreListener;
        this.bannerSliderItemClickListener = bannerSliderItemClickListener;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // For example, arguments without "page_id" give pageId -1, so dataIsValid fails,
            // setCommonData is skipped and onCreateView only paints the background.
            pageId = bundle.getInt(KEY_PAGE_ID, -1);
            companyId = bundle.getInt(KEY_COMPANY_ID, -1);
            srcPageId = bundle.getInt(KEY_SRC_PAGE_ID, -1);
            targetAppId = bundle.getInt(KEY_TARGET_APP_ID, -1);
        }

        if (dataIsValid()) {
            setCommonData(pageId, -2, targetAppId, srcPageId, companyId);
        }
    }

    private boolean dataIsValid() {
        // companyId and srcPageId are not checked, so -1 in either still counts as valid.
        return pageId != -1 && targetAppId != -1;
    }

    @Override
    protected void onGetDataFromDataFragment() {
        // When the base class reports data from the data fragment, the title name is looked up
        // again.
        getSeriesChannelPageName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_series_channel, container, false);
        // Created before the validity check, so the container exists whether or not setup runs.
        disposable = new CompositeDisposable();
        if (dataIsValid()) {

            // Setup order: restore page data, look up the refresh layout, list and title bar by
            // id, set views and listeners, customise the title, load local data with (true, false,
            // false), then load from the server with true.
            restorePageData();

            getCommonViews(rootView, R.id.srl_series_channel, R.id.rv_series_channel, R.id.stb_series_channel);

            setViews();

            setListeners(rootView);

            customViewStuff(savedInstanceState);

            getDataFromFragment(true, false, false);

            getRemoteData(true);

            TouchHelperView touchHelperView = rootView.findViewById(R.id.touch_layer_series_channel);
            // Scrolling down shows the media controls and scrolling up hides them, through the
            // activity held by the base class.
            touchHelperView.setCallback(new TouchHelperView.Callback() {
                @Override
                public void onNestedScrollDown() {
                    mActivity.showMyMediaCtl();
                }

                @Override
                public void onNestedScrollUp() {
                    mActivity.hideMyMediaCtl();
                }
            });
        }

        // Applied even for invalid arguments, which then show an empty themed page.
        rootView.setBackgroundColor(VVPApplication.instance.appTheme.bgColor);

        return rootView;
    }

    private void getRemoteData(boolean getRemote) {
        getDataFromServer(getRemote, targetAppId);
    }

    @Override
    protected void seriesChannelOnRefresh() {
        // Pull-to-refresh passes false where the first load passes true.
        getRemoteData(false);
    }

    @Override
    protected void customViewStuff(Bundle savedInstanceState) {
        getSeriesChannelPageName();

        // The baby app variant gets its own title bar style on top of the title lookup.
        if (VVPApplication.instance.appInfo.isBabyApp()) {
            stb.setBabyStyle();
        }
    }


    private void getSeriesChannelPageName() {
        disposable.add(getSeriesChannelPageName(pageId, targetAppId, channelName -> stb.setTitle(channelName)));
    }

    /**
     * Opens the bookshelf database, looks up the name for the page and target app pair, and emits
     * it; the finally block closes the database even when the lookup throws. A thrown lookup error
     * is only logged and nothing is emitted, so onSuccess never runs. A null name is rejected by
     * RxJava 2's emitter and goes to LogTool::error, leaving the title unchanged. The work runs on
     * the IO scheduler and onSuccess on the main thread, and the caller keeps the Disposable to
     * cancel it.
     */
    public static Disposable getSeriesChannelPageName(int pageId, int targetAppId, Consumer<String> onSuccess) {
        return Single
                .<String>create(emitter -> {
                    BookshelfDBMP dbmp = BookshelfDBM.getInstance().openDatabase();
                    try {
                        String channelName = SeriesChannelNameDAO.findSeriesChannelName(dbmp, pageId, targetAppId);
                        emitter.onSuccess(channelName);
                    } catch (Exception e) {
                        LogTool.error(e);
                    } finally {
                        BookshelfDBM.getInstance().closeDatabase();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, LogTool::error);
    }

    @Override
    protected void onGetAppInfoSuccess() {

    }

    @Override
    protected BookStorePageAdapter getRecAdapter(int status) {
        // Passes this fragment as the ChannelPageChangeListener, and the listeners from
        // setFragClickListeners are captured at construction.
        return new BookStorePageAdapter(status, mActivity, pagePositionArray, this,
                channelClickListener, storeOpenMoreListener, newsClickListener, categoryClickListener, bannerSliderItemClickListener);
    }

    @Override
    protected void titleBarReturnClick() {
        // The return button is handled entirely by the host's listener.
        fragReturnClickListener.fragmentReturnClick();
    }

    /**
     * The message button and the second channel button do nothing in this fragment.
     */
    @Override
    protected void titleBarMsgClick() {

    }

    @Override
    protected void titleBarSecondChannelClick() {

    }

    @Override
    protected void titleBarSearchClick(String searchHint) {
        // Passes the fragment's company id, which may be -1 when it was missing from the
        // arguments.
        seriesChannelListener.onSeriesChannelSearchClick(companyId);
    }
}
