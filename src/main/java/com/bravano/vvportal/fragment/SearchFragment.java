/*
 * Runs the store search screen: an input box and one button above a container that holds either a
 * primary panel (SearchPrimaryFragment) or a result panel (SearchResultFragment). Both children
 * live in the child fragment manager under tags suffixed with the instance's tag, so they are
 * found again after recreation. currentFrag records which panel is shown, and the button's label
 * acts as its mode: the cancel label leaves the screen through the activity's back press, and the
 * search label runs a search. Searches from the keyboard action, the button or the primary panel's
 * DoSearchListener all end in onSearchClick and then addResultFrag. afterTextChanged switches the
 * label as the user edits.
 */
package com.bravano.vvportal.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.interfaces.StoreOpenBookDetailListener;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.util.FragmentWorker;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.util.UITool;

public class SearchFragment extends VVPBaseFragment implements View.OnClickListener, TextView.OnEditorActionListener, TextWatcher, SearchPrimaryFragment.DoSearchListener {

    //ui
    private TextView btnSearch;
    private EditText etSearch;
    private View btnDelete;

    //data
    private int currentFrag;
    private static final int PRIM = 0;
    private static final int RESULT = 1;
    private static final String TAG_FRAG_SEARCH_PRIM = "frag_search_prim";
    private static final String TAG_FRAG_SEARCH_RESULT = "frag_search_result";
    /**
     * True once the button has been switched to the search label by typing; on the result panel it
     * keeps later edits from flipping the label back.
     */
    private boolean textSearchFlag;
    private String word;
    /**
     * Suffix for both child fragment tags, and passed on to the children as their own tag.
     */
    private long tag;
    private String fragTag;
    private int companyId;

    //key
    public static final String KEY_COMPANY_ID = "KEY_COMPANY_ID";
    public static final String KEY_WORD = "KEY_WORD";
    public static final String KEY_TAG = "KEY_TAG";
    private static final String FRAG_TAG = "FRAG_TAG";
    private static final String KEY_TEXT_FLAG = "KEY_TEXT_FLAG";
    private static final String KEY_CUR_FRAG = "KEY_CUR_FRAG";

    //listener
    private StoreOpenBookDetailListener mStoreOpenBookDetailListener;

    //activity
    private BookStoreActivity mActivity;

    public SearchFragment() {
        // Required empty public constructor
    }

    /**
     * A non-empty word makes initFragment open straight onto results for that word instead of the
     * primary panel.
     */
    public static SearchFragment newInstance(String word, long tag, String fragTag, int companyId) {
        SearchFragment fragment = new SearchFragment();

        Bundle args = new Bundle();
        args.putString(KEY_WORD, word);
        args.putInt(KEY_COMPANY_ID, companyId);
        args.putLong(KEY_TAG, tag);
        args.putString(FRAG_TAG, fragTag);
        fragment.setArguments(args);

        return fragment;
    }

    public void setFragClickListeners(StoreOpenBookDetailListener listener) {
        mStoreOpenBookDetailListener = listener;
    }

    @Override
    protected void onAttachContext(Context context) {
        mActivity = (BookStoreActivity) getActivity();
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, word stays null, tag falls back to the current time in milliseconds,
        // and companyId stays 0.
        Bundle args = getArguments();
        if (args != null) {
            // The saved word takes priority over the argument; initFragment sets it to null once
            // used, so after recreation the initial word is not searched a second time.
            if (savedInstanceState != null) {
                word = savedInstanceState.getString(KEY_WORD);
            } else {
                word = args.getString(KEY_WORD);
            }
            tag = args.getLong(KEY_TAG);
            fragTag = args.getString(FRAG_TAG);
            companyId = args.getInt(KEY_COMPANY_ID);
        } else {
            tag = System.currentTimeMillis();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search, container, false);

        btnSearch = (TextView) v.findViewById(R.id.btn_search_search);
        etSearch = (EditText) v.findViewById(R.id.et_search_search);
        btnDelete = v.findViewById(R.id.btn_search_delete);

        setListener();

        // Restored before initFragment, which reads and may change currentFrag.
        if (savedInstanceState != null) {
            currentFrag = savedInstanceState.getInt(KEY_CUR_FRAG);
            textSearchFlag = savedInstanceState.getBoolean(KEY_TEXT_FLAG);
        } else {
            currentFrag = PRIM;
        }

        // Runs after setListener, so text that initFragment puts into the box already reaches the
        // text watcher.
        initFragment();

        requestSearchFocus(savedInstanceState);

        // The empty listener makes the root clickable, so taps on it are consumed and do not fall
        // through to views underneath.
        v.setOnClickListener(v1 -> {
        });

        return v;
    }

