/*
 * Lists the book's bookmarks in the reader menu and reports a tapped bookmark back to the host
 * activity. onCreateView reads ViewerEPubState from the arguments. setViews copies its bookmarks,
 * leaving out those whose text equals the literal "epubx_book_mark", and the adapter then drops
 * bookmarks past the book's last section and sorts the rest oldest first. Each row shows a
 * relative or absolute add time and the bookmark text. Tapping a row calls the
 * OnEPubXBookmarkClickListener obtained from ActivityStatus with the stored section, percent and
 * isLand values.
 */
package com.bravano.vvportal.epubx.menu;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.epubx.activity.ActivityStatus;
import com.bravano.vvportal.epubx.activity.entity.EpubBookmarkData;
import com.bravano.vvportal.epubx.activity.variables.ViewerEPubState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class ViewerEPubXMenuBookmarkFragment extends VVPBaseFragment{

    private Context mContext;
    private ActivityStatus mActivityStatus;
    private ViewerEPubState mEpubState;

    private RecyclerView rv;

    public static ViewerEPubXMenuBookmarkFragment newInstance(ViewerEPubState epubState) {
        ViewerEPubXMenuBookmarkFragment fragment = new ViewerEPubXMenuBookmarkFragment();
        Bundle b = new Bundle();
        b.putSerializable("epubState", epubState);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Casts the hosting activity, not the given context, to ActivityStatus; the host must
     * implement it, and setViews needs it for the click listener.
     */
    @Override
    protected void onAttachContext(Context context) {
        mContext = context;
        mActivityStatus = (ActivityStatus) getActivity();
    }

    @Override
    public void onDetach() {
        mContext = null;
        mActivityStatus = null;
        super.onDetach();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.viewer_fragement_menu_bookmark, container, false);
        mEpubState = (ViewerEPubState) getArguments().getSerializable("epubState");
        getViews(v);
        setViews();
        return v;
    }

    private void setViews() {
        rv.setHasFixedSize(true);
        rv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rv.setLayoutManager(new LinearLayoutManager(mContext));

        // A new list is built, so the filtering here and the removals in the adapter leave the
        // membership of mEpubState.epubBookmarks unchanged; an empty source yields an empty list.
        ArrayList<EpubBookmarkData> bookmarkDatas = new ArrayList<>();
        for(int i = 0; i < mEpubState.epubBookmarks.size(); i ++){
            EpubBookmarkData bookmarkData = mEpubState.epubBookmarks.get(i);
            if(!bookmarkData.text.equals("epubx_book_mark")){
                bookmarkDatas.add(bookmarkData);
            }
        }

        EPubXBookmarkAdapter mEPubXBookmarkAdapter = new EPubXBookmarkAdapter(mContext, mActivityStatus.getBookmarkClickListener(), bookmarkDatas);

        // The adapter is attached through rv.post, so it is set on a later pass of the main
        // message queue rather than during onCreateView.
        rv.post(() -> rv.setAdapter(mEPubXBookmarkAdapter));
    }

    private void getViews(View v) {
        rv = v.findViewById(R.id.rv_menu_bookmark);
    }

    class EPubXBookmarkAdapter extends  RecyclerView.Adapter {
        private final LayoutInflater mInflater;
        private OnEPubXBookmarkClickListener listener;

        private ArrayList<EpubBookmarkData> bookmarks;

        /**
         * A null list becomes an empty one and skips filtering and sorting.
         */
        EPubXBookmarkAdapter(Context context, OnEPubXBookmarkClickListener listener, ArrayList<EpubBookmarkData> bookmarks) {
            mInflater = LayoutInflater.from(context);

            this.bookmarks = bookmarks;
            this.listener = listener;

            if (this.bookmarks == null) {
                this.bookmarks = new ArrayList<>();
                return;
            }

            // Walks from the end so that removing an entry does not shift the indices still to be
            // visited; a bookmark is dropped when sectionNo exceeds totalSection, e.g. sectionNo
            // 12 with totalSection 10 is removed, while sectionNo 10 is kept.
            for (int i = this.bookmarks.size() - 1; i > -1; i--) {
                EpubBookmarkData data = this.bookmarks.get(i);
                if (data.sectionNo > mEpubState.totalSection) {
                    this.bookmarks.remove(data);
                }
            }

            // Ascending by addTime, so the oldest bookmark is listed first.
            Collections.sort(this.bookmarks, (o1, o2) -> (int) (o1.addTime - o2.addTime));

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.viewer_item_epubx_menu_bookmark, parent, false);
            EPubXBookmarkHolder holder = new EPubXBookmarkHolder(view);
            holder.setOnEPubXBookmarkClickListener(listener);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Only EPubXBookmarkHolder instances are bound; onCreateViewHolder creates no other
            // type.
            if (holder instanceof EPubXBookmarkHolder) {
                EpubBookmarkData data = bookmarks.get(position);
                ((EPubXBookmarkHolder) holder).bindModel(data);
            }
        }

        @Override
        public int getItemCount() {
            return bookmarks.size();
        }
    }

    class EPubXBookmarkHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private TextView tvTime;
        private TextView tvPage;
        private TextView tvText;

        /**
         * Copied from the bound bookmark so onClick can report that bookmark's location without
         * keeping the data object.
         */
        private int sectionNo;
        private float percent;
        private int isLand;

        private OnEPubXBookmarkClickListener listener;

        EPubXBookmarkHolder(View itemView) {
            super(itemView);
            getHolderViews(itemView);
            itemView.setOnClickListener(this);
        }

        private void getHolderViews(View v) {
            tvTime = v.findViewById(R.id.tv_viewer_bookmark_time);
            tvPage = v.findViewById(R.id.tv_viewer_bookmark_page);
            tvText = v.findViewById(R.id.tv_viewer_bookmark_text);
        }

        public void bindModel(EpubBookmarkData data) {
            if (data == null)
                return;

            this.sectionNo = data.sectionNo;
            this.percent = data.percent;
            this.isLand = data.isLand;

            Resources res = VVPApplication.instance.getResources();
            // The age in seconds picks the label: under 60 shows s0029, under an hour whole
            // minutes via s0005, under a day whole hours via s0007, otherwise a date in the
            // sts_19032 pattern. For example, reTime 150 gives 150/60 = 2 minutes, and reTime 7300
            // gives 7300/3600 = 2 hours.
            long reTime = System.currentTimeMillis() / 1000 - data.addTime;
            if (reTime < 60) {
                tvTime.setText(res.getString(R.string.s0029));
            } else if (reTime < 60 * 60) {
                tvTime.setText(
                        String.format(res.getString(R.string.s0005),
                                (int) (reTime / 60)));
            } else if (reTime < 60 * 60 * 24) {
                tvTime.setText(
                        String.format(res.getString(R.string.s0007),
                                (int) (reTime / (60 * 60))));
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.sts_19032), Locale.getDefault());
                // addTime is in seconds
                tvTime.setText(sdf.format(new Date(data.addTime * 1000L)));
            }
            tvText.setText(data.text);
        }

        public void setOnEPubXBookmarkClickListener(OnEPubXBookmarkClickListener listener) {
            this.listener = listener;
        }

        /**
         * Does nothing when the listener is null, which happens if
         * ActivityStatus.getBookmarkClickListener returned null.
         */
        @Override
        public void onClick(View view) {
            if(listener != null){
                listener.onEPubXBookmarkClick(sectionNo, percent, isLand);
            }
        }
    }

    /**
     * Obtained from the host through ActivityStatus; receives the section number, percent and
     * isLand of the tapped bookmark.
     */
    public interface OnEPubXBookmarkClickListener {
        void onEPubXBookmarkClick(int sectionNo, float percent, int isLand);
    }
}
