/*
 * Lists the fonts in the shared mEpubState.fontData and lets the user download, pause and pick
 * one; the list is fetched and cached only when the state holds a single entry. A tap goes from
 * FontHolder to onFontClick, which either switches the font or posts FontDownloadStartEvent; a URL
 * in that event means start and an empty one means pause, and two subscribers each handle one
 * case. Running downloads are kept in mDownloads by font type, progress and results arrive as
 * events that update each FontBean, and every change is shown by redrawing the whole adapter.
 */
package com.bravano.vvportal.epubx.toolbar;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.epubx.activity.variables.ViewerEPubState;
import com.bravano.vvportal.epubx.download.DownloadFontFile;
import com.bravano.vvportal.epubx.event.FontDownloadEvent;
import com.bravano.vvportal.epubx.event.FontDownloadStartEvent;
import com.bravano.vvportal.epubx.event.SwitchFontEvent;
import com.bravano.vvportal.epubx.event.UpdateDownloadProgressEvent;
import com.bravano.vvportal.helper.FontHelper;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.ResponseWorker;
import com.bravano.vvportal.preference.EpubPreference;
import com.bravano.vvportal.util.StringUtil;
import com.bravano.vvportal.worker.uiworker.ViewerWorker;
import com.bumptech.glide.Glide;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 字体选择页：列出可用字体，下载、暂停下载、切换字体
 */
public class FontPageFragment extends VVPBaseFragment implements View.OnClickListener {

    // 字体信息在字体表中的id
    private static final int FONT_INFO_ID = 2;

    /**
     * Compared with both FontBean.downloadStatus and FontDownloadEvent.downloadStatus, so these
     * values must match the ones the download code reports.
     */
    private static final int STATUS_DOWNLOADING = 1;
    private static final int STATUS_NOT_DOWNLOADED = 2;
    private static final int STATUS_DOWNLOADED = 3;

    private ViewerEPubState mEpubState;
    /**
     * Built in onCreateView and used by the event handlers, which run only while registered, that
     * is while the view exists.
     */
    private FontAdapter mAdapter;

