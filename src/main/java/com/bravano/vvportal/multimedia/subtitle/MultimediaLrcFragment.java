/*
 * Shows either timed lyric lines for the current lesson or, when none apply, the book's
 * introduction as HTML in a WebView or as plain text. The host MultimediaActivity supplies the
 * book, lesson and parsed lyrics. selectLrcOrIntro picks which panel is visible, setNewData pushes
 * lyrics into the inner adapter, and setLrcPos is called with the playing line to highlight it and
 * scroll to it. Tapping a line calls back through onLrcClick to seek the activity's audio.
 * lastIndex and curIndex survive recreation through the saved-state bundle, and a user drag pauses
 * auto-scrolling for two seconds.
 */
package com.bravano.vvportal.multimedia.subtitle;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.fragment.RichTextWebFragment;
import com.bravano.vvportal.helper.WebViewHelper;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.multimedia.MultimediaActivity;
import com.bravano.vvportal.multimedia.course.Lesson;
import com.bravano.vvportal.recyclerview.RecyclerViewNoAlphaAnim;
import com.bravano.vvportal.recyclerview.viewholder.LrcHolder;
import com.bravano.vvportal.util.TextTool;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.json.JSONObject;

public class MultimediaLrcFragment extends RichTextWebFragment implements LrcHolder.OnLrcClickListener {
    /**
     * Created in code by initWebView and added to containerWebView rather than inflated; set to
     * null once destroyed.
     */
    private WebView webView;
    private ViewGroup containerWebView;

    private RecyclerView rv;
    private LrcAdapter adapter;
    private MultimediaActivity mActivity;
    private TextView tvIntro;

    /**
     * Row currently highlighted in the adapter, or LAST_INDEX_DEF when none; compared with
     * curIndex so setLrcPos only rebinds rows when the line changes.
     */
    private int lastIndex;
    private int curIndex;

    /**
     * Pending HTML-building job started by setWebView; kept so onDestroyView can dispose it before
     * the WebView is torn down.
     */
    private Disposable subscribe;
    private View scrollView;
    /**
     * 当前正在滚动歌词
     */
    private boolean startScroll;

    /**
     * Marks "no row selected"; setItemSelected treats it as out of range and skips it.
     */
    private static final int LAST_INDEX_DEF = -1;
    private static final String LAST_INDEX = "key_last_index";
    private static final String CUR_INDEX = "key_cur_index";

    /**
     * Lyrics last passed to setNewData; onLrcClick reads line times from it, so taps do nothing
     * until it is set.
     */
    private VVPLrc vvpLrc;

    /**
     * 滚动延迟毫秒数
     */
    private static final long SCROLL_DELAY = 2 * 1000;

    public static MultimediaLrcFragment newInstance() {
        Bundle args = new Bundle();
        MultimediaLrcFragment fragment = new MultimediaLrcFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        // The cast ties this fragment to a MultimediaActivity host; any other host throws
        // ClassCastException here.
        mActivity = (MultimediaActivity) getActivity();
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        destroyWebView();
        super.onDestroy();
    }

    @Override
    protected void onWebPause() {
        WebViewHelper.pauseWebView(webView);
    }

    @Override
    protected void onWebResume() {
        WebViewHelper.resumeWebView(webView);
    }

    @Override
    public void onDestroyView() {
        // Disposing first stops the main-thread callback in setWebView from running against the
        // view being destroyed.
        if (null != subscribe && !subscribe.isDisposed()) {
            subscribe.dispose();
        }
        destroyWebView();
        super.onDestroyView();
    }

