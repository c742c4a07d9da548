/*
 * Shows one item: a title bar, a favourite button and the item's extended contents rendered as
 * HTML in a ScrollWebView. If the item passed in already has a contentList, it is rendered
 * directly; otherwise getDetailFromServer fetches it, and onItemDetalData takes the matching
 * MicroLibItemDetailEvent on the main thread, replaces the item and renders it. On first creation
 * the item is written to the viewing history on a background executor. Favourite taps go through
 * MicroLibFavDAO, and the button redraws from MicroLibFavEvent. A script at the end of the page
 * reports its width through the "microlib" JavaScript interface so that wide content can be scaled
 * down.
 */
package com.bravano.vvportal.microlib.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.microlib.bean.MicroLibItem;
import com.bravano.vvportal.microlib.bean.MicroLibItemContent;
import com.bravano.vvportal.microlib.database.dao.ItemHistoryDAO;
import com.bravano.vvportal.microlib.database.dao.MicroLibFavDAO;
import com.bravano.vvportal.microlib.event.MicroLibFavEvent;
import com.bravano.vvportal.microlib.event.MicroLibItemDetailEvent;
import com.bravano.vvportal.microlib.event.MicroLibItemDetailOpenSearchEvent;
import com.bravano.vvportal.microlib.event.RefreshItemHistoryEvent;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.ResponseWorker;
import com.bravano.vvportal.network.VVPRequestCallback;
import com.bravano.vvportal.util.UITool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Map;

/**
 * 条目详情：取得条目的扩展内容显示在网页中，可收藏；打开时记入浏览历史
 */
public class MicroLibItemDetailFragment extends VVPBaseFragment {

    private static final String KEY_ITEM = "KEY_ITEM";
    private static final String KEY_IS_SEARCH = "KEY_IS_SEARCH";

    private MicroLibActivity mActivity;
    private String volleyTag;
    /**
     * Replaced by the server's version once the detail arrives, so the favourite state and
     * contents come from that reply.
     */
    private MicroLibItem item;
    /**
     * True when opened from search results, which hides the title bar's search button.
     */
    private boolean isSearch;
    /**
     * Set while a detail request is pending; onItemDetalData ignores events when it is false.
     */
    private boolean loading;

    private TextView btnFav;
    private View tvEmpty;
    private ScrollWebView webView;