    // 正在下载的字体，key 为字体类型
    private final SparseArray<Disposable> mDownloads = new SparseArray<>();
    /**
     * Holds the font-list request; cleared in onDestroyView so its callback cannot reach the
     * adapter after the view is gone.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public static FontPageFragment newInstance(ViewerEPubState epubState) {
        FontPageFragment fragment = new FontPageFragment();
        Bundle args = new Bundle();
        args.putSerializable("epubState", epubState);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEpubState = (ViewerEPubState) getArguments().getSerializable("epubState");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viewer_fragment_epubx_font, container, false);
        view.findViewById(R.id.btn_epubx_font_return).setOnClickListener(this);

        RecyclerView rv = view.findViewById(R.id.rv_epubx_font);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new FontAdapter();
        rv.setAdapter(mAdapter);

        // 只有系统字体时向服务器取字体列表
        if (mEpubState.fontData.size() <= 1) {
            requestFontInfo();
        }

        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        // fontData outlives the view inside the shared state, so each cancelled download is also
        // reset to not downloaded; otherwise the list would show a stale percentage next time.
        // Keys and values are read before clear empties the array.
        for (int i = 0; i < mDownloads.size(); i++) {
            mDownloads.valueAt(i).dispose();
            FontBean bean = findFont(mDownloads.keyAt(i));
            if (bean != null) {
                bean.downloadStatus = STATUS_NOT_DOWNLOADED;
            }
        }
        mDownloads.clear();
        mCompositeDisposable.clear();
        super.onDestroyView();
    }

    private void requestFontInfo() {
        try {
            // The try covers exceptions thrown while building the request; errors from the request
            // itself go to LogTool::error. Parsing the reply runs on the io thread, and the result
            // is handled on the main thread.
            mCompositeDisposable.add(RequestWorker.getEpubFontInfo()
                    .map(pair -> ResponseWorker.parseEpubFontInfo(pair.first, pair.second))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        // The list is cached and redrawn only for a non-empty reply that parses
                        // without error.
                        if (!TextUtils.isEmpty(result) && parseFontInfo(result)) {
                            ViewerWorker.getInstance().insertFontInfo(FONT_INFO_ID, result);
                            mAdapter.notifyDataSetChanged();
                        }
                    }, LogTool::error));
        } catch (Exception e) {
            LogTool.error(e);
        }
    }

    // 与阅读器打开时读取字体表的方式相同
    private boolean parseFontInfo(String fontInfo) {
        try {
            // Any missing key or bad number throws, is logged and returns false; fonts added
            // before the failing entry stay in fontData, and the domain is already stored.
            JSONObject fontInfoJson = new JSONObject(fontInfo);
            String domain = fontInfoJson.getString("domain") + "/";
            JSONArray fontJsonArray = fontInfoJson.getJSONArray("font");

            mEpubState.fontDataDomain = domain;
            for (int i = 0; i < fontJsonArray.length(); i++) {
                JSONObject fontJSON = fontJsonArray.getJSONObject(i);
                // Paths are the domain, a slash and the entry's relative path, e.g. domain D and
                // font_path a/b.ttf give D/a/b.ttf.
                String fontIcon = domain + fontJSON.getString("icon_path");
                String fontPath = domain + fontJSON.getString("font_path");
                float fontSize = Float.parseFloat(fontJSON.getString("font_size"));
                int fontType = fontJSON.getInt("font_type");
                // A font counts as in use when the saved family, such as b.ttf, ends its full
                // path.
                boolean inUse = !TextUtils.isEmpty(mEpubState.fontFamily) && fontPath.endsWith(mEpubState.fontFamily);
                // Types already present are skipped, so parsing again adds no duplicates and keeps
                // each existing entry's status.
                if (findFont(fontType) == null) {
                    mEpubState.fontData.add(new FontBean(fontPath, fontSize, fontIcon, fontType, inUse));
                }
            }
            return true;
        } catch (Exception e) {
            LogTool.error(e);
            return false;
        }
    }

    private FontBean findFont(int fontType) {
        // Linear search returning the first bean of that type, or null when none matches.
        for (FontBean bean : mEpubState.fontData) {
            if (bean.type == fontType) {
                return bean;
            }
        }
        return null;
    }

    private void onFontClick(FontBean bean) {
        // A downloaded font already in use does nothing; one being downloaded is paused by posting
        // an empty URL; any other status starts a download when the network is up, and otherwise
        // shows a toast.
        if (bean.downloadStatus == STATUS_DOWNLOADED) {
            if (!bean.inUse) {
                useFont(bean);
            }
        } else if (bean.downloadStatus == STATUS_DOWNLOADING) {
            EventBus.getDefault().post(new FontDownloadStartEvent(bean.type, bean.fontSize, ""));
        } else if (RequestWorker.networkIsAvailable()) {
            EventBus.getDefault().post(new FontDownloadStartEvent(bean.type, bean.fontSize, bean.url));
        } else {
            Toast.makeText(getContext(), R.string.sts_14022, Toast.LENGTH_SHORT).show();
        }
    }

    private void useFont(FontBean bean) {
        // Type 0 is the built-in font and is stored as an empty family; others use the file name
        // taken from the URL. The in-use marks are not set here but when this fragment receives
        // the SwitchFontEvent it posts.
        String fontFamily = bean.type == 0 ? "" : StringUtil.getFileAllName(bean.url);
        mEpubState.fontFamily = fontFamily;
        EpubPreference.setEpubLocalFontFamily(fontFamily);
        EventBus.getDefault().post(new SwitchFontEvent(FontHelper.fontFamily2Type(fontFamily), fontFamily));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_epubx_font_return && isAdded()) {
            getParentFragmentManager().popBackStack();
        }
    }

    //------  事件  ------//

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchFontEvent(SwitchFontEvent event) {
        String fontFamily = event.getFontFamily() == null ? "" : event.getFontFamily();
        for (FontBean bean : mEpubState.fontData) {
            // The system font is in use only for an empty family, any other font only when its URL
            // ends with a non-empty family; a null family counts as empty.
            bean.inUse = bean.type == 0 ? fontFamily.isEmpty() : !fontFamily.isEmpty() && bean.url.endsWith(fontFamily);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadUpdateEvent(FontDownloadEvent event) {
        FontBean bean = findFont(event.fontType);
        if (bean == null) {
            return;
        }
        // Events for unknown types are ignored. Success fixes progress at 100 and failure shows a
        // toast; both drop the tracking entry so the font can be downloaded again, while a
        // downloading status keeps it.
        bean.downloadStatus = event.downloadStatus;
        if (event.downloadStatus == STATUS_DOWNLOADED) {
            bean.downloadProgress = 100;
            mDownloads.remove(event.fontType);
        } else if (event.downloadStatus == STATUS_NOT_DOWNLOADED) {
            mDownloads.remove(event.fontType);
            Toast.makeText(getContext(), R.string.sts_18007, Toast.LENGTH_SHORT).show();
        }
        mAdapter.notifyDataSetChanged();
    }

    // 开始下载：带下载地址
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadStartClick(FontDownloadStartEvent event) {
        // Pause events (empty URL) belong to onDownloadStopClick, and a type already in mDownloads
        // is not started twice.
        if (TextUtils.isEmpty(event.url) || mDownloads.get(event.fontType) != null) {
            return;
        }
        FontBean bean = findFont(event.fontType);
        if (bean != null) {
            bean.downloadStatus = STATUS_DOWNLOADING;
            bean.downloadProgress = 0;
        }
        // Status and zero progress are set first so the row shows 0% at once; the download starts
        // even if no bean matches, and its Disposable is what a pause or onDestroyView disposes.
        mDownloads.put(event.fontType, new DownloadFontFile().start(event.fontType, event.url, event.fileSize));
        mAdapter.notifyDataSetChanged();
    }

    // 暂停下载：不带下载地址
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadStopClick(FontDownloadStartEvent event) {
        // Start events carry a URL and are left to onDownloadStartClick.
        if (!TextUtils.isEmpty(event.url)) {
            return;
        }
        Disposable disposable = mDownloads.get(event.fontType);
        if (disposable != null) {
            disposable.dispose();
            mDownloads.remove(event.fontType);
        }
        FontBean bean = findFont(event.fontType);
        // Only a downloading bean is reset, so a pause that races a finished download leaves it
        // downloaded.
        if (bean != null && bean.downloadStatus == STATUS_DOWNLOADING) {
            bean.downloadStatus = STATUS_NOT_DOWNLOADED;
        }
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateDownloadProgressEvent(UpdateDownloadProgressEvent event) {
        FontBean bean = findFont(event.getFontType());
        if (bean != null && bean.downloadStatus == STATUS_DOWNLOADING) {
            // Capped at 99 so 100 shows only after the success event, e.g. 99.7 and 120 both show
            // 99; progress for a bean that is not downloading, such as after a pause, is ignored,
            // and the list is redrawn only when the whole percentage changes.
            int progress = Math.min(99, (int) event.getProgress());
            if (progress != bean.downloadProgress) {
                bean.downloadProgress = progress;
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    //------  字体列表  ------//

    private static int fontNameRes(int fontType) {
        // Types 1 to 3 have their own names; 0 and any other type show the system font name.
        switch (fontType) {
            case 1:
                return R.string.simyou;
            case 2:
                return R.string.simsun;
            case 3:
                return R.string.simkai;
            default:
                return R.string.system;
        }
    }

    /**
     * Inner class reading straight from mEpubState.fontData, so any change to that list needs
     * notifyDataSetChanged.
     */
    class FontAdapter extends RecyclerView.Adapter<FontHolder> {

