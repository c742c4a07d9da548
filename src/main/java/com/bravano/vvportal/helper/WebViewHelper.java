/*
 * Static helpers for the WebView lifecycle (teardown, pause and resume), page settings, local HTML
 * loading and progress-bar display. An HTML wrapper adds media styling and marks media elements
 * with Jsoup.
 */
package com.bravano.vvportal.helper;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bravano.vvportal.customview.RoundRectProgressBar;
import com.bravano.vvportal.util.FileTool;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WebViewHelper {
    /**
     * Detaches the view from its parent right away, then posts the teardown to the view's queue.
     * The teardown stops loading, clears history and cache, blanks the page, pauses timers,
     * disables JavaScript and finally destroys the view.
     */
    public static void destroyWebView(final WebView webView) {
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.post(() -> {
                if (webView != null) {
                    webView.stopLoading();
                    webView.clearHistory();
                    webView.clearCache(true);
                    webView.loadUrl("about:blank");
                    webView.pauseTimers();
                    webView.removeAllViews();
                    webView.getSettings().setJavaScriptEnabled(false);
                    webView.destroy();
                }
            });
        }
    }

    /**
     * Same detach-then-post order, but it only removes child views and destroys the view.
     */
    public static void destroyWebViewLight(final WebView webView) {
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.post(() -> {
                if (webView != null) {
                    webView.removeAllViews();
                    webView.destroy();
                }
            });
        }
    }

    public static void pauseWebView(WebView webView) {
        if (webView != null) {
            webView.onPause();
            pauseAudio(webView);
        }
    }

    public static void pauseAudio(WebView webView) {
        if (webView != null) {
            // Calls the fnStopAudio function of the loaded page; the page must define it.
            webView.loadUrl("javascript:fnStopAudio()");
        }
    }

    public static void resumeWebView(WebView webView) {
        if (webView != null) {
            webView.onResume();
        }
    }

    public static void loadLocalHtml(WebView webView, String html) {
        // The base URL and history URL are null, and the string is loaded as UTF-8 HTML.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    /**
     * Returns the settings so callers can adjust them further.
     */
    public static WebSettings initIntroPage(WebView webView) {
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.requestFocusFromTouch();
        webView.setHapticFeedbackEnabled(false);
        WebSettings webSettings = webView.getSettings();
        // Safe browsing and mixed-content settings are set only on API levels 26 and 21 or above.
        if (Build.VERSION.SDK_INT >= 26) {
            webSettings.setSafeBrowsingEnabled(false);
        }

        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        return webSettings;
    }

    public static void enableLocalStorage(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        // The app cache is placed in the app's web cache directory.
        settings.setAppCachePath(FileTool.getWebCacheDir().getAbsolutePath());
    }

    public static String getFullHtml(String html) {
        // Returns the input unchanged; the styled wrapper is built only by the private overload.
        return html;
    }

    /**
     * A pinch of -1 leaves out the body padding. For example, pinch 16 gives "padding-left:
     * 16px;padding-right: 16px". The page is then parsed so each video, audio and iframe gets
     * preload none and a blank paragraph before it.
     */
    private static String getFullHtml(String html, int pinch) {
        String fullHtml = "<html><head>"
                + "<style>"
                + "table tr{line-height:1rem;font-size:1rem;}\r\t"
                + "table{zoom:1;}\r\t"
                + "img,video,iframe{width: 100%;height: auto;}\r\t"
                + "audio{width: 100%;}\r\t"
                + ((pinch == -1) ? "" : ("body{padding-left: " + pinch + "px;padding-right: " + pinch + "px}"))
                + "</style>"
                + "</head><body>"
                + html
                + "</body></html>";
        Document doc = Jsoup.parse(fullHtml);
        setElement(doc.select("video"), true);
        setElement(doc.select("audio"), true);
        setElement(doc.select("iframe"), true);
        return doc.outerHtml();
    }

    private static void setElement(Elements elements, boolean bl) {
        for (Element element : elements) {
            element.attr("preload", "none");
            if (bl) {
                // Only when bl is true is the empty paragraph inserted before the element.
                element.before("<p><br></p>");
            }
        }
    }

    /**
     * Any value other than 100 shows the bar and sets its progress; 100 hides it, and so does any
     * exception.
     */
    public static void setProgress(int new_progress, RoundRectProgressBar progressBar) {
        try {
            if (new_progress != 100) {
                if (progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(new_progress);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
            e.printStackTrace();
        }
    } //setProgress
}
