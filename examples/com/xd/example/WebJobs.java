package com.xd.example;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.xd.sdk.common.XDGCommon;
import com.xd.standin.StandInServer;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Web pages and the JS bridge. The page is the stand-in server's test page; its script's calls
 * are given as "NAME {DATA} ; NAME {DATA}" and played on the program's WebView (WebPage).
 * A first word "?FLAGS" adds URL flags such as ?xdNoUI=true, and "@HOST" serves the page under
 * another name of this machine (e.g. @localhost, outside a webWhiteList of 127.0.0.1). $SERVER in
 * the data stands for the stand-in server's base URL.
 */
public final class WebJobs {

    private WebJobs() {
    }

    /**
     * XDGCommon.openWebPage on the test page, then the page's calls; no input opens an empty URL.
     * -Dargs='put {"key":"color","value":"blue"} ; get {"key":"color"} ; gameMessage {"level":3} ; closePage {}'
     */
    public static void openWebPage(String args) {
        Activity activity = Host.activity(Activity.class);
        Host.print("SDK initialized: " + WebPage.startGame(activity));
        Input input = new Input(args);
        String url = args.trim().isEmpty() ? "" : input.url(Host.server());
        Host.print("open " + (url.isEmpty() ? "an empty URL" : url));
        XDGCommon.openWebPage(activity, url, (type, data) -> Host.result("onAction", type, data));
        WebPage.await(() -> true, 0);
        if (url.isEmpty()) return;
        WebView webView = WebPage.find(activity);
        if (webView == null) {
            Host.print("no page is open");
            return;
        }
        Host.print((activity.getFragmentManager().findFragmentByTag("XDWebBridgeFragment") != null ? "full-screen" : "headless")
                + " page loaded");
        WebPage.loaded(webView);
        play(webView, input.calls);
        WebPage.await(() -> WebPage.find(activity) == null, 500);
        Host.print("page still open: " + (WebPage.find(activity) != null));
    }

    /**
     * XDGCommon.preloadWebPage on the test page, then the page's calls; with none the page stays
     * until its time-out (15 s of the main looper's clock). -Dargs='' or -Dargs='closePage {}'
     */
    public static void preloadWebPage(String args) {
        Activity activity = Host.activity(Activity.class);
        Host.print("SDK initialized: " + WebPage.startGame(activity));
        Input input = new Input(args);
        String url = input.url(Host.server());
        ShadowRecordingWebView.loaded.clear();
        XDGCommon.preloadWebPage(activity, url);
        WebPage.await(() -> true, 0);
        if (ShadowRecordingWebView.loaded.isEmpty()) {
            Host.print("no preloaded page seen (the host sees one only with ShadowRecordingWebView among ExampleRunner.SHADOWS)");
            return;
        }
        WebView webView = ShadowRecordingWebView.loaded.get(0);
        ShadowRecordingWebView shadow = Shadow.extract(webView);
        Host.print("preloaded " + shadow.getLastLoadedUrl() + " with user agent ..." + tail(webView.getSettings().getUserAgentString()));
        WebPage.loaded(webView);
        play(webView, input.calls);
        if (shadow.getDestroyCount() == 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
            Host.print("after 14 s: destroyed " + shadow.getDestroyCount() + " time(s)");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Host.print("after 15 s: destroyed " + shadow.getDestroyCount() + " time(s)");
        } else {
            Host.print("destroyed " + shadow.getDestroyCount() + " time(s)");
        }
    }

    private static void play(WebView webView, List<String[]> calls) {
        int id = 0;
        for (String[] call : calls) {
            String toast = ShadowToast.getTextOfLatestToast();
            String callbackId = "JS_CB_" + (++id);
            JsonObject answer = WebPage.call(webView, call[0], call[1], callbackId, 3000);
            Host.print("page calls " + call[0] + " " + call[1] + " -> "
                    + (answer == null ? "no answer" : answer.get("responseData")));
            String newToast = ShadowToast.getTextOfLatestToast();
            if (newToast != null && !newToast.equals(toast)) Host.print("toast shown: " + newToast);
        }
    }

    private static String tail(String text) {
        return text == null || text.length() < 40 ? String.valueOf(text) : text.substring(text.length() - 40);
    }

    /** "[@HOST] [?FLAGS] NAME {DATA} ; ..." */
    private static final class Input {
        String host = "127.0.0.1";
        String flags = "";
        final List<String[]> calls;

        Input(String args) {
            String rest = args.trim();
            while (rest.startsWith("@") || rest.startsWith("?")) {
                int space = rest.indexOf(' ');
                String word = space < 0 ? rest : rest.substring(0, space);
                if (word.startsWith("@")) host = word.substring(1);
                else flags = word.substring(1);
                rest = space < 0 ? "" : rest.substring(space + 1).trim();
            }
            calls = WebPage.parseCalls(rest.replace("$SERVER", Host.server().baseUrl()));
        }

        String url(StandInServer server) {
            return WebPage.url(server, host, flags, calls);
        }
    }
}
