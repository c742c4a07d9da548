/*
 * Shows a titled, pull-to-refresh list of a series' web-link entries and loads that series from
 * the fragment arguments, the local databases or the network. onCreate reads the arguments.
 * onCreateView wires the views, then takes one of three paths: a baby series id from preferences
 * read locally, a passed series shown directly, or a remote fetch. Each loader stores its result
 * in the series field and posts refreshUI through mActivity, or reports failure through errToast.
 * compositeDisposable and the EventBus registration live from view creation until onDestroyView,
 * and a NewsPraiseEvent triggers a local reload.
 */
package com.bravano.vvportal.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.activity.VVPTokenActivity;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.customview.commontitlebar.TitleBarClickListenerAdapter;
import com.bravano.vvportal.database.dao.bookshelf.BookStoreAndSetDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.entity.SeriesDetail;
import com.bravano.vvportal.entity.WebUrlEntity;
import com.bravano.vvportal.event.NewsPraiseEvent;
import com.bravano.vvportal.exception.NullException;
import com.bravano.vvportal.interfaces.BannerNewsClickListener;
import com.bravano.vvportal.interfaces.FragReturnClickListener;
import com.bravano.vvportal.multimedia.video.TouchHelperView;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.ResponseWorker;
import com.bravano.vvportal.preference.FunctionPreference;
import com.bravano.vvportal.recyclerview.viewholder.BannerNewsItemHolder;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class WebUrlFragment extends VVPBaseFragment {

    /**
     * Argument bundle keys written by newInstance and read back in onCreate; they only need to
     * differ from each other.
     */
    private static final String KEY_CHANNEL = "1";
    private static final String KEY_SERIES = "2";
    private static final String KEY_BABY = "3";

    /**
     * Chooses the load path: true resolves the series from stored preferences, false uses the
     * series passed in the arguments.
     */
    private boolean isBaby;
    private Series series;
    private Channel channel;
    /**
     * first is the series id and second its identifier; getSeriesObjForBaby treats an id of -1 or
     * an empty identifier as no stored series.
     */
    private Pair<Integer, String> babySeries;

    private RecyclerView rv;
    private SuperTitleBar stb;
    private SmartRefreshLayout srl;
    private TouchHelperView mTouchLayer;
    /**
     * Set on attach and cleared on detach; every background callback checks it before posting work
     * to the UI thread.
     */
    private VVPTokenActivity mActivity;

    private WebUrlAdapter webUrlAdapter;
    private BannerNewsClickListener newsClickListener;

    private FragReturnClickListener fragReturnClickListener;
    /**
     * Holds the local and remote load subscriptions, so onDestroyView can drop them together.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * The channel and series are stored as serializable arguments rather than fields, so they are
     * restored when the system recreates the fragment.
     */
    public static WebUrlFragment newInstance(Channel c, Series s, boolean isBaby) {
        WebUrlFragment fragment = new WebUrlFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_CHANNEL, c);
        args.putSerializable(KEY_SERIES, s);
        args.putBoolean(KEY_BABY, isBaby);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * These listeners are read in setListeners during onCreateView, so call this before the view
     * is created.
     */
    public void setFragClickListeners(FragReturnClickListener fragReturnClickListener, BannerNewsClickListener newsClickListener) {
        this.fragReturnClickListener = fragReturnClickListener;
        this.newsClickListener = newsClickListener;
    }

    @Override
    protected void onAttachContext(Context context) {
        // Assumes the host activity is a VVPTokenActivity; any other host fails the cast here.
        mActivity = ((VVPTokenActivity) getActivity());
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (null != bundle) {
            channel = (Channel) bundle.getSerializable(KEY_CHANNEL);
            series = (Series) bundle.getSerializable(KEY_SERIES);
            isBaby = bundle.getBoolean(KEY_BABY);
        }

        compositeDisposable = new CompositeDisposable();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        // clear() disposes pending loads but keeps the container usable, so a recreated view can
        // add new subscriptions.
        compositeDisposable.clear();
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web_url, container, false);
        getViews(rootView);

        setListeners();

        // Pink title styling applies to the whole baby app build, independent of this fragment's
        // isBaby flag.
        if (VVPApplication.instance.appInfo.isBabyApp()) {
            stb.setBabyStylePink();
        }

        if (isBaby) {
            getSeriesObjForBaby();
        } else {
            // A passed series is shown directly only when it already has at least one web url
            // entry. A null series or an empty list goes through getRemoteSeries on the
            // application's apiService instead.
            if (null == series || null == series.webUrlEntities || series.webUrlEntities.isEmpty()) {
                VVPApplication.instance.apiService.execute(this::getRemoteSeries);
            } else {
                refreshUI();
            }
        }

        // Registered last, after the views and adapter exist, so an early NewsPraiseEvent cannot
        // reach a half-built fragment.
        EventBus.getDefault().register(this);
        // Consume touches so they do not reach views underneath
        rootView.setOnTouchListener((v, event) -> true);
        return rootView;
    }

    private void getSeriesObjForBaby() {
        babySeries = FunctionPreference.getBabyAbilitySeriesData();
        // An id of -1 or an empty identifier means nothing is stored, and the user only gets the
        // network error toast.
        if (babySeries.first == -1 || TextUtils.isEmpty(babySeries.second)) {
            errToast();
        } else {
            getLocalSeries(babySeries.first);
        }
    }

    /**
     * Reads the series by id on the io scheduler and falls back to getRemoteSeries when it is
     * missing or has no entries. Both databases are opened before the try block, so the finally
     * block closes each of them even when the DAO throws.
     */
    private void getLocalSeries(int id) {
        compositeDisposable.add(

                Single.create((SingleOnSubscribe<Series>) emitter -> {
                    BookshelfDBMP bookshelfDbmp = BookshelfDBM.getInstance().openDatabase();
                    ViewerDBMP viewerDbmp = ViewerDBM.getInstance().openDatabase();
                    try {
                        Series s = BookStoreAndSetDAO.getInstance().getSeriesById(
                                bookshelfDbmp,
                                viewerDbmp,
                                id,
                                false,
                                false,
                                null,
                                false,
                                0);
                        emitter.onSuccess(s);
                    } catch (NullException e) {
                        // The error reaches the subscriber as a null series, so a failed local
                        // read also falls through to the remote fetch.
                        emitter.onError(new IllegalStateException());
                        e.printStackTrace();
                    } finally {
                        BookshelfDBM.getInstance().closeDatabase();
                        ViewerDBM.getInstance().closeDatabase();
                    }
                }).subscribeOn(Schedulers.io()).subscribe((series, throwable) -> {
                    if (null == series || null == series.webUrlEntities || series.webUrlEntities.isEmpty()) {
                        getRemoteSeries();
                    } else {
                        // The lambda parameter shadows the field, so this. is required to store
                        // the result.
                        this.series = series;

                        if (mActivity != null) {
                            mActivity.runOnUiThread(this::refreshUI);
                        }
                    }
                })
        );
    }

    private void getRemoteSeries() {
        if (RequestWorker.networkIsAvailable()) {
            try {
                // Baby mode uses the stored preference pair. Otherwise the passed series supplies
                // the id and identifier, and with no series the request becomes getBabySeries(0,
                // "").
                int id = isBaby ? babySeries.first : null == series ? 0 : series.id;
                String identifier = isBaby ? babySeries.second : null == series ? "" : series.identifier;

                compositeDisposable.add(RequestWorker.
                        getBabySeries(id, identifier).
                        subscribe((pair, throwable) -> {
                            if (pair != null) {
                                BookshelfDBMP bookshelfDbmp = BookshelfDBM.getInstance().openDatabase();
                                ViewerDBMP viewerDbmp = ViewerDBM.getInstance().openDatabase();

                                try {
                                    SeriesDetail s = ResponseWorker.parseSeriesInfo(bookshelfDbmp,
                                            viewerDbmp,
                                            pair.first,
                                            false);

                                    // Only a serverStatus of 1 is accepted. The series is saved to
                                    // the bookshelf database before it is shown, so a later
                                    // getLocalSeries can find it.
                                    if (s.serverStatus == 1) {
                                        BookStoreAndSetDAO.getInstance().insertOrUpdateSeries(bookshelfDbmp, s.series, true);
                                        series = s.series;

                                        if (mActivity != null) {
                                            mActivity.runOnUiThread(this::refreshUI);
                                        }
                                    } else {
                                        errToast();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    errToast();
                                } finally {
                                    BookshelfDBM.getInstance().closeDatabase();
                                    ViewerDBM.getInstance().closeDatabase();
                                }
                            } else {
                                errToast();
                            }
                        }));
            } catch (Exception e) {
                e.printStackTrace();
                errToast();
            }
        } else {
            errToast();
        }
    }

    /**
     * Stops the refresh spinner as well as showing the toast, so a failed pull-to-refresh does not
     * spin forever; it does nothing once the fragment is detached.
     */
    private void errToast() {
        if (null != mActivity) {
            mActivity.runOnUiThread(() -> {
                srl.finishRefresh();
                mActivity.errToastNetwork();
            });
        }
    }

    private void setListeners() {
        // The adapter starts empty and is filled by refreshUI. mActivity is set in
        // onAttachContext, which runs before the view is created.
        webUrlAdapter = new WebUrlAdapter(mActivity, null, newsClickListener);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(mActivity));
        rv.setAdapter(webUrlAdapter);

        srl.setEnableLoadMore(false);
        // Pull-to-refresh always goes to the network, never the local databases. Load-more is
        // disabled because the list is replaced as a whole.
        srl.setOnRefreshListener(refreshLayout -> VVPApplication.instance.apiService.execute(this::getRemoteSeries));

        stb.setTitleClickListener(new TitleBarClickListenerAdapter() {
            @Override
            public void titleReturnClick() {
                fragReturnClickListener.fragmentReturnClick();
            }
        });

        mTouchLayer.setCallback(new TouchHelperView.Callback() {
            @Override
            public void onNestedScrollDown() {
                // Scroll gestures caught by the touch layer toggle media controls only when the
                // host is a BookStoreActivity; other hosts ignore them.
                if (mActivity instanceof BookStoreActivity) {
                    ((BookStoreActivity) mActivity).showMyMediaCtl();
                }
            }

            @Override
            public void onNestedScrollUp() {
                if (mActivity instanceof BookStoreActivity) {
                    ((BookStoreActivity) mActivity).hideMyMediaCtl();
                }
            }
        });
    }

    private void getViews(View rootView) {
        stb = rootView.findViewById(R.id.stb_web_url);
        rv = rootView.findViewById(R.id.rv_web_url);
        srl = rootView.findViewById(R.id.srl_web_url);
        mTouchLayer = rootView.findViewById(R.id.touch_layer_web_url);
    }

    /**
     * Must run on the UI thread. The spinner is always stopped, and the title updates even when
     * the entry list is empty. The rows are replaced only for a non-empty list, so an empty result
     * leaves the previous rows visible.
     */
    private void refreshUI() {
        srl.finishRefresh();
        if (null != series) {
            stb.setTitle(series.name);
            if (!series.webUrlEntities.isEmpty()) {
                webUrlAdapter.refreshData(series.webUrlEntities);
            }
        }
    }

    /**
     * Kept as an inner class so binding can read the fragment's current channel field.
     */
    class WebUrlAdapter extends RecyclerView.Adapter<BannerNewsItemHolder> {

        private ArrayList<WebUrlEntity> list;
        private final LayoutInflater inflater;
        private BannerNewsClickListener newsClickListener;

        public WebUrlAdapter(Context context, ArrayList<WebUrlEntity> list, BannerNewsClickListener newsClickListener) {
            // A null list becomes a fresh empty list, so getItemCount and refreshData never see
            // null.
            if (null == list) {
                this.list = new ArrayList<>();
            } else {
                this.list = list;
            }

            inflater = LayoutInflater.from(context);
            this.newsClickListener = newsClickListener;
        }

        @NonNull
        @Override
        public BannerNewsItemHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
            View itemView = inflater.inflate(R.layout.holder_news_v2_text, parent, false);
            return new BannerNewsItemHolder(itemView, newsClickListener);
        }

        @Override
        public void onBindViewHolder(@NonNull final BannerNewsItemHolder holder, final int position) {
            WebUrlEntity n = list.get(position);
            // Every row is bound with the fragment's channel and its own position, alongside the
            // entry.
            holder.bindModel(channel, n, position);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Copies the entries into the adapter's own list instead of keeping the caller's list,
         * then redraws everything. Passing null empties the list.
         */
        public void refreshData(List<WebUrlEntity> nList) {
            list.clear();
            if (null != nList) {
                list.addAll(nList);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Delivered on the main thread; it reloads the series named by the event through the same
     * local-then-remote path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewsPraise(NewsPraiseEvent event) {
        getLocalSeries(event.seriesId);
    }
}
