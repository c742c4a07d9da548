/*
 * Shows one EPUB chapter as pages: newInstance packs the shared reader state, draw flag and
 * chapter number into arguments, and onCreate reads them back. onCreateView builds the page frame
 * and a transparent CustomWebView, then hands both to an EPubXDrawView, which renders the chapter
 * and calls back through EPubXPageRefresh to update the title, page counter and image overlay.
 * EventBus handlers turn toolbar, page-turn, note, search and audio events into calls on that draw
 * view. Handlers run only between registration at the end of onCreateView and unregistration in
 * onDestroyView, and chapter-bound events are ignored unless their chapter number matches this
 * fragment's.
 */
package com.bravano.vvportal.epubx.activity.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.epubx.activity.ActivityStatus;
import com.bravano.vvportal.epubx.activity.entity.EPubXConstValue;
import com.bravano.vvportal.epubx.activity.variables.ViewerEPubState;
import com.bravano.vvportal.epubx.activity.view.CustomWebView;
import com.bravano.vvportal.epubx.activity.view.EPubXDrawView;
import com.bravano.vvportal.epubx.event.ActivityEvent;
import com.bravano.vvportal.epubx.event.CancelEditNoteEvent;
import com.bravano.vvportal.epubx.event.ClearSearchEvent;
import com.bravano.vvportal.epubx.event.DeleteNoteEvent;
import com.bravano.vvportal.epubx.event.FinishEditNoteEvent;
import com.bravano.vvportal.epubx.event.HideActionModeEvent;
import com.bravano.vvportal.epubx.event.NoteMenuClickedEvent;
import com.bravano.vvportal.epubx.event.ShowBookPageEvent;
import com.bravano.vvportal.epubx.event.SwitchTurnPageKindEvent;
import com.bravano.vvportal.epubx.event.SwitchWebviewAudioEvent;
import com.bravano.vvportal.epubx.event.SyncBookNoteEvent;
import com.bravano.vvportal.epubx.event.TurnPageEvent;
import com.bravano.vvportal.epubx.event.VolumeTurnPageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * EPUB 的一个章节：WebView 按页显示章节内容
 */
public class EPubXPageFragment extends VVPBaseFragment implements EPubXPageRefresh {

    /**
     * Reader state shared with the draw view; this class reads margins, night mode and font color
     * from it.
     */
    private ViewerEPubState mEpubState;
    private boolean mSwitchDraw;
    private int mChapterNum;

    private ActivityStatus mActivityStatus;
    private EPubXDrawView mDrawView;

    private TextView tvTitle;
    private TextView tvPageNum;
    private ImageView ivImage;

    /**
     * Values go through the arguments Bundle rather than fields, so they survive fragment
     * recreation and onCreate can restore them; epubState must be Serializable.
     */
    public static EPubXPageFragment newInstance(ViewerEPubState epubState, boolean switchDraw, int chapterNum) {
        EPubXPageFragment fragment = new EPubXPageFragment();
        Bundle args = new Bundle();
        args.putSerializable("epubState", epubState);
        args.putBoolean("switchDraw", switchDraw);
        args.putInt("chapterNum", chapterNum);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        // Throws ClassCastException if the host activity does not implement ActivityStatus.
        mActivityStatus = (ActivityStatus) getActivity();
    }

    @Override
    public void onDetach() {
        // Cleared so the fragment holds no activity reference after detaching.
        mActivityStatus = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Assumes the fragment was built by newInstance; without arguments, args is null and this
        // line throws.
        mEpubState = (ViewerEPubState) args.getSerializable("epubState");
        mSwitchDraw = args.getBoolean("switchDraw");
        mChapterNum = args.getInt("chapterNum");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viewer_fragment_epubx_page, container, false);
        tvTitle = view.findViewById(R.id.tv_epubx_page_title);
        tvPageNum = view.findViewById(R.id.tv_epubx_page_num);
        ivImage = view.findViewById(R.id.iv_epubx_page_image);
        FrameLayout flWeb = view.findViewById(R.id.fl_epubx_page_web);

        // The cast requires the frame's parent in the layout to be a RelativeLayout; one
        // horizontal margin is applied to both the left and right sides.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) flWeb.getLayoutParams();
        lp.setMargins(mEpubState.webViewMarginH, mEpubState.webViewMarginT, mEpubState.webViewMarginH, mEpubState.webViewMarginB);
        flWeb.setLayoutParams(lp);

