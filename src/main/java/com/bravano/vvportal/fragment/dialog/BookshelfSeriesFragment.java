/*
 * Dialog that shows the contents of one bookshelf series in a paged view. It talks to the rest of
 * the app only through local broadcasts. onCreate registers a receiver for a valid series id.
 * onCreateView builds the pager and sends a "bs_series_get_data" request. The reply,
 * "bs_series_return_data", carries a Series that fills the name, the pager and the empty hint.
 * Later item-update broadcasts re-send the request when they concern this series or one of its
 * books. The receiver is unregistered in onDestroy.
 */
package com.bravano.vvportal.fragment.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;
import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseDialogFragment;
import com.bravano.vvportal.activity.VVPTokenActivity;
import com.bravano.vvportal.dimension.DimensionTool;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.util.DialogTool;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.viewpager.adapter.AdapterBookshelfSeries;

public class BookshelfSeriesFragment extends VVPBaseDialogFragment {
    private static final String KEY_SERIES_ID = "KEY_SERIES_ID";
    private static final String KEY_AUTHORIZED = "KEY_AUTHORIZED";

    /**
     * Last Series received from the broadcast reply. It stays null until the first reply and is
     * used to match updated book ids.
     */
    private Series series;

    /**
     * Pay status forwarded unchanged in each data request.
     */
    private boolean authorized;
    /**
     * Series to display; -1 means no id was supplied and the dialog closes itself in onCreate.
     */
    private int seriesId;

    private TextView seriesName;

    private PageIndicatorView mIndicator;

    private AdapterBookshelfSeries adapter;

    private VVPTokenActivity mActivity;

    private View blankTips;

    private BookshelfSeriesReceiver mReceiver;

    public static BookshelfSeriesFragment getInstance(int seriesId, boolean authorized) {
        BookshelfSeriesFragment f = new BookshelfSeriesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_SERIES_ID, seriesId);
        bundle.putBoolean(KEY_AUTHORIZED, authorized);
        f.setArguments(bundle);

