/*
 * Stands in for a WebView in Robolectric tests by recording page loads and scripts instead of
 * running them, then playing them out in run(). loadDataWithBaseURL queues the view in loading,
 * loadUrl logs javascript: bodies in called, and evaluateJavascript queues the script with its
 * callback in pending. run() fires the page events for each queued view, advances the main looper,
 * and answers each pending script from the page's HTML. It repeats until both queues are empty.
 * All of this state is static and shared by every shadowed view, and forget() empties the three
 * collections.
 */
package com.bravano.vvportal.epubx;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravano.vvportal.epubx.activity.view.EPubXDrawView;
import com.bravano.vvportal.epubx.parser.Compute;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * 测试用：Robolectric 的 WebView 不运行脚本。本影子记下阅读页的脚本调用，
 * run() 像浏览器和 epubStyle.js 那样完成页面载入、回答脚本（各章按 PAGES 页排版），直到没有待办的调用
 */
@Implements(WebView.class)
public class PageScripts extends ShadowWebView {
    // 书 330 各章的标题与排成的页数（与 store.json 的 "epub" 一致）；别的书每章一页
    static final List<String> TITLES = Arrays.asList("第一章 种子", "第二章 发芽", "第三章 开花");
    /**
     * Index-aligned with TITLES: answer() finds the page's h1 text in TITLES and reads the page
     * count at the same index.
     */
    static final int[] PAGES = {2, 1, 1};

    /**
     * A set, so loading the same view twice before run() still gives it only one round of page
     * events; insertion order keeps those events in load order.
     */
    private static final Set<WebView> loading = new LinkedHashSet<>();
    /**
     * Each entry is {view, script, callback}; run() reads them back by position.
     */
    private static final List<Object[]> pending = new ArrayList<>();
    /** 按顺序记下的 loadUrl("javascript:...") */
    static final List<String> called = new ArrayList<>();
    /** 一页的宽度（CSS 像素） */
    static int pageWidth;

    @RealObject
    private WebView real;

    static void forget() {
        loading.clear();
        pending.clear();
        called.clear();
    }

    @Implementation
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        // super records the data, and getLastLoadDataWithBaseURL later returns it for run() and
        // answer().
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        loading.add(real);
    }

    @Implementation
    protected void loadUrl(String url) {
        if (url.startsWith("javascript:")) called.add(url.substring("javascript:".length()));
        super.loadUrl(url);
    }

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        // Neither super nor the callback is called here; the callback only fires from run().
        pending.add(new Object[]{real, script, callback});
    }

    @SuppressWarnings("unchecked")
    static void run() {
        // The 40-round cap ends the loop even if answers keep causing new loads or scripts.
        for (int round = 0; round < 40 && (!loading.isEmpty() || !pending.isEmpty()); round++) {
            // Iterates over a copy because the loop removes entries, and the client callbacks may
            // add views.
            for (WebView view : new ArrayList<>(loading)) {
                loading.remove(view);
                WebViewClient client = shadowOf(view).getWebViewClient();
                // A view with no client leaves the queue without any page events.
                if (client == null) continue;
                String url = shadowOf(view).getLastLoadDataWithBaseURL().baseUrl;
                client.onPageStarted(view, url, null);
                client.onPageFinished(view, url);
                Object js = shadowOf(view).getJavascriptInterface("imagelistner");
                if (js instanceof EPubXDrawView.JavascriptInterface) ((EPubXDrawView.JavascriptInterface) js).loadFinished(true);
                if (js instanceof Compute.JavascriptInterface) ((Compute.JavascriptInterface) js).loadFinished(true);
            }
            // Moving the main looper clock 350 ms lets work posted with delays up to that long run
            // before scripts are answered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
            // Scripts queued by these callbacks wait for the next round.
            for (Object[] call : new ArrayList<>(pending)) {
                pending.remove(call);
                ((ValueCallback<String>) call[2]).onReceiveValue(answer((WebView) call[0], (String) call[1]));
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * 脚本对本页的回答：页宽为各章的页数乘一页的宽度，章节文字为正文，标签都在本章第一页
     */
    private static String answer(WebView view, String script) {
        Document page = Jsoup.parse(shadowOf(view).getLastLoadDataWithBaseURL().data);
        int chapter = TITLES.indexOf(page.select("h1").text());
        // For example, an h1 of "第一章 种子" gives index 0 and PAGES[0] = 2, so with pageWidth 320 the
        // answer is "640". An unknown title gives index -1 and counts as one page.
        if (script.contains("getPageWidth()")) return String.valueOf((chapter < 0 ? 1 : PAGES[chapter]) * pageWidth);
        // quote() wraps and escapes the text, so the callback gets a JSON string.
        if (script.contains("getChapterContent()")) return JSONObject.quote(page.body().text());
        if (script.contains("gotoPageByAlt")) return "1";
        return "null";
    }
}