    private void initWebView() {
        webView = new WebView(getActivity());
        containerWebView.addView(webView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        WebViewHelper.initIntroPage(webView);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * webView is nulled after the first destroy, so the second call, from onDestroyView followed
     * by onDestroy, does nothing.
     */
    private void destroyWebView() {
        if (webView != null) {
            WebViewHelper.destroyWebViewLight(webView);
            webView = null;
        }
    }

    private void setWebView() {
        Book book = mActivity.getBook();
        if (null == book) {
            return;
        }

        // Runs on a computation thread: parses intro2 as JSON, takes its "value" field and wraps
        // it in a full HTML page. If intro2, the value or the HTML is empty, nothing is emitted
        // and the WebView keeps its content; a JSON parse error reaches onError and is logged.
        SingleOnSubscribe<String> singleOnSubscribe = emitter -> {
            if (!TextUtils.isEmpty(book.intro2)) {
                JSONObject obj = new JSONObject(book.intro2);
                String intro = obj.optString("value");
                if (!TextUtils.isEmpty(intro)) {
                    String html = WebViewHelper.getFullHtml(intro);
                    if (!TextUtils.isEmpty(html)) {
                        emitter.onSuccess(html);
                    }
                }
            }
        };

        // The result is delivered on the main thread because the WebView must be used there.
        subscribe = Single.create(singleOnSubscribe)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> WebViewHelper.loadLocalHtml(webView, s), LogTool::error);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_multimedia_lrc, container, false);
        // getViews must run before setViews: setViews uses rv, and selectLrcOrIntro uses the
        // WebView that getViews creates.
        restoreData(savedInstanceState);
        getViews(v);
        setViews();
        return v;
    }

    private void restoreData(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            // Bundle.getInt returns 0 for a missing key, so a bundle saved without these keys
            // restores row 0 rather than LAST_INDEX_DEF.
            lastIndex = savedInstanceState.getInt(LAST_INDEX);
            curIndex = savedInstanceState.getInt(CUR_INDEX);
        } else {
            setIndexDef();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(LAST_INDEX, lastIndex);
        outState.putInt(CUR_INDEX, curIndex);
    }

    private void getViews(View v) {
        rv = v.findViewById(R.id.rv_multimedia_lrc);
        containerWebView = v.findViewById(R.id.container_lrc_web_view);
        tvIntro = v.findViewById(R.id.tv_multimedia_lrc);
        scrollView = v.findViewById(R.id.sv_multimedia_lrc);
        // Created only after containerWebView is found, because initWebView adds the WebView to
        // that container.
        initWebView();
    }