    private void requestSearchFocus(Bundle savedInstanceState) {
        // Focus and keyboard are requested on first creation when the box is unfocused, or
        // whenever the primary panel is the current one; the keyboard request is posted 500 ms
        // later.
        if ((savedInstanceState == null && !etSearch.isFocused()) || currentFrag == PRIM) {
            etSearch.requestFocus();
            etSearch.postDelayed(() -> {
                InputMethodManager imm = (InputMethodManager) VVPApplication.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 500);
        }
    }

    private void setListener() {
        btnSearch.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        etSearch.setOnEditorActionListener(this);
        etSearch.addTextChangedListener(this);
    }

    private void initFragment() {
        FragmentManager fm = getChildFragmentManager();

        // Children restored by the child manager are found here by tag and reused instead of being
        // added a second time.
        SearchPrimaryFragment primFrag = (SearchPrimaryFragment) fm.findFragmentByTag(TAG_FRAG_SEARCH_PRIM + tag);

        SearchResultFragment resultFrag = (SearchResultFragment) fm.findFragmentByTag(TAG_FRAG_SEARCH_RESULT + tag);

        FragmentTransaction ft = FragmentWorker.getTransactionWithAnimAlpha(fm);

        // 初始化 进入的是 primary
        if (currentFrag == PRIM) {
            // The primary panel is missing only on first creation, so this branch builds the
            // initial state.
            if (primFrag == null) {
                primFrag = SearchPrimaryFragment.newInstance(tag, companyId);
                primFrag.setDoSearchListener(this);
                ft.add(R.id.search_container, primFrag, TAG_FRAG_SEARCH_PRIM + tag);


                // Trace for word "cat": the box shows "cat", the button gets the cancel label with
                // delete hidden, the result panel is added with "cat" and the primary is hidden in
                // the same transaction, then currentFrag becomes RESULT and word is set to null.
                if (!TextUtils.isEmpty(word)) {
                    TextTool.setText(etSearch, word);

                    // Set after the text, so whatever label change the watcher makes in response
                    // to the text is overwritten.
                    setBtnSearchTextCancel(true);

                    if (resultFrag == null) {
                        resultFrag = SearchResultFragment.newInstance(word, tag, companyId);
                        resultFrag.setFragClickListeners(mStoreOpenBookDetailListener);
                        ft.add(R.id.search_container, resultFrag, TAG_FRAG_SEARCH_RESULT + tag).hide(primFrag);
                    }

                    textSearchFlag = false;
                    currentFrag = RESULT;
                    word = null;
                }

                ft.commitAllowingStateLoss();
            } else {
                // Recreated with the primary current: show it again if a result panel also exists.
                if (resultFrag != null) {
                    ft.show(primFrag).hide(resultFrag).commitAllowingStateLoss();
                    // Listeners are plain fields that are not restored with the children, so they
                    // are attached again after recreation.
                    resultFrag.setFragClickListeners(mStoreOpenBookDetailListener);
                }
                primFrag.setDoSearchListener(this);
            }
        } else {
            // If either child is missing, no transaction is committed and the listeners are not
            // attached.
            if (primFrag != null && resultFrag != null) {
                ft.hide(primFrag).show(resultFrag).commitAllowingStateLoss();
                primFrag.setDoSearchListener(this);
                resultFrag.setFragClickListeners(mStoreOpenBookDetailListener);
            }
        }
    }

    /**
     * The label is always set to the cancel string; flag true also hides the delete button, and
     * false leaves delete as it is, which is how onSearchClick uses it.
     */
    private void setBtnSearchTextCancel(boolean flag) {
        TextTool.setText(btnSearch, getString(R.string.sts_14027));
        if (flag) btnDelete.setVisibility(View.INVISIBLE);
    }

    private void setBtnSearchTextSearch() {
        TextTool.setText(btnSearch, getString(R.string.sts_19008));

        btnDelete.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing if the primary is already current or if either child is missing; in the latter
     * case currentFrag stays unchanged.
     */
    private void showPrimFrag() {
        if (currentFrag == PRIM) return;

        FragmentManager fm = getChildFragmentManager();
        SearchPrimaryFragment primFrag = (SearchPrimaryFragment) fm.findFragmentByTag(TAG_FRAG_SEARCH_PRIM + tag);
        Fragment resultFrag = fm.findFragmentByTag(TAG_FRAG_SEARCH_RESULT + tag);

        if (primFrag != null && resultFrag != null) {
            FragmentTransaction ft = FragmentWorker.getTransactionWithAnimAlpha(fm);
            ft.show(primFrag).hide(resultFrag).commitAllowingStateLoss();
            // Asks the primary panel to request search history again by broadcast each time it is
            // shown.
            primFrag.getRecordData();
            currentFrag = PRIM;
        }
    }

    /**
     * The first search adds a result panel with the keyword as its argument; later ones reuse the
     * existing panel, clearing its data and then requesting the new keyword. Without a primary
     * panel nothing changes, including currentFrag.
     */
    private void addResultFrag(String keyWord) {
        FragmentManager fm = getChildFragmentManager();
        Fragment primFrag = fm.findFragmentByTag(TAG_FRAG_SEARCH_PRIM + tag);
        SearchResultFragment resultFrag = (SearchResultFragment) fm.findFragmentByTag(TAG_FRAG_SEARCH_RESULT + tag);

        if (primFrag != null) {
            FragmentTransaction ft = FragmentWorker.getTransactionWithAnimAlpha(fm);

            if (resultFrag == null) {
                resultFrag = SearchResultFragment.newInstance(keyWord, tag, companyId);
                resultFrag.setFragClickListeners(mStoreOpenBookDetailListener);
                ft.add(R.id.search_container, resultFrag, TAG_FRAG_SEARCH_RESULT + tag).hide(primFrag).commitAllowingStateLoss();
            } else {
                resultFrag.clearData();
                ft.hide(primFrag).show(resultFrag).commitAllowingStateLoss();
                resultFrag.getSearchResult(keyWord);
            }

            currentFrag = RESULT;
        }
    }

    /**
     * Saves the panel, the label flag and any unused initial word; onCreate and onCreateView read
     * them back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(KEY_CUR_FRAG, currentFrag);
        outState.putBoolean(KEY_TEXT_FLAG, textSearchFlag);
        outState.putString(KEY_WORD, word);
    }

    /**
     * 按下搜索键
     */
    private void onSearchClick(String keyWord) {
        // Clearing focus first matters: afterTextChanged checks focus on the result panel and
        // would otherwise treat a later text change as typing.
        etSearch.clearFocus();

        // Input is trimmed by the callers, so text of only spaces counts as empty; clearing the
        // box then makes the watcher show the primary panel.
        if (TextUtils.isEmpty(keyWord)) {
            // 搜索框为空
            mActivity.showToast(R.string.sts_19004);
            etSearch.getText().clear();

        } else {
            // 搜索框不为空 且有网络
            if (RequestWorker.networkIsAvailable()) {
                addResultFrag(keyWord);
                // Label becomes cancel while delete stays visible, so the keyword can still be
                // cleared from the results.
                setBtnSearchTextCancel(false);

                // Reset so that only a focused edit switches the label back to search.
                textSearchFlag = false;

            } else {
                mActivity.errToastNetwork();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that UITool.quickClick reports are ignored.
        if (UITool.quickClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_search_search: {
                String txtEtSearch = etSearch.getText().toString();
                String txtBtn = btnSearch.getText().toString();
                final String keyWord = txtEtSearch.trim();

                // The button's current label decides the action; an empty label is handled like
                // the cancel label.
                if (TextUtils.isEmpty(txtBtn)) {
                    popToPrimary();

                } else {
                    if (txtBtn.equals(getString(R.string.sts_14027))) {
                        // 返回字符时 返回主页
                        popToPrimary();

                    } else if (txtBtn.equals(getString(R.string.sts_19008))) {
                        // 搜索字符时 搜索内容
                        onSearchClick(keyWord);
                    }
                }
            }
            break;
            // Clearing the box fires afterTextChanged, which restores the cancel label and the
            // primary panel.
            case R.id.btn_search_delete:
                etSearch.getText().clear();
                break;
        }
    }

    /**
     * Leaves the search screen through the activity's back handling.
     */
    private void popToPrimary() {
        mActivity.onBackPressed();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard is hidden for every editor action, including those that then return false.
        UITool.hideInput(mActivity);
        if (EditorInfo.IME_ACTION_SEARCH != actionId) {
            return false;
        }
        final String keyWord = etSearch.getText().toString().trim();
        onSearchClick(keyWord);
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Trace: empty text gives the cancel label, hides delete and shows the primary. On the
     * primary, any text gives the search label. On results, an earlier switch keeps the search
     * label; otherwise the label turns to search only if the box has focus, and an unfocused
     * change, such as text set by code after a search, turns it back to cancel.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // 发生文字变更时
        if (TextUtils.isEmpty(etSearch.getText().toString())) {
            // 输入为空 文字变为取消 隐藏×
            setBtnSearchTextCancel(true);
            showPrimFrag();

            textSearchFlag = false;

        } else {
            // 输入不为空 判断是在 prim 还是 result
            if (currentFrag == RESULT) {
                // 在 result
                // 判断之前是否由于输入为空 已经显示取消 如果由于文字变化 则不进行按钮切换
                if (textSearchFlag) {
                    setBtnSearchTextSearch();

                } else {
                    if (etSearch.isFocused()) {
                        setBtnSearchTextSearch();
                        textSearchFlag = true;

                    } else {
                        setBtnSearchTextCancel(true);
                        textSearchFlag = false;
                    }
                }

            } else {
                // 在 prim 文字都变为搜索
                setBtnSearchTextSearch();
                textSearchFlag = true;
            }
        }
    }

    /**
     * The primary panel has already checked the network before calling; the text is put into the
     * box first, so the input shows the chosen keyword before the search.
     */
    @Override
    public void doSearch(String keyWord) {
        if (RequestWorker.networkIsAvailable()) {
            final String key = keyWord.trim();
            TextTool.setText(etSearch, key);
            onSearchClick(key);
        } else {
            mActivity.errToastNetwork();
        }
    }
}
