package com.xd.example;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.xd.XDGAnnouncementUE;
import com.xd.sdk.common.R;
import com.xd.sdk.common.XDGCommon;
import com.xd.sdk.common.data.model.InitParams;
import com.xd.sdk.common.net.HostManager;
import com.xd.sdk.common.net.config.ApiEndpoint;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.standin.StandInServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/**
 * The announcement jobs, through the Unreal bridge XDGAnnouncementUE (results through its
 * natives). Each starts the SDK (with the game's own agreement UI, so the SDK shows none) with
 * every host at the stand-in server, whose announcement host holds "Maintenance" for the server
 * codes s1 and s2, and "Gift codes" for s2 on the channel taptap. The input is "SERVER_CODE
 * CHANNEL EXTRA_JSON"; "-" sends a word empty. -Dargs='s2 taptap {"level":3}'
 */
public final class AnnouncementJobs {

    static final String PAGE_TAG = "XDWebBridgeFragment";

    private AnnouncementJobs() {
    }

    /** SDK init on the game's activity; the stand-in server's address is printed. */
    public static Activity start() {
        if (System.getProperty("job") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
        StandInServer server = CommonJobs.pointHostsAtStandIn();
        EnvHelper.setAgreementUIEnable(false);
        Activity activity = Host.activity(Activity.class);
        XDGCommon.initSDK(activity, InitParams.newBuilder().setLanguage(2).setChannelName("example").build(),
                (success, message) -> Host.result("initSDK", success, message));
        Host.waitForResult("initSDK", 10_000);
        Host.print("stand-in server at " + server.baseUrl());
        return activity;
    }

    /** "SERVER_CODE CHANNEL EXTRA_JSON" as three strings; a missing word is null, "-" is "". */
    static String[] input(String args) {
        String[] words = args.trim().split("\\s+", 3);
        String[] input = new String[3];
        for (int i = 0; i < words.length; i++) {
            if (!words[i].isEmpty()) input[i] = words[i].equals("-") ? "" : words[i];
        }
        return input;
    }

    /**
     * openPage: the page opens on the announcement host; the host loads it as the WebView would
     * (Robolectric's WebView fetches nothing) and prints its text; then the player closes it, and
     * the game asks whether an announcement is still unread.
     */
    public static void openPage(String args) {
        Activity activity = start();
        String[] in = input(args);
        XDGAnnouncementUE.openPage(activity, in[0], in[1], in[2], 7);
        Host.waitFor(() -> page(activity) != null || Host.last("onPageAction") != null, 5_000);
        Fragment page = page(activity);
        if (page == null) {
            Host.print("no page opened");
            return;
        }
        WebView webView = webView(page.getView());
        String url = shadowOf(webView).getLastLoadedUrl();
        Host.print("page loads " + url);
        Host.print("page shows: " + fetch(url).replaceAll("<script.*?</script>|<[^>]+>", " ").replaceAll("\\s+", " ").trim());
        page.getView().findViewById(R.id.iv_close).performClick();
        Host.waitFor(() -> page(activity) == null, 5_000);
        Host.print("page closed: " + (page(activity) == null) + "; " + Host.last("onPageAction"));
        XDGAnnouncementUE.requestUnread(activity, in[0], in[1], in[2], 8);
        Host.waitFor(() -> Host.last("onUnreadSuccess") != null || Host.last("onUnreadFail") != null, 10_000);
    }

    /** requestUnread: whether an announcement for the server code and channel is unread. */
    public static void requestUnread(String args) {
        Activity activity = start();
        String[] in = input(args);
        XDGAnnouncementUE.requestUnread(activity, in[0], in[1], in[2], 8);
        Host.waitFor(() -> Host.last("onUnreadSuccess") != null || Host.last("onUnreadFail") != null, 10_000);
        StandInServer.Request request = Host.server().lastRequest("/api/announcement/v1/unread");
        Host.print("server got " + request.method + " " + request.path + " " + request.body + " with did " + request.param("did") + ", appId " + request.param("appId"));
    }

    public static Fragment page(Activity activity) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(PAGE_TAG);
        return fragment != null && fragment.isAdded() && fragment.getView() != null ? fragment : null;
    }

    public static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** What the stand-in server answers for url, as the WebView would load it. */
    static String fetch(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "load failed: " + e;
        }
    }
}
