package com.xd.example;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.CompoundButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xd.sdk.common.XDGCommon;
import com.xd.sdk.common.data.model.InitParams;
import com.xd.standin.StandInServer;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in test page (WebRoutes, /web/page) played on the program's WebView. Robolectric's
 * WebView runs no JavaScript, so this does what the page's script does: it calls the methods that
 * the program exposes on xd_jsbridge with the page's JSON, and reads what the program sends back to
 * the page (WebViewJavascriptBridge._handleMessageFromNative('<base64 JSON>')).
 */
public final class WebPage {

    private static final Pattern MESSAGE = Pattern.compile("_handleMessageFromNative\\('([^']*)'\\)");

    private WebPage() {
    }

    /**
     * The game's start before it shows pages: XDGCommon.initSDK on its activity, with every host
     * pointed at the stand-in server and the agreement accepted (as CommonJobs does). True once the
     * SDK is initialized.
     */
    public static boolean startGame(Activity activity) {
        CommonJobs.pointHostsAtStandIn();
        Object[] result = new Object[1];
        XDGCommon.initSDK(activity, InitParams.newBuilder().setChannelName("example").build(),
                (success, message) -> result[0] = success + " " + message);
        await(() -> result[0] != null || CommonJobs.dialog(activity, CommonJobs.AGREEMENT_TAG) != null, 10_000);
        DialogFragment agreement = CommonJobs.dialog(activity, CommonJobs.AGREEMENT_TAG);
        if (agreement != null) {
            tickAll(agreement.getView());
            CommonJobs.click(agreement.getView(), "Accept");
        }
        await(() -> result[0] != null, 10_000);
        return XDGCommon.isInitialized();
    }

    /** The player ticks every box of the agreement (a tap on its row, where the row takes taps). */
    private static void tickAll(View view) {
        if (view instanceof CompoundButton && !((CompoundButton) view).isChecked()) {
            View row = (View) view.getParent();
            (row.hasOnClickListeners() ? row : view).performClick();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) tickAll(group.getChildAt(i));
        }
    }

    /** "NAME {DATA} ; NAME {DATA}" as [name, data] pairs; a missing DATA is {}. */
    public static List<String[]> parseCalls(String text) {
        List<String[]> calls = new ArrayList<>();
        for (String part : text.split(";")) {
            String call = part.trim();
            if (call.isEmpty()) continue;
            int space = call.indexOf(' ');
            calls.add(space < 0 ? new String[]{call, "{}"}
                    : new String[]{call.substring(0, space), call.substring(space + 1).trim()});
        }
        return calls;
    }

    /** The test page on the stand-in server: its script makes these calls; flags go on the URL. */
    public static String url(StandInServer server, String host, String flags, List<String[]> calls) {
        JsonArray array = new JsonArray();
        for (String[] call : calls) {
            JsonArray pair = new JsonArray();
            pair.add(call[0]);
            pair.add(JsonParser.parseString(call[1]));
            array.add(pair);
        }
        String base = server.baseUrl().replace("127.0.0.1", host);
        return base + "/web/page?calls=" + URLEncoder.encode(array.toString(), StandardCharsets.UTF_8)
                + (flags.isEmpty() ? "" : "&" + flags);
    }

    /** The program's WebView: the full-screen page's, else the first in the activity's content. */
    public static WebView find(Activity activity) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag("XDWebBridgeFragment");
        if (fragment instanceof DialogFragment && fragment.getView() != null) {
            WebView webView = find(fragment.getView());
            if (webView != null) return webView;
        }
        return find(activity.findViewById(android.R.id.content));
    }

    private static WebView find(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = find(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Finishes the page load as the WebView would, so the program's page-finished steps run. */
    public static void loaded(WebView webView) {
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        await(() -> true, 0);
    }

    /**
     * Calls xd_jsbridge.handler(name, data, callbackId) as the page's script does, and waits up to
     * waitMs for the program's answer to that callbackId; null when none came.
     */
    public static JsonObject call(WebView webView, String name, String data, String callbackId, long waitMs) {
        invoke(webView, "handler", name, data, callbackId);
        JsonObject[] answer = new JsonObject[1];
        await(() -> {
            JsonObject message = lastMessage(webView);
            if (message != null && message.has("responseId")
                    && callbackId.equals(message.get("responseId").getAsString())) {
                answer[0] = message;
                return true;
            }
            return false;
        }, waitMs);
        return answer[0];
    }

    /**
     * Runs the main looper until the condition holds or about waitMs of real time passed (counted
     * in sleeps: the clock that com.xd code reads under Robolectric stands still).
     */
    public static boolean await(BooleanSupplier condition, long waitMs) {
        for (long waited = 0; ; waited += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (waited >= waitMs) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** The program's last message to the page, decoded, or null. */
    public static JsonObject lastMessage(WebView webView) {
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        if (script == null) return null;
        Matcher m = MESSAGE.matcher(script);
        if (!m.find()) return null;
        String json = new String(Base64.decode(m.group(1), Base64.DEFAULT), StandardCharsets.UTF_8);
        return JsonParser.parseString(json).getAsJsonObject();
    }

    /** A page can reach only the @JavascriptInterface methods of the object the program added. */
    private static void invoke(WebView webView, String method, Object... args) {
        Object bridge = shadowOf(webView).getJavascriptInterface("xd_jsbridge");
        if (bridge == null) throw new IllegalStateException("the page has no xd_jsbridge");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length
                    && m.isAnnotationPresent(JavascriptInterface.class)) {
                try {
                    m.invoke(bridge, args);
                    return;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("xd_jsbridge has no @JavascriptInterface " + method);
    }
}