        CustomWebView webView = new CustomWebView(getContext());
        webView.setBackgroundColor(Color.TRANSPARENT);
        flWeb.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Sets the initial header color for the current mode; toolbar events change it later.
        setTextColor(mEpubState.isNightMode);
        // Tapping the enlarged image dismisses it.
        ivImage.setOnClickListener(v -> hideImage());

        // Relies on onAttachContext having already set mActivityStatus, since attachment precedes
        // view creation.
        mDrawView = new EPubXDrawView(getContext(), mActivityStatus, webView, mEpubState, mSwitchDraw, mChapterNum);
        mDrawView.setPageRefresh(this);

        // Registered last, so any delivered event finds mDrawView already built.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the draw view is freed, so no handler can reach a released view.
        EventBus.getDefault().unregister(this);
        if (mDrawView != null) {
            mDrawView.freeDrawView();
            mDrawView = null;
        }
        super.onDestroyView();
    }

    private void setTextColor(boolean nightMode) {
        // Night mode uses the darker gray, so the header text stays dim against a dark background.
        int color = Color.parseColor(nightMode ? "#666666" : "#999999");
        tvTitle.setTextColor(color);
        tvPageNum.setTextColor(color);
    }

    /**
     * False after the view is destroyed or when an event targets another chapter, so only the
     * matching live fragment acts.
     */
    private boolean isMyChapter(int chapterNum) {
        return mDrawView != null && chapterNum == mChapterNum;
    }

    // 字号、行距、字体改变后重新排版：当前章节按阅读进度定位，其他章节回到章节首页或尾页
    private void relayoutPage(int curChapterNum) {
        // Example: if the reader is in chapter 3, the fragment for chapter 3 keeps its position by
        // percentage, while the fragment for chapter 4 is set to land on its first or last page.
        mDrawView.updateTurnChapterKind(curChapterNum == mChapterNum
                ? EPubXConstValue.TurnChapterKind.TURN_OUT_CHAPTER_PERCENT
                : EPubXConstValue.TurnChapterKind.TURN_OUT_CHAPTER_DOWN_UP);
    }

    //------  EPubXPageRefresh  ------//

    @Override
    public void refreshPageTitle(String title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    @Override
    public void refreshPageNum(boolean isOddLeft, int pageNum, int done) {
        if (tvPageNum != null) {
            // Example: pageNum 5 and done 12 show "5/12"; if either is zero or negative, the
            // counter is blanked. isOddLeft is not used here.
            tvPageNum.setText(pageNum > 0 && done > 0 ? pageNum + "/" + done : "");
        }
    }

    @Override
    public void showImage(String path) {
        // decodeFile yields null for a missing or undecodable file, in which case nothing is
        // shown.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            showImage(bitmap);
        }
    }

    @Override
    public void showImage(Bitmap bitmap) {
        if (ivImage != null) {
            ivImage.setImageBitmap(bitmap);
            ivImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideImage() {
        // Acts only while visible; dropping the bitmap releases the overlay's reference to it.
        if (ivImage != null && ivImage.getVisibility() == View.VISIBLE) {
            ivImage.setVisibility(View.GONE);
            ivImage.setImageBitmap(null);
        }
    }

    //------  事件  ------//

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActivityEvent(ActivityEvent event) {
        // Events can arrive before the draw view exists or after it is freed.
        if (mDrawView == null) {
            return;
        }
        // These settings events carry no chapter filter, so every live page fragment applies them.
        switch (event.getEventKind()) {
            case EPubXConstValue.ToolBarSettingKind.DAY_MODE:
                // A true day mode resets colors through setDayMode; otherwise the stored font
                // color and the event's background color are applied directly.
                if (event.getDayMode()) {
                    mDrawView.setDayMode(true);
                } else {
                    mDrawView.setFontColor(mEpubState.fontColor);
                    mDrawView.setBackgroundColor(event.getColor());
                }
                setTextColor(event.getDayMode());
                break;
            case EPubXConstValue.ToolBarSettingKind.BACKGROUND_COLOR:
                mDrawView.setFontColor(mEpubState.fontColor);
                mDrawView.setBackgroundColor(event.getColor());
                setTextColor(false);
                break;
            case EPubXConstValue.ToolBarSettingKind.FONT_SIZE:
                // The turn-chapter kind is set before the font changes, so the re-layout that
                // follows knows where each chapter should land; the page count is then recomputed.
                relayoutPage(event.getChapterNum());
                mDrawView.setFontSize(false, event.getFontSize());
                mDrawView.computeChapterPageSum(300);
                break;
            case EPubXConstValue.ToolBarSettingKind.FONT_LINE_HEIGHT:
                relayoutPage(event.getChapterNum());
                mDrawView.setFontLineHeight(event.getFontLineHeight());
                mDrawView.computeChapterPageSum(300);
                break;
            case EPubXConstValue.ToolBarSettingKind.FONT_FAMILY:
                relayoutPage(event.getChapterNum());
                // Unlike font size and line height, no page-count recomputation is requested after
                // a font family change.
                mDrawView.setFontFamily(0, event.getFontFamily());
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTurnPageEvent(TurnPageEvent event) {
        if (!isMyChapter(event.getChapterNum())) {
            return;
        }
        // A non-empty page tag takes precedence over the numeric page number.
        if (!TextUtils.isEmpty(event.getStrPageNum())) {
            mDrawView.gotoPageByTag(event.getTurnPageKind(), event.getStrPageNum(), event.getIsSearch());
        } else {
            mDrawView.gotoLoadedPage(event.getTurnPageKind(), event.getPageNum(), event.getIsNeedShowProgree());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVolumeTurnPageEvent(VolumeTurnPageEvent event) {
        if (isMyChapter(event.getChapterNum())) {
            // Volume-key page turns reach only the matching chapter.
            mDrawView.gotoPageByVolume(event.getTurnPageKind());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowBookPageEvent(ShowBookPageEvent event) {
        if (mDrawView != null) {
            // Not chapter-filtered: every live fragment receives the book-wide page total.
            mDrawView.showBookPageNum(event.getBookPageSum());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void clearSearchHighLight(ClearSearchEvent event) {
        if (mDrawView != null && event.isClearSearch()) {
            // An empty search string removes the existing highlight.
            mDrawView.highLightSearchString("");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchTurnPageKind(SwitchTurnPageKindEvent event) {
        if (mDrawView != null) {
            // Applied to every live fragment, so all chapters share one turn style.
            mDrawView.switchTurnPageKind(event.getTurnPageKind());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchWebviewAudioEvent(SwitchWebviewAudioEvent event) {
        if (!isMyChapter(event.getChapterNum())) {
            return;
        }
        // Forwards the host's media lifecycle to the web view content; kinds not listed are
        // ignored.
        switch (event.getSwitchKind()) {
            case EPubXConstValue.AVSwitchKind.ON_PAUSE:
                mDrawView.doOnPause();
                break;
            case EPubXConstValue.AVSwitchKind.ON_RESUME:
                mDrawView.doOnResume();
                break;
            case EPubXConstValue.AVSwitchKind.ON_CLEAR:
                mDrawView.doOnClear();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteNoteEvent(DeleteNoteEvent event) {
        if (isMyChapter(event.getChapterNum())) {
            // Removes the notes on the given page of this chapter.
            mDrawView.clearNote(event.getChapterNum(), event.getPageNum());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelEditNoteEvent(CancelEditNoteEvent event) {
        // Only a confirmed deletion removes the note; it is found by its tag, not by page.
        if (isMyChapter(event.getChapterNum()) && event.isTrueDel()) {
            mDrawView.clearNote(event.getChapterNum(), event.getNoteAltTag());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishNoteEvent(FinishEditNoteEvent event) {
        if (isMyChapter(event.getChapterNum())) {
            // Marks the finished note by its tag in this chapter's view.
            mDrawView.addNoteColor(event.getNoteAltTag());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncBookNoteEvent(SyncBookNoteEvent event) {
        if (mDrawView != null && event.getSyncEpubNote() != null) {
            // Synced notes can change the layout, so every fragment reloads them and then
            // recomputes its page count.
            mDrawView.initPageNotes(event.getSyncEpubNote());
            mDrawView.computeChapterPageSum(300);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideActionModeEvent(HideActionModeEvent event) {
        // Closes the text-selection menu only when the event asks to hide it.
        if (isMyChapter(event.getChapterNum()) && event.getHideStatus()) {
            mDrawView.hideActionMode();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoteMenuClickedEvent(NoteMenuClickedEvent event) {
        if (isMyChapter(event.getChapterNum())) {
            // Starts the selection action for the menu item the user picked.
            mDrawView.startActionMode(event.getItemId());
        }
    }
}
