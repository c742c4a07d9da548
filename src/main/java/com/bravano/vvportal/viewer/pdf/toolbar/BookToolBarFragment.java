/*
 * Tool bar for the PDF book reader, driven by the ViewerBookState it takes from the hosting
 * BookActivity in onCreate. That makes a BookActivity host a precondition, and the state must be
 * set before onCreateView fills the title and page label. The view stays registered on EventBus
 * from onCreateView until onDestroyView. Two event handlers keep the question-check button tied to
 * the current left page and hide it while the pager is dragged. The menu and search panels are
 * fragments looked up by tag in the activity's fragment manager, so repeated taps reuse one
 * instance. Media-control and question-check clicks are forwarded and then restart the delayed
 * auto-hide.
 */
package com.bravano.vvportal.viewer.pdf.toolbar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bravano.vvportal.R;
import com.bravano.vvportal.dimension.DimensionTool;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.search.view.ViewerSearchFragment;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.viewer.fragment.ViewerToolBarBaseFragment;
import com.bravano.vvportal.viewer.pdf.PDFPresenter;
import com.bravano.vvportal.viewer.pdf.event.PageScrollStateChangeEvent;
import com.bravano.vvportal.viewer.pdf.event.SetBtnQuestionCheckVisibilityEvent;
import com.bravano.vvportal.viewer.pdf.menu.PDFMenuFragment;
import com.bravano.vvportal.viewer.pdf.variables.ViewerBookState;
import com.bravano.vvportal.worker.uiworker.DialogFragmentWorker;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * PDF 阅读器工具条
 */
public class BookToolBarFragment extends ViewerToolBarBaseFragment {

    /**
     * Tags under which the menu dialog and search panel are added and later found. Showing, hiding
     * and the is-shown check all depend on these strings matching.
     */
    public final static String TAG_FRAG_PDF_MENU = "tag_frag_pdf_menu";
    public final static String TAG_FRAG_PDF_SEARCH = "tag_frag_pdf_search";

    /**
     * Same object the activity holds. It is also stored as viewerBaseState for the base class, so
     * writes such as searchBarVisible land in shared state.
     */
    private ViewerBookState bookState;

    // 连续点读
    private ImageButton btnMediaControl;
    // 批改
    private ImageButton btnQuestionCheck;
    // 翻页拖动前批改按钮是否显示
    private boolean questionCheckVisibleBeforeDrag;

    public static BookToolBarFragment newInstance() {
        return new BookToolBarFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, which reads bookState.book and the page numbers. The cast
        // fails unless the host is a BookActivity.
        bookState = ((BookActivity) getActivity()).bookState;
        viewerBaseState = bookState;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viewer_fragment_book_tool_bar, container, false);

        getViews(view);

        initVolleyTag(savedInstanceState);

        initToolBarVisible();

        setListeners();

        showSwitchBtnAndDelayHidden();

        TextTool.setGoodsName(mBookNameView, bookState.book);

        // The double label is used only in landscape with left-right turning and without forced
        // single-page mode; any other case shows a single page number.
        setNavigatorPageNum(bookState.leftPageNo, bookState.rightPageNo, bookState.pageCounts,
                !bookState.isUpDownTurning && DimensionTool.isLandscape() && !bookState.isLandSingle);