        return f;
    }

    @Override
    protected void onAttachContext(Context context) {
        mActivity = (VVPTokenActivity) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onDestroy() {
        BroadcastTool.unregisterLocalReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, R.style.dialog_fragment_theme_no_full_screen);
        Bundle bundle = getArguments();
        // Preset to the sentinel so a missing argument bundle leads to the dismiss branch below.
        seriesId = -1;
        authorized = false;

        if (bundle != null) {
            seriesId = bundle.getInt(KEY_SERIES_ID);
            authorized = bundle.getBoolean(KEY_AUTHORIZED);
        }

        if (seriesId == -1) {
            dismissAllowingStateLoss();
            mActivity.showToast(R.string.sts_13010);
        } else {
            // The receiver is registered only for a valid id, before onCreateView sends the first
            // request, so the reply cannot be missed.
            initReceiver();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        DialogTool.setDialogCancelStyle(this, true);
        View view = inflater.inflate(R.layout.dialog_bookshelf_series, container, false);
        getSetViews(view);
        getShelfSeriesData();
        // Consumes every touch on the root so taps do not fall through to the window behind the
        // dialog.
        view.setOnTouchListener((v, event) -> true);
        return view;
    }

    private void getSetViews(View view) {
        ViewPager vp = (ViewPager) view.findViewById(R.id.pager_series_dialog);
        blankTips = view.findViewById(R.id.bs_series_blank_tips);
        mIndicator = (PageIndicatorView) view.findViewById(R.id.series_dialog_pager_indicator);
        // The adapter starts with no data and is filled when the reply broadcast arrives.
        adapter = new AdapterBookshelfSeries(getChildFragmentManager(), null);
        vp.setAdapter(adapter);
        mIndicator.setViewPager(vp);

        seriesName = (TextView) view.findViewById(R.id.series_dialog_name);
    }

    private void getShelfSeriesData() {
        // Request broadcast: the series id and pay status are sent under fixed extra keys, and the
        // answer comes back asynchronously as "bs_series_return_data".
        Intent intent = new Intent("bs_series_get_data");
        intent.putExtra("KEY_BOOKSHELF_SERIES_ID", seriesId);
        intent.putExtra("KEY_BOOKSHELF_SERIES_PAY_STATUS", authorized);
        LocalBroadcastManager.getInstance(VVPApplication.instance).sendBroadcast(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        setDialogSize();
    }

    private void setDialogSize() {
        Resources resources = getResources();
        float width, height;
        Window window = getDialog().getWindow();

        // Tablets use fixed dimension resources. In landscape, if the screen height in pixels is
        // smaller than the resource height, the height is replaced by 1000 px.
        if (DimensionTool.isPad()) {
            height = resources.getDimension(R.dimen.series_dialog_height);
            width = resources.getDimension(R.dimen.series_dialog_width);

            if (DimensionTool.isLandscape()) {
                int h = DimensionTool.getDisplayMetrics().heightPixels;

                if (h < height) {
                    height = 1000;
                }
            }
        } else {
            // Phones get a bottom-anchored dialog at full screen width. Its height is the screen
            // height minus the bookshelf header and status bar, plus the name row and its margin.
            // For example 1920 - 150 - 60 + 100 + 20 = 1830 px.
            Rect frame = new Rect();
            mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            // The top of the visible display frame is used as the status bar height.
            int statusBarHeight = frame.top;
            float bsHeaderH = resources.getDimension(R.dimen.bs_head_height);
            float defaultHeight = resources.getDimension(R.dimen.bs_series_dialog_name_height);
            float nameMar = resources.getDimension(R.dimen.bs_series_dialog_name_margin);
            width = DimensionTool.getWidthPX();
            height = DimensionTool.getHeightPX() - bsHeaderH - statusBarHeight + defaultHeight + nameMar;
            window.setGravity(Gravity.BOTTOM);
        }

        window.setLayout((int) width, (int) height);
    }

    private void initReceiver() {
        mReceiver = new BookshelfSeriesReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("bs_series_return_data");
        filter.addAction("update_not_exist_item_success");
        filter.addAction("update_item_success");
        BroadcastTool.registerLocalReceiver(mReceiver, filter);
    }

    /**
     * Re-requests data when the updated item is this series itself, or a book whose id, as a
     * string, is in the current series' book list. Missing extras default to -1.
     */
    private void handleUpdateItem(Intent intent) {
        int type = intent.getIntExtra("ITEM_TYPE", -1);
        int id = intent.getIntExtra("ITEM_ID", -1);

        if (ItemTypeHelper.isSeries(type) && id == seriesId) {
            getShelfSeriesData();
        } else if (ItemTypeHelper.isBook(type) && series != null) {
            if (series.bookIdList.contains(String.valueOf(id))) {
                getShelfSeriesData();
            }
        }
    }

    class BookshelfSeriesReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action != null) {
                // Both update actions share one handler; the data reply replaces the stored
                // series.
                switch (action) {
                    case "update_item_success":
                    case "update_not_exist_item_success":
                        handleUpdateItem(intent);
                        break;
                    case "bs_series_return_data":
                        series = (Series) intent.getSerializableExtra("KEY_DATA_FRAG_DATA");

                        if (series != null) {
                            TextTool.setGoodsName(seriesName, series);
                            // The blank hint is shown only when the adapter reports the refreshed
                            // series as empty.
                            if (adapter.refreshDataAndIsEmpty(series)) blankTips.setVisibility(View.VISIBLE);
                            else blankTips.setVisibility(View.GONE);
                        } else {
                            // A reply without a Series shows an error toast and closes the dialog.
                            mActivity.showToast(R.string.sts_13037);
                            dismissAllowingStateLoss();
                        }
                        break;
                }
            }
        }
    }
}
