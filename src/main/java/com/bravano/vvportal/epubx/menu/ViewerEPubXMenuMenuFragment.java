/*
 * Shows the book's table of contents in the reader menu and forwards a tapped entry to the host.
 * The view is inflated in onCreateView, while setViews runs later from onActivityCreated and
 * builds the adapter from mEpubState.epubMenuArray, or from an empty list when isShowMenu is
 * false. Each row indents its title by menuLevel. A row is greyed out when mEpubState.shidu is set
 * and the entry's menuSection lies beyond shiduSectionNum; such rows ignore taps, and all others
 * are passed to the OnViewerEPubXMenuClickListener from ActivityStatus.
 */
package com.bravano.vvportal.epubx.menu;

import android.content.Context;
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
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.epubx.activity.ActivityStatus;
import com.bravano.vvportal.epubx.activity.entity.EpubMenu;
import com.bravano.vvportal.epubx.activity.variables.ViewerEPubState;

import java.util.ArrayList;

public class ViewerEPubXMenuMenuFragment extends VVPBaseFragment {

    private Context mContext;
    private ActivityStatus mActivityStatus;
    private ViewerEPubState mEpubState;

    private RecyclerView rv;

    public static ViewerEPubXMenuMenuFragment newInstance(ViewerEPubState epubState) {
        ViewerEPubXMenuMenuFragment fragment = new ViewerEPubXMenuMenuFragment();
        Bundle b = new Bundle();
        b.putSerializable("epubState", epubState);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Casts the activity to ActivityStatus; setViews depends on it for getMenuClickListener, so
     * the host must implement that interface.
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

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.viewer_fragement_menu_menu, container, false);
        mEpubState = (ViewerEPubState) getArguments().getSerializable("epubState");
        getViews(v);
        return v;
    }

    /**
     * setViews runs here rather than in onCreateView, after rv has been found and the fragment is
     * attached, so mContext and mActivityStatus are set.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setViews();
    }

    private void setViews() {
        rv.setHasFixedSize(true);
        rv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rv.setLayoutManager(new LinearLayoutManager(mContext));

        // Left null when isShowMenu is false; the adapter turns null into an empty list, so the
        // contents page shows no rows.
        ArrayList<EpubMenu> epubMenuArray = null;
        if (mEpubState.isShowMenu) {
            epubMenuArray = mEpubState.epubMenuArray;
        }
        ViewerEPubXMenuAdapter viewerEPubXMenuAdapter = new ViewerEPubXMenuAdapter(mContext, mActivityStatus.getMenuClickListener(), epubMenuArray);
        // Adapter attachment is deferred with rv.post to a later pass of the main message queue.
        rv.post(() -> rv.setAdapter(viewerEPubXMenuAdapter));

    }

    private void getViews(View v) {
        rv = v.findViewById(R.id.rv_menu_menu);
    }

    class ViewerEPubXMenuAdapter extends RecyclerView.Adapter<ViewerEPubXMenuHolder> {

        private final LayoutInflater mInflater;
        private OnViewerEPubXMenuClickListener listener;
        private ArrayList<EpubMenu> menuList;

        public ViewerEPubXMenuAdapter(Context context, OnViewerEPubXMenuClickListener listener, ArrayList<EpubMenu> menuList) {
            mInflater = LayoutInflater.from(context);
            this.listener = listener;

            // A non-null caller list is used directly rather than copied.
            this.menuList = new ArrayList<>();
            if (menuList != null)
                this.menuList = menuList;
        }

        @Override
        public ViewerEPubXMenuHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.viewer_item_menu_bookmark, parent, false);
            ViewerEPubXMenuHolder holder = new ViewerEPubXMenuHolder(view);
            holder.setOnViewerMenuClickListener(listener);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewerEPubXMenuHolder holder, int position) {
            EpubMenu menuItem = menuList.get(position);
            holder.bindModel(menuItem);
        }

        @Override
        public int getItemCount() {
            return menuList.size();
        }
    }

    class ViewerEPubXMenuHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvTitle;
        private TextView tvPage;

        /**
         * Resolved once per holder in the constructor through the enclosing fragment's
         * getResources, so binding does not look them up again.
         */
        private final int titleInvalidColor;
        private final int titleColor;

        private EpubMenu outlineItem;

        private OnViewerEPubXMenuClickListener listener;

        public ViewerEPubXMenuHolder(View itemView) {
            super(itemView);
            getHolderViews(itemView);
            itemView.setOnClickListener(this);
            titleInvalidColor = getResources().getColor(R.color.text_outline_title_invalid);
            titleColor = getResources().getColor(R.color.text_outline_title);
        }

        private void getHolderViews(View view) {
            tvTitle = view.findViewById(R.id.tv_viewer_bookmark_title);
            tvPage = view.findViewById(R.id.tv_viewer_bookmark_page);
            // The page column is hidden for every row, though bindModel still fills and colours
            // it.
            tvPage.setVisibility(View.GONE);
        }

        public void bindModel(EpubMenu outlineItem) {
            if (outlineItem == null)
                return;

            this.outlineItem = outlineItem;

            StringBuilder sbTitle = new StringBuilder();
            // Indents by menuLevel: level 1 gets two spaces, level 2 gets four and any other level
            // none, e.g. level 2 with title "Intro" shows "    Intro".
            if (outlineItem.menuLevel == 1)
                sbTitle.append("  ");
            else if (outlineItem.menuLevel == 2)
                sbTitle.append("  ").append("  ");
            sbTitle.append(outlineItem.menuValue);

            if (mEpubState.shidu && outlineItem.menuSection > mEpubState.shiduSectionNum) {
                tvTitle.setTextColor(titleInvalidColor);
                tvPage.setTextColor(titleInvalidColor);
            } else {
                tvTitle.setTextColor(titleColor);
                tvPage.setTextColor(titleColor);
            }

            tvTitle.setText(sbTitle.toString());

            tvPage.setText(String.valueOf(outlineItem.menuSection));
        }

        public void setOnViewerMenuClickListener(OnViewerEPubXMenuClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // Entries past shiduSectionNum are ignored only while shidu is set, e.g. with
                // shiduSectionNum 3 a section-5 entry does nothing and a section-3 entry is
                // forwarded; the same test greys the row in bindModel.
                if (!mEpubState.shidu || (mEpubState.shidu && outlineItem.menuSection <= mEpubState.shiduSectionNum))
                    listener.onViewerEPubXMenuClick(outlineItem);
            }
        }
    }

    /**
     * Receives the tapped EpubMenu entry; implemented by whatever
     * ActivityStatus.getMenuClickListener returns.
     */
    public interface OnViewerEPubXMenuClickListener {
        void onViewerEPubXMenuClick(EpubMenu item);
    }
}