    private void setViews() {
        rv.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter = new LrcAdapter(mActivity, this);
        rv.setAdapter(adapter);
        RecyclerView.ItemAnimator itemAnimator = new RecyclerViewNoAlphaAnim();
        rv.setItemAnimator(itemAnimator);
        // Every state other than dragging posts a 2-second task that clears startScroll; only a
        // fling (SETTLING) also jumps back to curIndex when that task runs.
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // 当歌词被用户上下拖动的时候需要停止自动滚动歌词
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    startScroll = true;
                } else {
                    // 2秒之后重新开始自动滚动歌词
                    rv.postDelayed(() -> {
                        startScroll = false;
                        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                            rv.scrollToPosition(curIndex);
                        }
                    }, SCROLL_DELAY);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            }
        });
        selectLrcOrIntro();
    }

    /**
     * Picks the visible panel in priority order. Lyrics already parsed for this exact lesson and
     * the activity's bookId go to the list. A lesson that has subtitles shows the list with
     * whatever the adapter holds. Otherwise the book intro is shown as HTML when intro2 is set, or
     * as plain text from intro. With no book, the list and text panels keep their visibility.
     */
    public void selectLrcOrIntro() {
        VVPLrc vvpLrc = mActivity.getVVPLrc();
        Book book = mActivity.getBook();
        Lesson currentLesson = mActivity.getCurrentLesson();

        // Hidden up front so it stays hidden in every branch except the HTML intro branch.
        webView.setVisibility(View.INVISIBLE);
        if (null != vvpLrc && null != currentLesson && vvpLrc.lessonId == currentLesson.lessonId && vvpLrc.bookId == mActivity.bookId) {
            setNewData(vvpLrc);
            webView.setVisibility(View.INVISIBLE);
            scrollView.setVisibility(View.INVISIBLE);
            rv.setVisibility(View.VISIBLE);
        } else if (null != currentLesson && currentLesson.hasSubtitle()) {
            webView.setVisibility(View.INVISIBLE);
            scrollView.setVisibility(View.INVISIBLE);
            rv.setVisibility(View.VISIBLE);
        } else {
            if (null != book) {
                rv.setVisibility(View.INVISIBLE);
                if (!TextUtils.isEmpty(book.intro2)) {
                    webView.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.INVISIBLE);
                    setWebView();
                } else {
                    webView.setVisibility(View.INVISIBLE);
                    scrollView.setVisibility(View.VISIBLE);
                    TextTool.setText(tvIntro, book.intro);
                }
            }
        }
    }

    /**
     * The adapter copies the elements into its own list, but the line models are shared, so
     * highlight flags are written onto this vvpLrc's entries.
     */
    public void setNewData(VVPLrc vvpLrc) {
        this.vvpLrc = vvpLrc;
        // 通知rv切换新的数据源
        if (null != adapter) {
            adapter.refreshData(vvpLrc);
        }
    }

    public void setIndexDef() {
        // With both at -1, the next setLrcPos highlights its row without clearing any other row.
        lastIndex = LAST_INDEX_DEF;
        curIndex = LAST_INDEX_DEF;
    }

    /**
     * Example: with lastIndex 3 and pos 4, row 3 is cleared, row 4 is highlighted and lastIndex
     * becomes 4; a repeat call with 4 only scrolls again. Scrolling is skipped while startScroll
     * is set by a user drag.
     */
    public void setLrcPos(int pos) {
        curIndex = pos;
        if (lastIndex != curIndex) {
            if (null != adapter) {
                adapter.setItemSelected(lastIndex, curIndex);
            }
            lastIndex = pos;
        }
        if (!startScroll) {
            rv.scrollToPosition(pos);
        }
    }

    @Override
    public void onLrcClick(int position) {
        // The position is range-checked against vvpLrc rather than the adapter list; the seek
        // target is the line's time, which SubtitleWorker produces in milliseconds.
        if (null != vvpLrc && position >= 0 && position < vvpLrc.lrcList.size()) {
            VVPLrcModel lrcModel = vvpLrc.lrcList.get(position);
            mActivity.playAudioAtPos(lrcModel.time);
        }
    }

    /**
     * Empties only the adapter rows; vvpLrc, lastIndex and curIndex are left as they are.
     */
    public void clear() {
        if (null != adapter) {
            adapter.clear();
        }
    }

    /**
     * Keeps its own list of lyric rows and passes isStatic from the last VVPLrc into each bind.
     */
    private class LrcAdapter extends RecyclerView.Adapter<LrcHolder> {
        private final LayoutInflater inflater;
        private ArrayList<VVPLrcModel> list;
        private boolean isStatic;
        private LrcHolder.OnLrcClickListener lrcClickLis;

        public LrcAdapter(Context context, LrcHolder.OnLrcClickListener onLrcClickListener) {
            inflater = LayoutInflater.from(context);
            list = new ArrayList<>();
            lrcClickLis = onLrcClickListener;
        }

        @NonNull
        @Override
        public LrcHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.holder_lrc, parent, false);
            return new LrcHolder(v, lrcClickLis);
        }

        @Override
        public void onBindViewHolder(@NonNull LrcHolder holder, int position) {
            holder.bindModel(list.get(position), position, isStatic);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public void refreshData(VVPLrc vvpLrc) {
            list.clear();
            list.addAll(vvpLrc.lrcList);
            isStatic = vvpLrc.isStatic;
            notifyDataSetChanged();
        }

        /**
         * Either index may be out of range, including -1 on the first call, and is then skipped;
         * only the two affected rows are rebound.
         */
        public void setItemSelected(int lastIndex, int curIndex) {
            int size = list.size();
            if (lastIndex >= 0 && lastIndex < size) {
                list.get(lastIndex).enable = false;
                notifyItemChanged(lastIndex);
            }
            if (curIndex >= 0 && curIndex < size) {
                list.get(curIndex).enable = true;
                notifyItemChanged(curIndex);
            }
        }

        public void clear() {
            list.clear();
            notifyDataSetChanged();
        }
    }

}
