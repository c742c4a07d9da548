/*
 * Hosts a WebView that loads the URL passed in the intent. The page title comes from a
 * WebUrlEntity taken from a one-shot slot on the application object, or from saved state after
 * recreation. Through a JavaScript bridge, a page can close the activity, or close it and ask the
 * app to switch to the main page or to log in. Links that are not http or https are handed to
 * other apps. The lifecycle methods pause, resume and destroy the WebView through WebViewHelper.
 * Study statistics run only when the entity has a book and a bv value is present.
 */
package com.bravano.vvportal.browser;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPADBaseActivity;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.customview.RoundRectProgressBar;
import com.bravano.vvportal.entity.WebUrlEntity;
import com.bravano.vvportal.helper.WebViewHelper;
import com.bravano.vvportal.interfaces.VVPWebViewInterface;
import com.bravano.vvportal.interfaces.VVPWebViewJSAdapter;
import com.bravano.vvportal.multimedia.event.RemoveCtlAllEvent;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.personal.VVPWebLoginEvent;
import com.bravano.vvportal.personal.VVPWebSwitchMainPageEvent;
import com.bravano.vvportal.statistic.StatisticService;
import com.bravano.vvportal.util.BroadcastTool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 应用内浏览器：打开服务、资讯、网页课时等链接（由 BrowserActivityHelper 启动）
 */
public class BrowserActivity extends VVPADBaseActivity {

    /**
     * Created in code and added to the container. It is set to null in onDestroy, and the other
     * callbacks check for null.
     */
    private WebView webView;
    private ViewGroup container;
    private RoundRectProgressBar rrpb;
    private TextView tvTitle;

    private String url;
    private WebUrlEntity web;
    /**
     * Passed to the statistics schedulers. When empty, the statistics stay off.
     */
    private String bv;

    /**
     * This screen uses no database, so both hooks are empty.
     */
    @Override
    protected void openDB() {
    }

    @Override
    protected void closeDB() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        Intent intent = getIntent();
        url = intent.getStringExtra("SERVICE_URL");
        bv = intent.getStringExtra("KEY_BV");
        boolean isBaby = intent.getBooleanExtra("KEY_BABY_STATUS", false);

        // On first creation the entity is taken from the application slot and the slot is cleared,
        // so a later launch cannot pick up a stale entity. On recreation it comes from saved
        // state.
        if (savedInstanceState != null) {
            web = (WebUrlEntity) savedInstanceState.getSerializable("KEY_BROWSER_WEB");
        } else {
            web = VVPApplication.instance.browserActivityTemp;
            VVPApplication.instance.browserActivityTemp = null;
        }

        setViews(isBaby);

        // Registered before the empty-URL check. finish still leads to onDestroy, which
        // unregisters.
        EventBus.getDefault().register(this);

        if (TextUtils.isEmpty(url)) {
            showToast(R.string.sts_14021);
            finish();
            return;
        }
        // Loading is deferred to the message queue. The null check covers the activity being
        // destroyed before the runnable runs.
        webView.post(() -> {
            if (webView != null) webView.loadUrl(url);
        });
        // 服务页：取服务信息（签约状态），存入服务表
        int serviceId = intent.getIntExtra("SERVICE_ID", -1);
        int serviceType = intent.getIntExtra("SERVICE_TYPE", -1);
        // Service info is fetched only on first creation, only when both extras are present and
        // only when the network is available.
        if (savedInstanceState == null && serviceId != -1 && serviceType != -1 && RequestWorker.networkIsAvailable()) {
            BrowserActivityHelper.getServiceInfo(serviceId, serviceType);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("KEY_BROWSER_WEB", web);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) WebViewHelper.resumeWebView(webView);
    }

    @Override
    protected void onPause() {
        if (webView != null) WebViewHelper.pauseWebView(webView);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (webView != null) {
            WebViewHelper.destroyWebView(webView);
            webView = null;
        }
        // 通知服务页面刷新
        BroadcastTool.sendLocalBroadcast(new Intent("quit_service_activity"));
        super.onDestroy();
    }

    private void setViews(boolean isBaby) {
        container = findViewById(R.id.container_webview_browser);
        rrpb = findViewById(R.id.rrpb_browser);
        tvTitle = findViewById(R.id.tv_browser_title);

        findViewById(R.id.btn_browser_return).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.btn_browser_close).setOnClickListener(v -> finish());

        if (isBaby) {
            findViewById(R.id.rl_browser_title).setBackgroundColor(VVPApplication.instance.appTheme.themeColor);
            tvTitle.setTextColor(Color.WHITE);
        }

        if (web != null && !TextUtils.isEmpty(web.title)) {
            tvTitle.setText(web.title);
        }

        webView = new WebView(this);
        container.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // File access is turned off after WebViewHelper's setup, so pages cannot read local files.
        WebSettings settings = WebViewHelper.initIntroPage(webView);
        settings.setAllowFileAccess(false);
        WebViewHelper.enableLocalStorage(webView);

        // JavaScript bridge calls do not arrive on the UI thread, so each callback moves to it
        // with runOnUiThread before finishing the activity.
        webView.addJavascriptInterface(new VVPWebViewJSAdapter() {
            @Override
            @JavascriptInterface
            public void closeWebPage() {
                runOnUiThread(BrowserActivity.this::finish);
            }

            @Override
            @JavascriptInterface
            public void onSwitchMainPage() {
                runOnUiThread(() -> {
                    // The activity finishes first, then the event is posted for the main screen to
                    // handle.
                    finish();
                    EventBus.getDefault().post(new VVPWebSwitchMainPageEvent());
                });
            }

            @Override
            @JavascriptInterface
            public void onWebPageLogin() {
                runOnUiThread(() -> {
                    finish();
                    EventBus.getDefault().post(new VVPWebLoginEvent());
                });
            }
        }, VVPWebViewInterface.JS_NAME);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String target = request.getUrl().toString();
                // http and https links load inside the WebView (return false). Any other scheme
                // becomes an ACTION_VIEW intent, and the WebView's own load is cancelled.
                if (target.startsWith("http://") || target.startsWith("https://")) {
                    return false;
                }
                // 电话、邮件、其他应用的链接交给系统处理
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
                BrowserActivityHelper.startOtherActIntent(BrowserActivity.this, i);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                WebViewHelper.setProgress(newProgress, rrpb);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page title is used only when the entity has no title, so a title handed in
                // by the caller always wins.
                if ((web == null || TextUtils.isEmpty(web.title)) && !TextUtils.isEmpty(title)) {
                    tvTitle.setText(title);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's history, and leaves the activity only when there
        // is nothing left to go back to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 其他页面开始播放时，停止网页中的音视频
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void removeAllCtl(RemoveCtlAllEvent event) {
        if (webView != null) {
            WebViewHelper.pauseAudio(webView);
        }
    }

    // 网页课时的学习统计
    @Override
    protected void doStudyStaStart() {
        // Statistics need the entity, its book and a non-empty bv. The lesson scheduler also needs
        // a lesson.
        if (web != null && web.book != null && !TextUtils.isEmpty(bv)) {
            StatisticService.startViewerScheduler(this, web.book, null, bv);
            if (web.lesson != null) StatisticService.startLessonScheduler(this, web.book, web.lesson, bv);
        }
    }

    @Override
    protected void doStudyStaStop() {
        if (web != null && web.book != null && !TextUtils.isEmpty(bv)) {
            // Stop passes the lesson, which may be null, so both schedulers started above can be
            // stopped.
            StatisticService.stopViewerScheduler(this, web.book, null, bv, web.lesson);
        }
    }
}
