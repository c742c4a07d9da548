/*
 * Shows a web page from a URL passed in the launching intent, inside a WebView that is built at
 * runtime and added to a layout container, with load progress drawn on a rounded progress bar. The
 * tag extra picks the page kind. Only on the point page do the script bridge's main-page and login
 * calls finish the activity and post an EventBus event. When the page asks for a file, the chooser
 * callback is stored, storage permissions are requested and the gallery opens for one image;
 * onActivityResult hands back its file Uri, or clearResult answers null.
 */
package com.bravano.vvportal.personal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPADBaseActivity;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.customview.RoundRectProgressBar;
import com.bravano.vvportal.helper.TokenHelper;
import com.bravano.vvportal.helper.WebViewHelper;
import com.bravano.vvportal.interfaces.VVPWebViewJSAdapter;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PureWebActivity extends VVPADBaseActivity {

    /**
     * Extra names shared by OpenPureWebPage, which writes them, and onCreate, which reads the URL
     * and tag back.
     */
    private static final String KEY_DATA = "KEY_DATA";
    private static final String KEY_TAG = "KEY_TAG";

    @BindView(R.id.container_webview_pure)
    ViewGroup container;

    @BindView(R.id.rrpb_pure_web)
    RoundRectProgressBar rrpb;

    private String url;
    private String tag;

    private WebView webView;

    /**
     * Set once in onCreate from the tag; of these three, only isPointPage is read, by the script
     * bridge.
     */
    private boolean isPointPage;
    private boolean isReportPage;
    private boolean isFeedback;

    /**
     * Starts this activity with the page URL and a tag; the tag must not be null, because onCreate
     * calls equals on it.
     */
    public static void OpenPureWebPage(Context context, String url, String tag) {
        Intent intent = new Intent(context, PureWebActivity.class);
        intent.putExtra(KEY_DATA, url);
        intent.putExtra(KEY_TAG, tag);
        context.startActivity(intent);
    }

    @Override
    protected void openDB() {

    }

    @Override
    protected void closeDB() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pure_web);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        url = intent.getStringExtra(KEY_DATA);
        tag = intent.getStringExtra(KEY_TAG);

        // For example, tag FRAG_STUDY_POINT sets isPointPage and requests app info; a tag matching
        // none of the three leaves all flags false.
        if (tag.equals("FRAG_STUDY_POINT")) {
            isPointPage = true;
            TokenHelper.requestAppInfo(null, null);
        } else if (tag.equals("FRAG_STUDY_REPORT")) {
            isReportPage = true;
        } else if (tag.equals("FRAG_FEEDBACK")) {
            isFeedback = true;
        }

        setViews();

        // View.post queues the load until the WebView is attached to the window, after setViews
        // has configured it.
        webView.post(this::loadUrl);
    }

    @Override
    protected void onDestroy() {
        // Tears down the WebView before the base class does, and nulls the field so a second call
        // does nothing.
        destroyWebView();
        super.onDestroy();
    }

    private void loadUrl() {
        webView.loadUrl(url);
        webView.requestFocus();
    }

    private void destroyWebView() {
        if (webView != null) {
            WebViewHelper.destroyWebView(webView);
            webView = null;
        }
    }

    private void setViews() {
        // Built from the application instance rather than this activity, and sized to fill the
        // container.
        webView = new WebView(VVPApplication.instance);
        container.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        WebSettings webSettings = WebViewHelper.initIntroPage(webView);
        // File URLs may be loaded, but scripts in a page opened from a file URL may not read other
        // file URLs or content from any other origin.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        //允许localStorage存储
        WebViewHelper.enableLocalStorage(webView);

        // Page scripts call these through the name CourseWebInterface. closeWebPage finishes in
        // every case; the other two act only on the point page, finishing first and then posting
        // an event for subscribers elsewhere.
        webView.addJavascriptInterface(new VVPWebViewJSAdapter() {
            @Override
            @JavascriptInterface
            public void closeWebPage() {
                finish();
            }

            @Override
            @JavascriptInterface
            public void onSwitchMainPage() {
                if (isPointPage) {
                    finish();
                    EventBus.getDefault().post(new VVPWebSwitchMainPageEvent());
                }
            }

            @Override
            @JavascriptInterface
            public void onWebPageLogin() {
                if (isPointPage) {
                    finish();
                    EventBus.getDefault().post(new VVPWebLoginEvent());
                }
            }
        }, "CourseWebInterface");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false keeps every link navigation inside this WebView.
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Passes the 0 to 100 load progress to the helper together with the bar.
                WebViewHelper.setProgress(newProgress, rrpb);
            }

            // Keeps the single-Uri callback for onActivityResult or clearResult to answer.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                filePathCallback = uploadMsg;
                openImageChooser();
            }

            @Override
            @SuppressWarnings("all")
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true obliges this client to answer the callback later, so every path
                // through the chooser ends in onReceiveValue, with null when nothing is picked.
                filePathCallbackAboveL = filePathCallback;
                openImageChooser();
                return true;
            }
        });
    }

    /**
     * Requests both storage permissions; a denial or any exception answers the pending callbacks
     * with null so the page is not left waiting.
     */
    private void openImageChooser() {
        try {
            AndPermission.with(this)
                    .runtime()
                    .permission("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                    .rationale((context, data, executor) -> showPermissionDialog(R.string.sd_request, context, data, executor))
                    .onGranted(data -> onPermissionGrant())
                    .onDenied(data -> {
                        showToast(R.string.sd_deny);
                        clearResult();
                    })
                    .start();
        } catch (Exception e) {
            e.printStackTrace();
            clearResult();
        }
    }

    private void onPermissionGrant() {
        // Opens the gallery for a single image with no camera, crop or preview; request code 188
        // must match the check in onActivityResult.
        PictureSelector.create(PureWebActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .selectionMode(1)
                .isCamera(false)
                .isZoomAnim(false)
                .enableCrop(false)
                .previewImage(false)
                .forResult(188);

        VVPApplication.instance.toOtherAct = true;
    }

    @SuppressWarnings("all")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An OK result with code 188 delivers the first picked image as a file Uri, to the array
        // callback if set, otherwise to the single one; an empty pick or a cancel answers null.
        // Other result codes leave the callbacks as they are.
        if (resultCode == RESULT_OK) {
            if (requestCode == 188) {
                List<LocalMedia> images = PictureSelector.obtainMultipleResult(data);
                if (!images.isEmpty()) {
                    Uri uri = Uri.fromFile(new File(images.get(0).getPath()));

                    if (filePathCallbackAboveL != null) {
                        filePathCallbackAboveL.onReceiveValue(new Uri[]{uri});
                    } else if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(uri);
                    }
                } else {
                    clearResult();
                }
            }

        } else if (resultCode == RESULT_CANCELED) {
            clearResult();
        }
    }

    /**
     * Answers each pending callback with null and drops it, so it cannot be answered twice.
     */
    private void clearResult() {
        if (filePathCallbackAboveL != null) {
            filePathCallbackAboveL.onReceiveValue(null);
            filePathCallbackAboveL = null;
        }
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    /**
     * Pending chooser callbacks, set by the WebChromeClient and consumed in onActivityResult or
     * clearResult; the array form comes from onShowFileChooser.
     */
    private ValueCallback<Uri[]> filePathCallbackAboveL;
    private ValueCallback<Uri> filePathCallback;
}
