/*
 * Lists the book's bookmarked pages in a RecyclerView inside the menu pager. Each row shows the
 * title of the book menu entry mapped to that page, or a formatted fallback, and the page number.
 * Tapping a row calls onBookmarkClick on the activity, which is passed to the adapter as both
 * context and listener. The adapter constructor removes bookmarks beyond the page count and sorts
 * the rest in ascending order before any row is bound.
 */
package com.bravano.vvportal.viewer.pdf.menu;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.viewer.pdf.entity.BookMenu;
import com.bravano.vvportal.viewer.pdf.variables.ViewerBookState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ViewerMenuBookmarkFragment extends VVPBaseFragment {

    private RecyclerView rv;

    private ViewerBookState bookState;

    private BookActivity mActivity;

    public static ViewerMenuBookmarkFragment newInstance() {
        return new ViewerMenuBookmarkFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.viewer_fragement_menu_bookmark, container, false);
        // bookState comes from the activity captured in onAttachContext, so the fragment must be
        // attached first.
        bookState = mActivity.bookState;
        getViews(v);
        setViews();
        return v;
    }

    private void setViews() {
        rv.setHasFixedSize(true);
        rv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rv.setLayoutManager(new LinearLayoutManager(mActivity));
        // The activity serves as both Context and OnBookmarkClickListener; pageCounts becomes the
        // limit used to filter bookmarks.
        final BookmarkAdapter adapter = new BookmarkAdapter(mActivity, mActivity, bookState.bookmarks, bookState.pageCounts, bookState.shidu, bookState.bookMenuArray, bookState.bookMenuPageIndex);

        // Posted so the adapter is set on a later pass of the view's message queue rather than
        // during inflation.
        rv.post(new Runnable() {
            @Override
            public void run() {
                rv.setAdapter(adapter);
            }
        });
    }

    private void getViews(View v) {
        rv = v.findViewById(R.id.rv_menu_bookmark);
    }

    public interface OnBookmarkClickListener {
        void onBookmarkClick(int page);
    }

    class BookmarkAdapter extends RecyclerView.Adapter {

        private final LayoutInflater mInflater;
        /**
         * The constructor keeps the list it was given and filters and sorts it in place, so
         * bookState.bookmarks changes too.
         */
        private ArrayList<Integer> bookmarks;
        private OnBookmarkClickListener listener;
        private final ArrayList<BookMenu> menuList;
        private final HashMap<Integer, Integer> bookMenuPageIndex;

        public BookmarkAdapter(Context context, final OnBookmarkClickListener listener, ArrayList<Integer> bookmarks, int remotePageCount, boolean isShidu, ArrayList<BookMenu> lstBookMenu, HashMap<Integer, Integer> bookMenuPageIndex) {
            super();

            this.mInflater = LayoutInflater.from(context);
            this.bookmarks = bookmarks;
            this.listener = listener;
            // drop bookmarks that lie beyond the available page count
            if (this.bookmarks == null) {
                // A null list becomes empty, so getItemCount returns 0.
                this.bookmarks = new ArrayList<>();
            } else {
                // Walks from the last index down to 0, checking every entry once.
                for (int i = this.bookmarks.size() - 1; i > -1; --i) {
                    Integer page = this.bookmarks.get(i);
                    // Without shidu pages up to remotePageCount stay, with it only up to
                    // remotePageCount - 1; for a count of 10, page 10 stays in the first case and
                    // goes in the second.
                    if (!isShidu && page > remotePageCount || (isShidu && page > remotePageCount - 1)) {
                        // page is an Integer, so this removes by value, not by index.
                        this.bookmarks.remove(page);
                    }
                }
                // Ascending order, so rows list pages from first to last.
                Collections.sort(this.bookmarks, (o1, o2) -> (o1 - o2));
            }
            this.menuList = lstBookMenu;
            this.bookMenuPageIndex = bookMenuPageIndex;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = mInflater.inflate(R.layout.viewer_item_menu_bookmark, parent, false);
            BookmarkHolder vh = new BookmarkHolder(v);
            vh.setOnBookmarkClickListener(listener);
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof BookmarkHolder) {
                int page = bookmarks.get(position);
                // bookMenuPageIndex maps a page to its index in menuList; no mapping leaves the
                // title null and the row uses the fallback text.
                Integer index = bookMenuPageIndex.get(page);
                String title = null;
                if (index != null) {
                    title = menuList.get(index).menuValue;
                }
                ((BookmarkHolder) holder).bindModel(page, title);
            }
        }

        @Override
        public int getItemCount() {
            return bookmarks.size();
        }
    }

    class BookmarkHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvTitle;
        private TextView tvPage;

        private OnBookmarkClickListener listener;
        /**
         * Stored on each bind so a click reports the page of the row as currently bound, even
         * after the holder is recycled.
         */
        private int page;

        public BookmarkHolder(View itemView) {
            super(itemView);
            getHolderViews(itemView);
            itemView.setOnClickListener(this);
        }

        private void getHolderViews(View v) {
            tvTitle = v.findViewById(R.id.tv_viewer_bookmark_title);
            tvPage = v.findViewById(R.id.tv_viewer_bookmark_page);
        }

        public void bindModel(int page, String title) {
            this.page = page;

            // Strings come from the application's resources, not the item view's context.
            Resources resources = VVPApplication.instance.getResources();

            if (!TextUtils.isEmpty(title)) {
                tvTitle.setText(title);
            } else {
                // An empty or null title falls back to a resource format filled with the page
                // number.
                tvTitle.setText(String.format(resources.getString(R.string.s0027), page));
            }

            tvPage.setText(String.format(resources.getString(R.string.sts_11024), page));
        }

        public void setOnBookmarkClickListener(OnBookmarkClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // Without a listener, taps on the row do nothing.
            if (listener != null) {
                listener.onBookmarkClick(page);
            }
        }
    }
}