        // Paired with unregister in onDestroyView, so handlers never touch buttons of a destroyed
        // view.
        EventBus.getDefault().register(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    protected void getViews(View view) {
        super.getViews(view);
        btnMediaControl = view.findViewById(R.id.btn_media_control);
        btnQuestionCheck = view.findViewById(R.id.btn_question_check);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        btnMediaControl.setOnClickListener(this);
        btnQuestionCheck.setOnClickListener(this);
        // Starts hidden. It becomes visible only after a SetBtnQuestionCheckVisibilityEvent for
        // the current left page.
        btnQuestionCheck.setVisibility(View.GONE);
    }

    public void setToolBarBaseListener(BookToolBarBaseListener listener) {
        toolBarBaseListener = listener;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setBtnQuestionCheckVisibility(SetBtnQuestionCheckVisibilityEvent event) {
        // Events for other pages are dropped; for example, an event for page 7 while leftPageNo is
        // 6 changes nothing. The accepted visibility is remembered so a finished drag can restore
        // it.
        if (btnQuestionCheck == null || event.pageNo != bookState.leftPageNo) return;
        btnQuestionCheck.setVisibility(event.visible ? View.VISIBLE : View.GONE);
        btnQuestionCheck.setSelected(event.checkStatus);
        questionCheckVisibleBeforeDrag = event.visible;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPDFPagerScrollStateChange(PageScrollStateChangeEvent event) {
        if (btnQuestionCheck == null) return;
        // Hidden during a drag. On release the button returns to the last accepted event's
        // visibility, not its current one, which is GONE while dragging.
        if (event.isDrag) {
            btnQuestionCheck.setVisibility(View.GONE);
        } else {
            btnQuestionCheck.setVisibility(questionCheckVisibleBeforeDrag ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * With left 4, right 5, count 20 and isDouble, the label reads "4-5/20". Without a valid left
     * page (left 0, right 1) the single form uses the right page: "1/20". If right exceeds the
     * count (left 20, right 21 of 20), the single form gives "20/20".
     */
    public void setNavigatorPageNum(int leftPageNo, int rightPageNo, int pageCount, boolean isDouble) {
        if (mPageNumberView == null) return;
        if (isDouble && leftPageNo >= 1 && rightPageNo <= pageCount) {
            mPageNumberView.setText(String.format(Locale.getDefault(), "%d-%d/%d", leftPageNo, rightPageNo, pageCount));
        } else {
            int pageNo = leftPageNo >= 1 ? leftPageNo : rightPageNo;
            mPageNumberView.setText(String.format(Locale.getDefault(), "%d/%d", pageNo, pageCount));
        }
    }

    public void setBtnBookMarkImage(boolean isMark) {
        if (btnBookMark != null) btnBookMark.setSelected(isMark);
    }

    public void setMediaControlSelected(boolean selected) {
        if (btnMediaControl != null) btnMediaControl.setSelected(selected);
    }

    public void hideBtnLogin() {
        if (btnLogin == null) return;
        btnLogin.setVisibility(View.GONE);
        btnBuy.setVisibility(View.GONE);
    }

    /**
     * Clears the menu button's selected state and restarts auto-hide. The base class reaches this
     * through onMenuFragmentHide.
     */
    public void onMenuHide() {
        if (btnFooterMenu == null) return;
        btnFooterMenu.setSelected(false);
        toolBarDelayHidden();
    }

    @Override
    protected void showMenuFragment() {
        FragmentManager fm = mActivity.getSupportFragmentManager();
        // A second dialog is created only if none is registered under the tag, so repeated taps
        // never stack menus.
        if (fm.findFragmentByTag(TAG_FRAG_PDF_MENU) == null) {
            PDFMenuFragment.newInstance().show(fm, TAG_FRAG_PDF_MENU);
        }
        btnFooterMenu.setSelected(true);
    }

    @Override
    public void onMenuFragmentHide() {
        onMenuHide();
    }

    @Override
    protected boolean menuFragmentIsShown() {
        Fragment menu = mActivity.getSupportFragmentManager().findFragmentByTag(TAG_FRAG_PDF_MENU);
        return menu != null && menu.isAdded();
    }

    @Override
    protected void showSearchFragment() {
        // The flag is set before the transaction, so bookState reports the bar as visible even if
        // the commit is deferred.
        bookState.searchBarVisible = true;
        FragmentManager fm = mActivity.getSupportFragmentManager();
        ViewerSearchFragment fragSearch = (ViewerSearchFragment) fm.findFragmentByTag(TAG_FRAG_PDF_SEARCH);
        FragmentTransaction ft = fm.beginTransaction();

        // Created and added to the search container only the first time; later calls just show the
        // existing instance.
        if (fragSearch == null) {
            fragSearch = ViewerSearchFragment.newInstance();
            ft.add(R.id.fl_viewer_search_container, fragSearch, TAG_FRAG_PDF_SEARCH);
        }

        // commitAllowingStateLoss lets this run after the activity has saved its state; in that
        // case the change is simply not restored.
        ft.show(fragSearch).commitAllowingStateLoss();
    }

    @Override
    public void hideSearchFragment() {
        // Only asks the fragment to hide its dialog and leaves it added, so the next
        // showSearchFragment finds and reuses it.
        bookState.searchBarVisible = false;
        ViewerSearchFragment fragSearch = (ViewerSearchFragment) mActivity.getSupportFragmentManager().findFragmentByTag(TAG_FRAG_PDF_SEARCH);
        if (fragSearch != null) {
            fragSearch.hideSearchDialog();
        }
    }

    @Override
    protected void handleBtnShareClick() {
        // Shares the book at the current left page.
        DialogFragmentWorker.showShareDialog(mActivity.getSupportFragmentManager(), bookState.book, bookState.leftPageNo, bookState.serialNo);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The switch runs only when checkButtonClick returns false for this view.
        if (!checkButtonClick(v)) {
            switch (v.getId()) {
                case R.id.btn_media_control:
                    if (toolBarBaseListener != null) toolBarBaseListener.onMediaControlButtonClicked(v);
                    toolBarDelayHidden();
                    break;
                case R.id.btn_question_check:
                    // The button is toggled locally first and the new state is passed on. The
                    // second argument is true whenever a single page is shown (landscape single or
                    // up-down turning).
                    boolean checked = !btnQuestionCheck.isSelected();
                    btnQuestionCheck.setSelected(checked);
                    PDFPresenter.questionCheckClickBiz(DimensionTool.isLandscape(), bookState.isLandSingle || bookState.isUpDownTurning, bookState, checked);
                    toolBarDelayHidden();
                    break;
            }
        }
    }
}