        @NonNull
        @Override
        public FontHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewer_item_epubx_font, parent, false);
            return new FontHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull FontHolder holder, int position) {
            holder.bindModel(mEpubState.fontData.get(position));
        }

        @Override
        public int getItemCount() {
            return mEpubState.fontData.size();
        }
    }

    class FontHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView ivCover;
        private final TextView tvName;
        private final TextView tvSize;
        private final TextView tvAction;
        private FontBean mBean;

        FontHolder(View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.iv_epubx_font_cover);
            tvName = itemView.findViewById(R.id.tv_epubx_font_name);
            tvSize = itemView.findViewById(R.id.tv_epubx_font_size);
            tvAction = itemView.findViewById(R.id.tv_epubx_font_action);
            // Both the action label and the whole row lead to onFontClick.
            tvAction.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        void bindModel(FontBean bean) {
            mBean = bean;
            tvName.setText(fontNameRes(bean.type));
            // Clearing the image keeps a recycled row from showing another font's cover.
            if (TextUtils.isEmpty(bean.coverUrl)) {
                ivCover.setImageDrawable(null);
            } else {
                Glide.with(ivCover).load(bean.coverUrl).into(ivCover);
            }
            // The system font shows no size; others show one decimal, e.g. 4.0 gives 4.0M.
            tvSize.setText(bean.type == 0 ? "" : String.format(Locale.getDefault(), "%.1fM", bean.fontSize));

            // In use takes precedence over download status; a download in progress shows its
            // percentage, e.g. 45%.
            if (bean.inUse) {
                tvAction.setText(R.string.epubx_font_in_use);
            } else if (bean.downloadStatus == STATUS_DOWNLOADED) {
                tvAction.setText(R.string.epubx_font_use);
            } else if (bean.downloadStatus == STATUS_DOWNLOADING) {
                tvAction.setText(String.format(Locale.getDefault(), "%d%%", bean.downloadProgress));
            } else {
                tvAction.setText(R.string.sts_18006);
            }
            tvAction.setSelected(bean.inUse);
        }

        @Override
        public void onClick(View v) {
            if (mBean != null) {
                onFontClick(mBean);
            }
        }
    }
}