    public static MicroLibItemDetailFragment newInstance(MicroLibItem item, boolean isSearch) {
        MicroLibItemDetailFragment fragment = new MicroLibItemDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_ITEM, item);
        args.putBoolean(KEY_IS_SEARCH, isSearch);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        mActivity = (MicroLibActivity) getActivity();
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The timestamp suffix keeps each instance's tag distinct for cancelReqQueue.
        volleyTag = getClass().getSimpleName() + System.currentTimeMillis();
        if (getArguments() != null) {
            item = (MicroLibItem) getArguments().getSerializable(KEY_ITEM);
            isSearch = getArguments().getBoolean(KEY_IS_SEARCH);
        }
        // A null savedInstanceState limits the history entry to the first creation, so restoring
        // after recreation does not add it again.
        if (savedInstanceState == null && item != null) addHistory();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_micro_lib_item_detail, container, false);
        View title = v.findViewById(R.id.ll_micro_lib_title);
        // A theme colour of 0 keeps the layout's own title background.
        if (mActivity.getThemeColor() != 0) title.setBackgroundColor(mActivity.getThemeColor());
        TextView tvTitle = v.findViewById(R.id.tv_micro_lib_title);
        tvTitle.setText(item == null ? "" : item.name);
        v.findViewById(R.id.btn_micro_lib_title_return).setOnClickListener(view -> {
            if (!UITool.quickClick()) mActivity.onBackPressed();
        });
        TextView btnSearch = v.findViewById(R.id.btn_micro_lib_title_right);
        btnSearch.setText(R.string.microlib_search);
        // 从检索结果打开时返回即回到检索
        btnSearch.setVisibility(isSearch ? View.GONE : View.VISIBLE);
        btnSearch.setOnClickListener(view -> {
            // Only posts an event; the search screen is opened by whichever subscriber handles it.
            if (!UITool.quickClick()) EventBus.getDefault().post(new MicroLibItemDetailOpenSearchEvent());
        });

        TextView tvName = v.findViewById(R.id.tv_micro_lib_item_detail_name);
        tvName.setText(item == null ? "" : item.name);
        btnFav = v.findViewById(R.id.btn_micro_lib_item_detail_fav);
        btnFav.setOnClickListener(view -> {
            // quickClick filters rapid repeat taps so a double tap does not toggle the favourite
            // twice.
            if (!UITool.quickClick()) switchFav();
        });
        tvEmpty = v.findViewById(R.id.tv_micro_lib_item_detail_empty);
        webView = v.findViewById(R.id.wv_micro_lib_item_detail);
        // JavaScript must be on for the width-reporting script that showContent appends to the
        // page.
        webView.getSettings().setJavaScriptEnabled(true);
        // A wide viewport with overview mode lays the page out at its full width and fits it to
        // the view.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // The name "microlib" must match window.microlib in the page script and the name removed
        // in onDestroyView.
        webView.addJavascriptInterface(new ContentWidthInterface(), "microlib");

        // Shows the favourite state of the item as passed in, before any server reply.
        setFavState();
        EventBus.getDefault().register(this);
        // A non-null contentList, even an empty one, is rendered without a fetch; an empty one
        // shows the empty hint.
        if (item != null && item.contentList != null) {
            showContent();
        } else {
            getDetailFromServer();
        }
        // Consuming every touch on the root keeps taps from reaching views behind this fragment.
        v.setOnTouchListener((view, event) -> true);
        return v;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        VVPApplication.instance.cancelReqQueue(volleyTag);
        // The interface is removed and the WebView destroyed together with the view.
        webView.removeJavascriptInterface("microlib");
        webView.destroy();
        super.onDestroyView();
    }

    private void addHistory() {
        // Without a logged-in member, no history is written.
        if (VVPApplication.instance.member == null) return;
        // The values are copied into finals so the background task uses those of this moment.
        final MicroLibItem it = item;
        final int bookId = mActivity.getBookId();
        final String bookIdf = mActivity.getBookIdentifier();
        final int memberId = VVPApplication.instance.member.id;
        VVPApplication.instance.executorService.execute(() -> {
            // The database write runs on the executor, off the main thread, and is followed by a
            // refresh event for history lists.
            ItemHistoryDAO.getInstance().add(it, bookId, bookIdf, memberId);
            EventBus.getDefault().post(new RefreshItemHistoryEvent());
        });
    }

    private void getDetailFromServer() {
        if (item == null) return;
        if (!RequestWorker.networkIsAvailable()) {
            mActivity.errToastNetwork();
            // The empty hint appears at once, and loading stays false because nothing was sent.
            tvEmpty.setVisibility(View.VISIBLE);
            return;
        }
        final MicroLibItem it = item;
        final int bookId = mActivity.getBookId();
        final String bookIdf = mActivity.getBookIdentifier();
        // Uses -1 when no member is logged in.
        final int memberId = VVPApplication.instance.member == null ? -1 : VVPApplication.instance.member.id;
        loading = true;
        try {
            // The item's identify and id select it on the server; the reply comes back through
            // onItemDetalData.
            RequestWorker.getMicroLibItem(volleyTag, bookId, it.identify, it.id, new VVPRequestCallback() {
                @Override
                public void onResponse(String response, Map<String, String> params) {
                    // 收藏状态按 libraryId、条目、用户在本图书馆的库中查询
                    ResponseWorker.parseMicroLibItemContent(response, it, memberId, bookId, bookIdf);
                }

                @Override
                public void onError(Throwable throwable) {
                    // Clears loading; a failure event that arrives later is then ignored.
                    LogTool.error(throwable);
                    loading = false;
                    if (mActivity != null) mActivity.errToastNetwork();
                }
            });
        } catch (Exception e) {
            LogTool.error(e);
            // A synchronous throw means no reply will come, so loading is cleared here.
            loading = false;
        }
    }

    private void showContent() {
        // The meta charset pairs with the "utf-8" encoding passed to loadDataWithBaseURL.
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
        if (item.contentList != null) {
            for (MicroLibItemContent content : item.contentList) {
                if (!TextUtils.isEmpty(content.extendName)) {
                    // Section names are HTML-escaped; for example, "a<b" becomes "a&lt;b".
                    sb.append("<h4>").append(TextUtils.htmlEncode(content.extendName)).append("</h4>");
                }
                // TEXT contents are escaped and wrapped in a paragraph, while every other type is
                // inserted as raw HTML; a null TEXT body gives an empty paragraph.
                if (content.extendType == MicroLibItemContent.ExtendFiled.TEXT) {
                    sb.append("<p>").append(TextUtils.htmlEncode(content.contentHtml == null ? "" : content.contentHtml)).append("</p>");
                } else if (content.contentHtml != null) {
                    sb.append(content.contentHtml);
                }
            }
        }
        // After the body renders, the script passes document.body.scrollWidth as a string to
        // getContentWidth.
        sb.append("<script>window.microlib.getContentWidth(String(document.body.scrollWidth));</script></body></html>");
        // The empty hint is shown for a null or empty contentList, while the page is still loaded.
        tvEmpty.setVisibility(item.contentList == null || item.contentList.isEmpty() ? View.VISIBLE : View.GONE);
        webView.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);
    }

    private void setFavState() {
        // Only Fav.ENABLE counts as a favourite; a null item shows the add state.
        boolean fav = item != null && item.fav == MicroLibItem.Fav.ENABLE;
        btnFav.setSelected(fav);
        btnFav.setText(fav ? R.string.microlib_fav_cancel : R.string.microlib_fav_add);
    }

    private void switchFav() {
        // Favourites are stored per member, so nothing happens without a logged-in member.
        if (item == null || VVPApplication.instance.member == null) return;
        int memberId = VVPApplication.instance.member.id;
        // Chooses delete or insert from the current item.fav; this method changes neither item.fav
        // nor the button, which onItemFavEvent updates.
        if (item.fav == MicroLibItem.Fav.ENABLE) {
            MicroLibFavDAO.getInstance().delItemFav(item, mActivity.getBookId(), mActivity.getBookIdentifier(), memberId);
        } else {
            MicroLibFavDAO.getInstance().insertItemFav(item, mActivity.getBookId(), mActivity.getBookIdentifier(), memberId);
        }
    }

    /**
     * 内容比页面宽时缩小显示
     */
    private class ContentWidthInterface implements MicroLibWebInterface {
        @JavascriptInterface
        @Override
        public void getContentWidth(String width) {
            // JavaScript interface calls do not run on the UI thread, so the WebView is read
            // through post.
            if (webView == null) return;
            webView.post(() -> {
                try {
                    float density = getResources().getDisplayMetrics().density;
                    // The pixel width is divided by density to match CSS pixels; for example, 1080
                    // px at density 3 gives 360.
                    int viewWidth = (int) (webView.getWidth() / density);
                    int contentWidth = Integer.parseInt(width);
                    // Scales only when the content is wider than a laid-out view; for example,
                    // content 720 in a 360 view gives 360*100/720 = 50 percent.
                    if (contentWidth > viewWidth && viewWidth > 0) {
                        webView.setInitialScale(viewWidth * 100 / contentWidth);
                    }
                } catch (Exception e) {
                    // A width string that is not a number is logged, and the scale is left
                    // unchanged.
                    LogTool.error(e);
                }
            });
        }
    }

    /**
     * EventBus ******************************************************************************************************************************
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemFavEvent(MicroLibFavEvent event) {
        // Only events matching both the item id and the library id apply to this item.
        if (item == null || event.id != item.id || event.libId != item.libraryId) return;
        // The stored state is updated first, so setFavState and the next switchFav both see the
        // new value.
        item.fav = event.fav ? MicroLibItem.Fav.ENABLE : MicroLibItem.Fav.DISABLE;
        setFavState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemDetalData(MicroLibItemDetailEvent event) {
        // Events are ignored unless a request from this fragment is pending.
        if (item == null || !loading) return;
        // Any failed event ends the pending request and shows the empty hint.
        if (!event.success) {
            loading = false;
            mActivity.errToastSystem();
            tvEmpty.setVisibility(View.VISIBLE);
            return;
        }
        // A successful event for a different item leaves loading set, and this fragment keeps
        // waiting for its own.
        if (event.microLibItem == null || event.microLibItem.id != item.id) return;
        loading = false;
        // The whole item is replaced with the server's, which carries the contents and favourite
        // state that showContent and setFavState read.
        item = event.microLibItem;
        setFavState();
        showContent();
    }
}
