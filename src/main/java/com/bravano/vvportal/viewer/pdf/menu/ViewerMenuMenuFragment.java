/*
 * Shows the book's table of contents as a vertical list and reports the page number of the tapped
 * entry to the hosting BookActivity. The fragment takes the activity when it is attached, reads
 * the activity's bookState in onCreateView, and builds the adapter in onActivityCreated, so
 * attaching must come before view creation. The adapter hands the activity, as
 * OnViewerMenuClickListener, to every holder it creates. Each holder indents its title by level,
 * greys entries past the free pages when bookState.shidu is set, and ignores clicks on those same
 * entries.
 */
package com.bravano.vvportal.viewer.pdf.menu;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.viewer.pdf.entity.BookMenu;
import com.bravano.vvportal.viewer.pdf.variables.ViewerBookState;

import java.util.ArrayList;

public class ViewerMenuMenuFragment extends VVPBaseFragment {
    private BookActivity mActivity;
    private ViewerBookState bookState;
    private RecyclerView rv;

    public static ViewerMenuMenuFragment newInstance() {
        return new ViewerMenuMenuFragment();
    }

    @Override
    protected void onAttachContext(Context context) {
        // The cast requires the host to be a BookActivity; onCreateView and setViews later use
        // this field without a null check.
        mActivity = (BookActivity)getActivity();
    }

    @Override
    public void onDetach() {
        // Cleared on detach so the fragment keeps no reference to an activity that is gone.
        mActivity = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.viewer_fragement_menu_menu, container, false);
        // bookState is read from the activity here, so onAttachContext must already have run; the
        // adapter and holders all read this shared state.
        bookState = mActivity.bookState;
        getViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setViews();
    }

    private void setViews() {
        rv.setHasFixedSize(true);
        rv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rv.setLayoutManager(new LinearLayoutManager(mActivity));
        ArrayList<BookMenu> menuList = null;
        // When isShowMenu is false the list stays null, and the adapter turns null into an empty
        // list, which gives zero rows instead of a crash.
        if(bookState.isShowMenu) {
            menuList = bookState.bookMenuArray;
        }

        // mActivity is both the inflation context and the click listener, so BookActivity must
        // implement OnViewerMenuClickListener.
        ViewerMenuAdapter viewerMenuAdapter = new ViewerMenuAdapter(mActivity,mActivity,menuList);
        final RecyclerView finalRv = rv;
        final ViewerMenuAdapter finalViewerMenuAdapter = viewerMenuAdapter;
        // The adapter is attached from a runnable posted on the RecyclerView, so rows bind after
        // the work already queued on the UI thread rather than inside onActivityCreated.
        rv.post(new Runnable() {
            @Override
            public void run() {
                finalRv.setAdapter(finalViewerMenuAdapter);
            }
        });
    }

    private void getViews(View v) {
        rv = v.findViewById(R.id.rv_menu_menu);
    }

    class ViewerMenuAdapter extends RecyclerView.Adapter<ViewerMenuHolder> {
        private final LayoutInflater mInflater;
        private final ArrayList<BookMenu> menuList;
        private OnViewerMenuClickListener listener;

        public ViewerMenuAdapter(Context context, OnViewerMenuClickListener listener, ArrayList<BookMenu> menuList) {
            mInflater = LayoutInflater.from(context);
            this.listener = listener;
            // Null becomes a new empty list; otherwise the adapter keeps the caller's list object
            // itself rather than a copy.
            if(menuList == null) {
                this.menuList = new ArrayList<>();
            }else {
                this.menuList = menuList;
            }
        }

        @Override
        public ViewerMenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = mInflater.inflate(R.layout.viewer_item_menu_bookmark, parent, false);
            ViewerMenuHolder vh = new ViewerMenuHolder(v);
            // Each holder gets the listener once, at creation; rebinding changes only its page and
            // texts.
            vh.setOnViewerMenuClickListener(listener);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewerMenuHolder holder, int position) {
            holder.bindModel(menuList.get(position));
        }

        @Override
        public int getItemCount() {
            return menuList.size();
        }
    }

    /**
     * Inner (non-static) class, so bindModel and onClick can read the fragment's bookState.
     */
    class ViewerMenuHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private OnViewerMenuClickListener listener;
        private TextView tvTitle;
        private TextView tvPage;
        private int page;

        public ViewerMenuHolder(View v) {
            super(v);
            getHolderViews(v);
            v.setOnClickListener(this);
        }

        private void getHolderViews(View v) {
            tvTitle = v.findViewById(R.id.tv_viewer_bookmark_title);
            tvPage = v.findViewById(R.id.tv_viewer_bookmark_page);
        }

        public void bindModel(BookMenu model) {
            page = model.menuPage;
            final StringBuilder sb = new StringBuilder();
            // Level 1 gets two leading spaces and level 2 gets four; any other level, including 0,
            // gets none. For example, level 2 with menuValue "Intro" shows as four spaces followed
            // by Intro.
            if(model.menuLevel == 1) {
                sb.append("  ");
            } else if(model.menuLevel == 2) {
                sb.append("  ");
                sb.append("  ");
            }
            sb.append(model.menuValue);

            // Example: with shidu set and bookFreePages 10, an entry for page 12 is drawn grey and
            // one for page 10 black. The else branch resets to black because a recycled row may
            // still be grey.
            if(bookState.shidu && model.menuPage > bookState.bookFreePages) {
                //试读模式且目录页码大于试读页码
                tvTitle.setTextColor(Color.GRAY);
                tvPage.setTextColor(Color.GRAY);
            }else {
                tvTitle.setTextColor(Color.BLACK);
                tvPage.setTextColor(Color.BLACK);
            }
            tvTitle.setText(sb.toString());
            tvPage.setText(String.valueOf(model.menuPage));
        }

        public void setOnViewerMenuClickListener(OnViewerMenuClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            if(listener != null) {
                // This is the same page test as in bindModel, so greyed entries never reach the
                // listener.
                if(bookState.shidu && page > bookState.bookFreePages) { //试读模式时，不允许跳转未读页指定页码
                    return;
                }
                listener.onViewerMenuClick(page);
            }
        }
    }

    /**
     * Receives the page number stored in the tapped entry, not its list position.
     */
    public interface OnViewerMenuClickListener {
        void onViewerMenuClick(int index);
    }
}
