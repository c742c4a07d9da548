/*
 * Shows the book's pages as a grid with two spreads per row, each spread holding a left and a
 * right page, with bookmark badges and tap-to-open. Each holder first shows a shared default
 * image. It then shows either a thumbnail from the application's memory cache or one loaded by a
 * ViewerThumbnailTask on the fragment's thread pool. The task calls back on its worker thread; the
 * holder checks the ImageView's tag against the cache key and posts the bitmap through mHandler to
 * the UI thread. onCreate must create the pool and the handler before any view binds, and
 * onDestroy cancels both.
 */
package com.bravano.vvportal.viewer.pdf.menu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.util.FileUtil;
import com.bravano.vvportal.viewer.pdf.constants.ViewerBookConstants;
import com.bravano.vvportal.viewer.pdf.variables.ViewerBookState;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ViewerMenuThumbnailFragment extends VVPBaseFragment {
    private BookActivity mActivity;
    private ViewerBookState bookState;

    private RecyclerView rv;
    /**
     * Created in onCreate on the UI thread; it carries thumbnail results from worker threads back
     * to the views.
     */
    private Handler mHandler;
    /**
     * Cached pool: it creates threads as needed for thumbnail loads and reuses idle ones.
     */
    private ExecutorService executorService;

    public static ViewerMenuThumbnailFragment newInstance() {
        return new ViewerMenuThumbnailFragment();
    }

    @Override
    protected void onAttachContext(Context context) {
        mActivity = (BookActivity) getActivity();
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Drops image updates that are still queued, so none of them run against views after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
        executorService.shutdown();
        // shutdownNow interrupts running tasks, and ViewerThumbnailTask checks the interrupt flag
        // before it calls back.
        executorService.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        executorService = Executors.newCachedThreadPool();
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viewer_fragement_menu_thumbnail, container, false);
        // Needs mActivity from onAttachContext; unlike the menu fragment, this one configures the
        // list here in onCreateView.
        bookState = mActivity.bookState;
        getViews(view);
        setViews();
        return view;
    }

    private void setViews() {
        rv.setHasFixedSize(true);
        rv.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // A span count of 2 places two spreads side by side in each grid row.
        GridLayoutManager glm = new GridLayoutManager(mActivity, 2);
        rv.setLayoutManager(glm);

        // bookmarks holds page numbers; mActivity also serves as the OnThumbnailClickListener.
        ThumbnailAdapter thumbnailAdapter = new ThumbnailAdapter(mActivity, bookState.pageCounts, bookState.haveCover, bookState.bookmarks, mActivity);

        ThumbScrollListener listener = new ThumbScrollListener();

        rv.addOnScrollListener(listener);
        final RecyclerView finalRv = rv;
        final ThumbnailAdapter finalThumbnailAdapter = thumbnailAdapter;
        // The adapter is attached through a posted runnable, so binding and thumbnail loading
        // start after the work already queued on the UI thread.
        rv.post(new Runnable() {
            @Override
            public void run() {
                finalRv.setAdapter(finalThumbnailAdapter);
            }
        });
    }

    private void getViews(View v) {
        rv = v.findViewById(R.id.rv_menu_thumbnail);
    }

    class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailHolder> {
        private final LayoutInflater mInflater;
        private ArrayList<Integer> bookmarks;
        private final int pageCount;
        private final boolean hasCover;
        private OnThumbnailClickListener listener;

        public ThumbnailAdapter(Context context, int pageCount, boolean hasCover, ArrayList<Integer> bookmarks, OnThumbnailClickListener listener) {
            mInflater = LayoutInflater.from(context);
            this.bookmarks = bookmarks;
            this.pageCount = pageCount;
            this.hasCover = hasCover;
            this.listener = listener;
            // Null becomes an empty list, so contains() in onBindViewHolder never sees null and no
            // page shows a badge.
            if (this.bookmarks == null) {
                this.bookmarks = new ArrayList<>();
            }
        }

        @Override
        public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = mInflater.inflate(R.layout.viewer_item_menu_thumbnail, parent, false);
            ThumbnailHolder vh = new ThumbnailHolder(v);
            vh.setOnThumbnailClickListener(listener);
            return vh;
        }

        @Override
        public void onBindViewHolder(ThumbnailHolder holder, int position) {
            // With a cover, a page 0 stands before it: position 0 gives pages 0 and 1, and
            // position 1 gives 2 and 3. Without a cover, position 0 gives pages 1 and 2, and
            // position 1 gives 3 and 4.
            int leftPageNo = hasCover ? position * 2 : (position + 1) * 2 - 1;
            int rightPageNo = leftPageNo + 1;
            // contains() boxes the int to an Integer and compares by value.
            boolean leftMark = bookmarks.contains(leftPageNo);
            boolean rightMark = bookmarks.contains(rightPageNo);

            holder.bindModel(pageCount, leftPageNo, rightPageNo, leftMark, rightMark);
        }

        /**
         * The row count is ceil((pageCount + cover) / 2). Example: 5 pages with a cover give 6
         * slots and 3 rows (0–1, 2–3, 4–5). 5 pages without a cover give 3 rows (1–2, 3–4, 5–6),
         * and bindModel hides page 6.
         */
        private int calculateCount() {
            int count = pageCount;
            if (hasCover) count++;
            if (count % 2 != 0) {
                return count / 2 + 1;
            } else {
                return count / 2;
            }
        }

        @Override
        public int getItemCount() {
            return calculateCount();
        }
    }

    class ThumbScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
    }

    /**
     * Inner class, so it can reach the fragment's bookState, mHandler and executorService.
     */
    class ThumbnailHolder extends RecyclerView.ViewHolder implements ViewerThumbnailTask.CallBack, View.OnClickListener {
        private ImageView ivLeft;
        private ImageView ivRight;
        private View leftMark;
        private View rightMark;
        private TextView tvLeft;
        private TextView tvRight;

        private int leftPageNo;
        private int rightPageNo;
        private int pageCount;

        private final int ivWidth;
        private final int ivHeight;

        private OnThumbnailClickListener listener;

        public ThumbnailHolder(View v) {
            super(v);
            getHolderViews(v);
            Resources res = VVPApplication.instance.getResources();
            // getDimension returns pixels as a float, and the cast truncates them; these sizes are
            // the decode target passed to each task.
            ivWidth = (int) res.getDimension(R.dimen.viewer_thumbnail_width);
            ivHeight = (int) res.getDimension(R.dimen.viewer_thumbnail_height);

            ivLeft.setOnClickListener(this);
            ivRight.setOnClickListener(this);
        }

        private void getHolderViews(View v) {
            ivLeft = v.findViewById(R.id.iv_viewer_thumbnail_left);
            ivRight = v.findViewById(R.id.iv_viewer_thumbnail_right);
            leftMark = v.findViewById(R.id.iv_viewer_thumbnail_bookmark_left);
            rightMark = v.findViewById(R.id.iv_viewer_thumbnail_bookmark_right);
            tvLeft = v.findViewById(R.id.tv_viewer_thumbnail_left);
            tvRight = v.findViewById(R.id.tv_viewer_thumbnail_right);
        }

        public void bindModel(int pageCount, int left, int right, boolean leftMark, boolean rightMark) {
            leftPageNo = left;
            rightPageNo = right;
            this.pageCount = pageCount;
            // Badges are reset first because a recycled holder may still show the marks of a
            // previous spread.
            this.leftMark.setVisibility(View.INVISIBLE);
            this.rightMark.setVisibility(View.INVISIBLE);
            if (left < 1) { //封面前一页，不显示
                tvLeft.setVisibility(View.GONE);
                ivLeft.setImageBitmap(null);
            } else {
                if (leftMark) { //标签
                    this.leftMark.setVisibility(View.VISIBLE);
                }
                tvLeft.setVisibility(View.VISIBLE);
                tvLeft.setText(String.valueOf(left));

                //设置缩略图
                setDefBitmap(ivLeft);
                // The default image set just before this keeps a recycled view from showing the
                // previous page while this one loads.
                setPageBitmap(ivLeft, left);
            }

            // Only the right page can exceed pageCount, on the last row when the slot count is
            // odd.
            if (right > pageCount) { //超出总页数，不显示
                tvRight.setVisibility(View.GONE);
                ivRight.setImageBitmap(null);
            } else {
                if (rightMark) {
                    this.rightMark.setVisibility(View.VISIBLE);
                }
                tvRight.setVisibility(View.VISIBLE);
                tvRight.setText(String.valueOf(right));

                //设置缩略图
                setDefBitmap(ivRight);
                setPageBitmap(ivRight, right);
            }
        }

        private void setPageBitmap(ImageView iv, int pageNo) {
            String key = ViewerBookConstants.getThumbnailImageCacheKey(bookState.bookId, pageNo);
            // The tag records which page this view now wants; onGetImageBitmap compares against it
            // and drops results for a page the view no longer shows.
            iv.setTag(key);
            final Bitmap lruBitmap = VVPApplication.instance.mMemoryCache.getBitmapFromCache(key);
            // A cache hit is shown at once, stretched with FIT_XY, and no task starts.
            if (lruBitmap != null) {
                iv.setImageBitmap(lruBitmap);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                // A key string handed to the task for FileUtil.getLocalEncryptImage, built from
                // the same fixed array on every cache miss.
                String key_encrypt = DemoTool.socialEIrelia(new int[]{12, 34, 1, 25, 34, 22, 1, 12, 14, 27, 34, 12, 34, 1, 25, 34, 22, 1, 12, 14, 27, 34});
                // imgPath is a format pattern; the page number fills its placeholder to give that
                // page's image location.
                String url = String.format(bookState.imgPath, pageNo);
                ViewerThumbnailTask task = new ViewerThumbnailTask(ThumbnailHolder.this, url, pageNo, iv, ivWidth, ivHeight, key_encrypt, key);
                // Loading runs off the UI thread, and the result comes back through
                // onGetImageBitmap.
                executorService.execute(task);
            }
        }

        private void setDefBitmap(ImageView view) {
            // The default image is shared through the memory cache under a fixed key and is read
            // from FileUtil only on a miss. If that also returns null, the view is cleared.
            Bitmap b = VVPApplication.instance.mMemoryCache.getBitmapFromCache("default_thumbnail_image_key");
            if (b == null) {
                b = FileUtil.getBookThumbnailPageDef();
                if (b != null) {
                    VVPApplication.instance.mMemoryCache.addToLruCache("default_thumbnail_image_key", b);
                }
            }
            view.setImageBitmap(b);
            // CENTER_INSIDE centres the placeholder and never scales it up, whereas real
            // thumbnails use FIT_XY.
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        @Override
        public void onGetImageBitmap(final String key, final Bitmap bitmap, final ImageView view) {
            // Runs on the worker thread, and null bitmaps and stale tags are ignored. For example,
            // if the view was rebound from page 3 to page 7, the key of the page 3 result no
            // longer matches and that result is dropped.
            String viewTag = (String) view.getTag();
            if (bitmap != null && !TextUtils.isEmpty(viewTag) && key.equals(viewTag)) {
                // View changes must happen on the UI thread, so the update is posted through
                // mHandler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageBitmap(bitmap);
                        view.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                });
            }
        }

        @Override
        public void onClick(View v) {
            int pageNo;
            // Only ivLeft and ivRight register this listener, so the view id selects the page of
            // the half that was tapped.
            switch (v.getId()) {
                case R.id.iv_viewer_thumbnail_left:
                    pageNo = leftPageNo;
                    break;
                case R.id.iv_viewer_thumbnail_right:
                    pageNo = rightPageNo;
                    break;
                default:
                    pageNo = 1;
                    break;
            }
            // Ignores the hidden slots: page 0 before the cover, and a right page past pageCount.
            if (pageNo > pageCount || pageNo == 0) {
                return;
            }
            if (listener != null) {
                listener.onThumbnailClick(pageNo);
            }
        }

        public void setOnThumbnailClickListener(OnThumbnailClickListener listener) {
            this.listener = listener;
        }
    }

    /**
     * pos receives a page number, not an adapter position.
     */
    public interface OnThumbnailClickListener {
        void onThumbnailClick(int pos);
    }
}
