/*
 * Shows the book's notes as a scrolling list grouped by chapter, and removes a note when a
 * DeleteNoteEvent arrives. The reader state passed to newInstance supplies per-chapter note
 * arrays. setViews flattens them on a background thread into one list of items plus a
 * chapter-number-to-title map, then hands both to the inner adapter. Tapping a row opens a note
 * dialogue keyed by chapter, note tag and list position. A delete event removes the note from both
 * the flat list and the shared reader state, then redraws the list and closes the dialogue.
 * EventBus registration spans onCreate to onDestroy.
 */
package com.bravano.vvportal.epubx.menu;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.epubx.activity.ActivityStatus;
import com.bravano.vvportal.epubx.activity.entity.EPubXChapterNote;
import com.bravano.vvportal.epubx.activity.entity.EPubXNote;
import com.bravano.vvportal.epubx.activity.entity.EPubXNoteItem;
import com.bravano.vvportal.epubx.activity.fragment.NoteDialogueFragment;
import com.bravano.vvportal.epubx.activity.variables.ViewerEPubState;
import com.bravano.vvportal.epubx.event.DeleteNoteEvent;
import com.bravano.vvportal.logs.LogTool;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ViewerEPubXMenuNoteFragment extends VVPBaseFragment {
    private ViewerEPubState mEpubState;
    private Context mContext;
    private ActivityStatus mActivityStatus;

    private RecyclerView rv;

    /**
     * Flat list of every note across all chapters, in sorted chapter order. Indexes here are the
     * positions handed to the note dialogue and removed by onDeleteNoteEvent.
     */
    private List<EPubXNoteItem> notesList;

    private ViewerEPubXNoteAdapter adapter;

    /**
     * Maps a chapter number to its chapter title. It is filled in setViews and read by the adapter
     * to label the first row of each chapter.
     */
    private SparseArray<String> titleSA;

    /**
     * Holds the list-building and deletion jobs. It is created in onCreateView and cleared in
     * onDestroyView, so results that arrive after the view is gone are disposed rather than
     * delivered.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * Stores the reader state as a serializable argument under "epubState", which onCreateView
     * reads back.
     */
    public static ViewerEPubXMenuNoteFragment newInstance(ViewerEPubState epubState) {
        ViewerEPubXMenuNoteFragment fragment = new ViewerEPubXMenuNoteFragment();
        Bundle args = new Bundle();
        args.putSerializable("epubState", epubState);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate, so the fragment stops receiving
        // DeleteNoteEvent once destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onAttachContext(Context context) {
        mContext = context;
        // The hosting activity must implement ActivityStatus, or this cast throws; setViews takes
        // the note click listener from it.
        mActivityStatus = (ActivityStatus) getActivity();
    }

    @Override
    public void onDetach() {
        // Dropping both references keeps the detached fragment from holding on to the old
        // activity.
        mContext = null;
        mActivityStatus = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        compositeDisposable.clear();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viewer_fragement_menu_note, container, false);

        Bundle args = getArguments();
        // Read here, before onActivityCreated calls setViews, so mEpubState and
        // compositeDisposable are set when the list is built.
        mEpubState = (ViewerEPubState) args.getSerializable("epubState");
        compositeDisposable = new CompositeDisposable();
        getViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so rv, mEpubState and compositeDisposable are all ready for
        // setViews.
        setViews();
    }

    private void setViews() {
        rv.setHasFixedSize(true);
        rv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rv.setLayoutManager(new LinearLayoutManager(mContext));

        // 排序
        List<EPubXChapterNote> noteArray = mEpubState.epubNoteArray;
        // Sorts the shared state's list in place by EPubXChapterNote's natural ordering, and the
        // flat list built below follows that chapter order.
        Collections.sort(noteArray);

        // Builds the flat list off the main thread. Each chapter adds its title to titleSA and one
        // item per note, with the item title left null because the adapter decides which rows show
        // it.
        compositeDisposable.add(Completable.create(e -> {
            titleSA = new SparseArray<>();
            notesList = new ArrayList<>();
            if (null != noteArray) {
                for (int i = 0; i < noteArray.size(); i++) {
                    EPubXChapterNote chapterNote = noteArray.get(i);
                    titleSA.put(chapterNote.noteChapterNum, chapterNote.noteChapterTitle);
                    for (int j = 0; j < chapterNote.noteArray.size(); j++) {
                        EPubXNote note = chapterNote.noteArray.get(j);
                        EPubXNoteItem ni = new EPubXNoteItem(chapterNote.noteChapterNum, null, note);
                        notesList.add(ni);
                    }
                }
            }

            e.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                () -> {
                    // Runs on the main thread once the build completes; rv.post defers attaching
                    // the adapter to the view's message queue.
                    adapter = new ViewerEPubXNoteAdapter(mContext, mActivityStatus.getNoteClickListener(), titleSA, notesList);
                    rv.post(() -> rv.setAdapter(adapter));
                }, LogTool::error));
    }

    private void getViews(View view) {
        rv = view.findViewById(R.id.rv_menu_note);
    }

    // --------------------------------------------------------------- 事件 ---------------------------------------------------------------

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteNoteEvent(DeleteNoteEvent event) {
        // A negative position in the event skips the flat-list removal and leaves only the
        // reader-state update.
        compositeDisposable.add(Completable.create(e -> {
            int pos = event.getPosition();
            if (pos >= 0) {
                notesList.remove(pos);
            }
            String tag = event.getPageNum();
            int chapter = event.getChapterNum();
            for (int i = 0; i < mEpubState.epubNoteArray.size(); i++) {
                EPubXChapterNote chapterNote = mEpubState.epubNoteArray.get(i);
                if (chapterNote.noteChapterNum == chapter) {
                    // 给笔记数组内找到相同标签的就 删除该笔记
                    for (int j = 0; j < chapterNote.noteArray.size(); j++) {
                        EPubXNote note = chapterNote.noteArray.get(j);
                        // Within a matching chapter, only the first note whose noteAltTag equals
                        // the event's tag is removed. isNeedUpdateNote is then set to flag the
                        // changed notes in the shared state.
                        if (note.noteAltTag.equals(tag)) {
                            chapterNote.noteArray.remove(note);
                            mEpubState.isNeedUpdateNote = true;
                            break;
                        }
                    }
                }
            }

            e.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                () -> {
                    // Redrawing the whole list also recomputes which rows carry chapter titles,
                    // since removing a chapter's first note moves its title to the next row.
                    adapter.notifyDataSetChanged();
                    hideNoteDialogueFragment();
                }, LogTool::error));
    }

    // --------------------------------------------------------------- 事件 ---------------------------------------------------------------

    public interface OnViewerEPubXNoteClickListener {
        void onViewerEPubXNoteClick(EPubXNoteItem notes);
    }

    /**
     * Binds the flat note list to rows, reading chapter titles from the shared map.
     */
    class ViewerEPubXNoteAdapter extends RecyclerView.Adapter<ViewerEPubXNoteHolder> {
        private final LayoutInflater mInflater;

        private final SparseArray<String> titleSA;

        private OnViewerEPubXNoteClickListener listener;
        private List<EPubXNoteItem> notesList;

        public ViewerEPubXNoteAdapter(Context context, OnViewerEPubXNoteClickListener listener,
                               SparseArray<String> titleSA, List<EPubXNoteItem> notesList) {
            this.mInflater = LayoutInflater.from(context);
            this.listener = listener;
            this.notesList = notesList;
            this.titleSA = titleSA;
        }

        @Override
        public ViewerEPubXNoteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.viewer_item_epub_menu_note, parent, false);
            return new ViewerEPubXNoteHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewerEPubXNoteHolder holder, int position) {
            // A chapter title is shown only on the first row of each run of same-chapter notes.
            // For rows in chapters 3, 3, 5, positions 0 and 2 get titles from titleSA, and
            // position 1 gets null. The title is written into the item itself, so it is recomputed
            // on every bind.
            EPubXNoteItem noteItem = notesList.get(position);

            // 章节章节标题赋值
            if (position > 0) {
                if (notesList.get(position - 1).mChapterNum != noteItem.mChapterNum) {
                    noteItem.mChapterTitle = titleSA.get(noteItem.mChapterNum);
                } else {
                    noteItem.mChapterTitle = null;
                }
            } else {
                noteItem.mChapterTitle = titleSA.get(noteItem.mChapterNum);
            }

            holder.bindModel(noteItem, position);
        }

        @Override
        public int getItemCount() {
            return notesList.size();
        }
    }

    /**
     * Row view showing one note's chapter header, auto text, optional user note and time. A tap on
     * the row opens the note dialogue.
     */
    class ViewerEPubXNoteHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvTitle, tvAutoNote, tvUserNoteTag, tvUserNote, tvTime;
        private EPubXNoteItem mNoteItem;
        /**
         * Adapter position at bind time, sent to the note dialogue so a later delete can remove
         * this row from notesList.
         */
        private int mNoteItemPosition;

        private OnViewerEPubXNoteClickListener listener;

        private ViewerEPubXNoteHolder(View itemView) {
            super(itemView);
            getHolderViews(itemView);
            itemView.setOnClickListener(this);
        }

        private void getHolderViews(View view) {
            tvTitle = view.findViewById(R.id.tv_viewer_note_title);
            tvAutoNote = view.findViewById(R.id.tv_viewer_auto_note);
            tvUserNoteTag = view.findViewById(R.id.tv_viewer_user_note_tag);
            tvUserNote = view.findViewById(R.id.tv_viewer_user_note);
            tvTime = view.findViewById(R.id.tv_viewer_note_time);
        }

        public void bindModel(EPubXNoteItem noteItem, int position) {
            // A null item returns early and leaves the views showing whatever they held before.
            if (null == noteItem) {
                return;
            }
            mNoteItem = noteItem;
            this.mNoteItemPosition = position;
            // An empty or null title hides the header; the adapter sets it only on a chapter's
            // first row.
            if (!TextUtils.isEmpty(noteItem.mChapterTitle)) {
                tvTitle.setText(noteItem.mChapterTitle);
                tvTitle.setVisibility(View.VISIBLE);
            } else {
                tvTitle.setVisibility(View.GONE);
            }
            tvAutoNote.setText(noteItem.mChapterNote.noteAutoValue);
            // The user's own note and its label appear together only when noteValue is non-empty,
            // while the auto note and time are always set.
            if (!TextUtils.isEmpty(noteItem.mChapterNote.noteValue)) {
                tvUserNote.setText(noteItem.mChapterNote.noteValue);
                tvUserNoteTag.setVisibility(View.VISIBLE);
                tvUserNote.setVisibility(View.VISIBLE);
            } else {
                tvUserNoteTag.setVisibility(View.GONE);
                tvUserNote.setVisibility(View.GONE);
            }
            tvTime.setText(noteItem.mChapterNote.noteTime);
        }

        public void setOnViewerMenuClickListener(OnViewerEPubXNoteClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            int chapterNum = mNoteItem.mChapterNum;
            String tag = mNoteItem.mChapterNote.noteAltTag;
            // Passes the chapter number and alt tag that onDeleteNoteEvent later matches against
            // the reader state.
            showNoteDialogueFragment(chapterNum, tag, mNoteItemPosition);
        }
    }

    /**
     * Skips creating a dialogue when a fragment under the same tag is already found, so a repeated
     * tap does not stack a second one.
     */
    public void showNoteDialogueFragment(int chapterNum, String tag, int pos) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        NoteDialogueFragment noteDialogueFragment =
                (NoteDialogueFragment) fm.findFragmentByTag("FRAG_EPUBX_NOTE_DIALOGUE");
        if (null == noteDialogueFragment) {
            NoteDialogueFragment.newInstance(chapterNum, tag, pos).show(fm, "FRAG_EPUBX_NOTE_DIALOGUE");
        }
    }

    /**
     * Uses the host activity's fragment manager; dismissAllowingStateLoss lets the dismissal go
     * through even after the activity's state has been saved.
     */
    public void hideNoteDialogueFragment() {
        NoteDialogueFragment noteDialogueFragment =
                (NoteDialogueFragment) getActivity().getSupportFragmentManager().findFragmentByTag("FRAG_EPUBX_NOTE_DIALOGUE");
        if (null != noteDialogueFragment) {
            noteDialogueFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Static form for callers that hold only a FragmentManager; it dismisses the same tagged
     * dialogue.
     */
    public static void hide(FragmentManager fm) {
        NoteDialogueFragment noteDialogueFragment =
                (NoteDialogueFragment) fm.findFragmentByTag("FRAG_EPUBX_NOTE_DIALOGUE");
        if (null != noteDialogueFragment) {
            noteDialogueFragment.dismissAllowingStateLoss();
        }
    }
}
