/*
 * Shows either the agreement page or the privacy page in a WebView built in code, with the title
 * and URL chosen by the type argument. Page load progress drives a progress bar, and the title's
 * return button posts a CloseAgreementEvent on the default EventBus. The WebView is created with
 * each view and destroyed in onDestroyView, and onDestroy repeats that teardown.
 * ShowAgreementEvent carries one of the type constants for whoever posts it.
 */
package com.bravano.vvportal.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravano.vvportal.R;
import com.bravano.vvportal.activity.VVPTokenActivity;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.customview.RoundRectProgressBar;
import com.bravano.vvportal.helper.WebViewHelper;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.preference.AppPreference;

import io.reactivex.disposables.CompositeDisposable;

import org.greenrobot.eventbus.EventBus;

public class AgreementFragment extends RichTextWebFragment {

    /**
     * Bundle key shared by newInstance and onCreate.
     */
    private static final String KEY_TYPE = "1";

    /**
     * Type values; any other value, including 0 when there are no arguments, matches neither
     * branch in setViews, so the title and url stay unset.
     */
    public static final int TYPE_AGREEMENT = 1;
    public static final int TYPE_PRIVACY = 2;

    /**
     * Created anew in each onCreateView and cleared in onDestroyView.
     */
    private CompositeDisposable compositeDisposable;

    private ViewGroup containerWeb;

    private RoundRectProgressBar rrpb;

    private PopupFragmentTitle pft;

    private VVPTokenActivity mActivity;

    private WebView webView;

    private int type;
    private String url;

    public static AgreementFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, type);
        AgreementFragment fragment = new AgreementFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        // Casts the context itself, so it must be a VVPTokenActivity.
        mActivity = (VVPTokenActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // destroyWebView nulls the field, so running it here after onDestroyView has already done
        // so changes nothing.
        destroyWebView();

        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt(KEY_TYPE);
        }
    }

    @Override
    public void onDestroyView() {
        // Clear the disposables and tear down the WebView before the view hierarchy is released.
        compositeDisposable.clear();

        destroyWebView();

        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_agreement, container, false);

        compositeDisposable = new CompositeDisposable();

        containerWeb = rootView.findViewById(R.id.container_webview_agreement);
        rrpb = rootView.findViewById(R.id.rrpb_agreement);
        pft = rootView.findViewById(R.id.pft_agreement);

        setViews();

        // consume touches so they don't reach views underneath
        rootView.setOnTouchListener((view, motionEvent) -> true);
        return rootView;
    }

    @Override
    protected void onWebPause() {
        // Pause and resume hooks from RichTextWebFragment, applied to the current WebView.
        WebViewHelper.pauseWebView(webView);
    }

    @Override
    protected void onWebResume() {
        WebViewHelper.resumeWebView(webView);
    }

    private void destroyWebView() {
        if (webView != null) {
            WebViewHelper.destroyWebViewLight(webView);
            webView = null;
        }
    }

    private void setViews() {
        if (type == TYPE_AGREEMENT) {
            pft.setTitle(R.string.sts_15032);
            url = AppPreference.getAgreementUrl();
        } else if (type == TYPE_PRIVACY) {
            pft.setTitle(R.string.privacy);
            url = AppPreference.getPrivacyUrl();
        }

        pft.setMicroLibStyle(mActivity instanceof MicroLibActivity, mActivity.getThemeColor());
        pft.setPTFReturnCallback(() -> EventBus.getDefault().post(new CloseAgreementEvent()));
        // Created with the activity as its context and added to fill the container; destroyWebView
        // releases it.
        webView = new WebView(getActivity());
        containerWeb.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        WebViewHelper.initIntroPage(webView);
        // Setting a WebViewClient makes links open inside this WebView instead of being passed to
        // another app.
        webView.setWebViewClient(new WebViewClient() {
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Each progress value is forwarded to the round progress bar.
                WebViewHelper.setProgress(newProgress, rrpb);
            }
        });
        webView.loadUrl(url);
    }

    /**
     * Posted with no data when the title's return button is pressed.
     */
    public static class CloseAgreementEvent {}

    public static class ShowAgreementEvent {

        public int type;

        public ShowAgreementEvent(int type) {
            this.type = type;
        }
    }
}
