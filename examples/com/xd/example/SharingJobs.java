package com.xd.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.google.gson.JsonObject;

import com.xd.XDGShareUE;
import com.xd.XDShareUE;
import com.xd.sdk.common.XDGCommon;
import com.xd.sdk.enginebridge.Bridge;
import com.xd.sdk.sharing.base.SharePlatformType;
import com.xd.share.cn.unityBridge.XDShareService;
import com.xd.share.cn.unityBridge.XDShareServiceImpl;
import com.xd.sharing.mix.unitybridge.XDGSharingService;
import com.xd.sharing.mix.unitybridge.XDGSharingServiceImpl;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.time.Duration;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing jobs: the game shares through the Unreal bridges XDGShareUE (com.xd.sdk.sharing, 11
 * platforms) and XDShareUE (com.xd.share.cn: 0 WeChat, 1 QQ, 2 Weibo), the Unity bridge commands
 * and the web page's functions, after SDK init. The other app is played by ShareApps. Input words:
 * what is shared (text, image = a file path, bytes, link; default text), "installed" (the app is
 * on the device), the app's answer (ok, cancel, fail, or back: the player returns without one),
 * "noConfig" (XDConfig holds no share keys), "timeline" (WeChat/QQ scene 1). The content the game
 * hands over comes after them as KEY=VALUE words (see Input), the value in double quotes when it
 * holds spaces. -Dargs='image installed ok' / -Dargs='link installed ok text="Raid at 8" link=https://my.site/raid'
 */
public final class SharingJobs {

    static final String TEXT = "Hello from the game";
    static final String LINK = "https://example.com/event";
    static final String TITLE = "Event";
    static final String SUMMARY = "Join us";

    private SharingJobs() {
    }

    /**
     * The parsed input: the words, and what the game shares, given as text=, link=, title= and,
     * for pictures, size=WIDTHxHEIGHT and color=RRGGBB (a value with spaces in double quotes:
     * text="Raid at 8"). Left out, they are TEXT, LINK, TITLE, 64x48 and 3366CC. A text or link
     * given is handed over whatever the kind; the text given is also the link's summary (SUMMARY).
     */
    static final class Input {
        private static final Pattern WORD = Pattern.compile("(text|link|title|size|color)=(?:\"([^\"]*)\"|(\\S*))|(\\S+)");
        final List<String> words = new ArrayList<>();
        final Map<String, String> given = new HashMap<>();
        final String kind;
        final String answer;

        Input(String args) {
            for (Matcher m = WORD.matcher(args); m.find(); ) {
                if (m.group(4) != null) words.add(m.group(4));
                else given.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
            }
            kind = first("text", "image", "bytes", "link", "webpage");
            answer = first(null, "ok", "cancel", "fail", "back");
        }

        private String first(String fallback, String... options) {
            for (String o : options) if (words.contains(o)) return o;
            return fallback;
        }

        boolean has(String word) {
            return words.contains(word);
        }

        /** The value given for the key, or the fallback. */
        String value(String key, String fallback) {
            return given.getOrDefault(key, fallback);
        }

        String text() {
            return kind.equals("text") || given.containsKey("text") ? value("text", TEXT) : null;
        }

        String image() {
            return kind.equals("image") ? ShareApps.imageFile("shot.png", png()) : null;
        }

        byte[] bytes() {
            return kind.equals("bytes") ? png() : null;
        }

        /** The picture the game hands over: a PNG of the size and colour given. */
        byte[] png() {
            String[] size = value("size", "64x48").split("x");
            int color = 0xFF000000 | Integer.parseInt(value("color", "3366CC").replace("#", ""), 16);
            return ShareApps.imageBytes(Integer.parseInt(size[0]), Integer.parseInt(size[1]), color);
        }

        String link() {
            return kind.equals("link") || given.containsKey("link") ? value("link", LINK) : null;
        }

        String title() {
            return value("title", TITLE);
        }

        /** The link's title and summary: null without a link. */
        String linkTitle() {
            return link() == null ? null : title();
        }

        String linkSummary() {
            return link() == null ? null : value("text", SUMMARY);
        }

        /** For a platform with one text: the text, the link, or both. */
        String textWithLink() {
            return text() == null ? link() : link() == null ? text() : text() + " " + link();
        }

        int scene() {
            return has("timeline") ? 1 : 0;
        }
    }

    /** start with input words: [installed] [noConfig]. */
    public static Activity start(SharePlatformType platform, String args) {
        return start(platform, new Input(args));
    }

    /** Starts the SDK, puts the app on the device or not, and sets the share keys. */
    static Activity start(SharePlatformType platform, Input in) {
        if (!XDGCommon.isInitialized()) CommonJobs.initSDK("agree");
        Host.print("SDK initialized: " + XDGCommon.isInitialized());
        if (System.currentTimeMillis() < 10_000) {
            // Robolectric's clock starts at 0: the game has been running for a while.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
        while (ShareApps.nextStarted() != null) {
            // what earlier jobs started is done with
        }
        ShareApps.configure(!in.has("noConfig"));
        if (in.has("installed")) ShareApps.install(platform);
        return Host.activity(Activity.class);
    }

    interface UeShare {
        void call(Activity activity, int callbackId, Input in);
    }

    /** args: [text|image|bytes|link] [installed] [ok|cancel|fail|back] [noConfig] [timeline], then the content words of Input. */
    public static void share_WeChat(String args) {
        ue(SharePlatformType.WeChat, args, (a, id, in) -> XDGShareUE.share_WeChat(a, id, in.scene(), in.text(), in.image(),
                in.bytes(), in.link(), in.linkTitle(), in.linkSummary(), null, null));
    }

    public static void share_QQ(String args) {
        ue(SharePlatformType.QQ, args, (a, id, in) -> XDGShareUE.share_QQ(a, id, in.scene(), in.text(), in.image(), in.bytes(),
                null, in.link(), in.linkTitle(), in.linkSummary(), null, null));
    }

    public static void share_Weibo(String args) {
        ue(SharePlatformType.Weibo, args, (a, id, in) -> XDGShareUE.share_Weibo(a, id, in.textWithLink(), in.image(), in.bytes(),
                null, null, null, null));
    }

    public static void share_DouYin(String args) {
        ue(SharePlatformType.DouYin, args, (a, id, in) -> XDGShareUE.share_DouYin(a, id, in.text(), in.image(), in.bytes(), null));
    }

    public static void share_TikTok(String args) {
        ue(SharePlatformType.TikTok, args, (a, id, in) -> XDGShareUE.share_TikTok(a, id, in.text(), in.image(), in.bytes(), null));
    }

    public static void share_Facebook(String args) {
        ue(SharePlatformType.Facebook, args, (a, id, in) -> XDGShareUE.share_Facebook(a, id, in.image(), in.bytes(), null,
                in.link(), in.linkSummary()));
    }

    public static void share_Twitter(String args) {
        ue(SharePlatformType.Twitter, args, (a, id, in) -> XDGShareUE.share_Twitter(a, id, in.text(), in.image(), in.bytes(), in.link()));
    }

    public static void share_Line(String args) {
        ue(SharePlatformType.Line, args, (a, id, in) -> XDGShareUE.share_Line(a, id, in.text(), in.image(), in.bytes(), in.link()));
    }

    public static void share_Instagram(String args) {
        ue(SharePlatformType.Instagram, args, (a, id, in) -> XDGShareUE.share_Instagram(a, id, in.text(), in.image(), in.bytes(), null));
    }

    /** args as for the others, plus "noAppId" (the game passes no TapTap app id). */
    public static void share_TapTap(String args) {
        ue(SharePlatformType.TapTap, args, (a, id, in) -> XDGShareUE.share_TapTap(a, id, in.title(), in.text(), in.image(), in.bytes(),
                in.has("noAppId") ? null : "10001", "group-1", "101,102", "https://example.com/fail"));
    }

    public static void share_XHS(String args) {
        ue(SharePlatformType.XHS, args, (a, id, in) -> XDGShareUE.share_XHS(a, id, in.title(), in.text(), in.image(), in.bytes(), null));
    }

    /** args: a SharePlatformType number, then [installed]. */
    public static void isAppInstalled(String args) {
        Input in = new Input(args);
        int type = Integer.parseInt(in.words.get(0));
        SharePlatformType platform = platformOf(type);
        Activity activity = start(platform == null ? SharePlatformType.WeChat : platform, in);
        Host.result("isAppInstalled", type, XDGShareUE.isAppInstalled(activity, type));
    }

    /** Calls the UE share method, then lets the share run and the other app answer. */
    static void ue(SharePlatformType platform, String args, UeShare share) {
        Input in = new Input(args);
        Activity game = start(platform, in);
        share.call(game, 7, in);
        run(platform, in, game, () -> lastResult("native"));
    }

    /**
     * Runs what the share starts: the SDK's ShareActivity (or XDShare's bridge), then the request
     * to the other app, which answers as the input says. Waits for the result the game gets.
     */
    static void run(SharePlatformType platform, Input in, Activity game, Supplier<String> result) {
        Activity sender = game;
        for (int step = 0; step < 3; step++) {
            Intent started = waitForStartOrResult(result);
            if (started == null) break;
            boolean ours = started.getComponent() != null
                    && started.getComponent().getPackageName().equals(Host.activity(Activity.class).getPackageName())
                    && started.getComponent().getClassName().startsWith("com.xd.");
            if (ours) {
                Host.print("the SDK opens " + started.getComponent().getShortClassName());
                sender = ShareApps.launch(started);
                continue;
            }
            Host.print("sent to the other app: " + ShareApps.describe(started));
            if (in.answer != null) {
                Host.print("the other app answers " + in.answer);
                ShareApps.answer(platform, sender, started, in.answer);
            }
            break;
        }
        Host.waitFor(() -> result.get() != null, 3_000);
        if (result.get() == null) Host.print("no result reached the game yet");
        for (Intent late = ShareApps.nextStarted(); late != null; late = ShareApps.nextStarted()) {
            Host.print("sent to the other app: " + ShareApps.describe(late));
        }
    }

    private static Intent waitForStartOrResult(Supplier<String> result) {
        Intent[] found = new Intent[1];
        Host.waitFor(() -> result.get() != null || (found[0] = ShareApps.nextStarted()) != null, 5_000);
        return found[0];
    }

    static String lastResult(String prefix) {
        synchronized (Host.results) {
            for (int i = Host.results.size() - 1; i >= 0; i--) {
                if (Host.results.get(i).startsWith(prefix)) return Host.results.get(i);
            }
        }
        return null;
    }

    static SharePlatformType platformOf(int type) {
        for (SharePlatformType t : SharePlatformType.values()) if (t.getType() == type) return t;
        return null;
    }

    // region XDShareUE (com.xd.share.cn): target 0 WeChat, 1 QQ, 2 Weibo

    static final String[] TARGETS = {"wechat", "qq", "weibo"};
    static final SharePlatformType[] TARGET_PLATFORMS = {SharePlatformType.WeChat, SharePlatformType.QQ, SharePlatformType.Weibo};

    static int target(Input in) {
        for (int i = 0; i < TARGETS.length; i++) if (in.has(TARGETS[i])) return i;
        return 0;
    }

    /** args: wechat|qq|weibo [installed] [ok|cancel|fail] [timeline], then the content words of Input. */
    public static void shareText(String args) {
        Input in = new Input(args);
        int target = target(in);
        Activity game = start(TARGET_PLATFORMS[target], in);
        XDShareUE.shareText(target, in.scene(), in.value("text", TEXT));
        run(TARGET_PLATFORMS[target], in, game, () -> lastResult("XDShareUE."));
    }

    /** args: wechat|qq|weibo [image|bytes] [installed] [ok|cancel|fail] [timeline], then size= and color= (Input). */
    public static void shareImage(String args) {
        Input in = new Input(args);
        int target = target(in);
        Activity game = start(TARGET_PLATFORMS[target], in);
        if (in.kind.equals("bytes")) {
            XDShareUE.shareImage(target, in.scene(), in.png());
        } else {
            XDShareUE.shareImage(target, in.scene(), ShareApps.imageFile("shot.png", in.png()));
        }
        run(TARGET_PLATFORMS[target], in, game, () -> lastResult("XDShareUE."));
    }

    /** args: wechat|qq|weibo [installed] [ok|cancel|fail] [timeline], then the content words of Input. */
    public static void shareWebPage(String args) {
        Input in = new Input(args);
        int target = target(in);
        Activity game = start(TARGET_PLATFORMS[target], in);
        XDShareUE.shareWebPage(target, in.scene(), webPageJson(in));
        run(TARGET_PLATFORMS[target], in, game, () -> lastResult("XDShareUE."));
    }

    /** args: wechat|qq|weibo [installed] */
    public static void isTargetInstalled(String args) {
        Input in = new Input(args);
        int target = target(in);
        start(TARGET_PLATFORMS[target], in);
        Host.result("isTargetInstalled", target, XDShareUE.isTargetInstalled(target));
    }

    static String webPageJson(Input in) {
        try {
            return new JSONObject().put("title", in.title()).put("url", in.value("link", LINK)).put("summary", in.value("text", SUMMARY))
                    .put("thumbData", Base64.encodeToString(in.png(), Base64.NO_WRAP)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // endregion

    // region Unity bridge

    /** Registers the sharing services with the bridge, as the Unity game does. */
    public static void registerBridge(Activity activity) {
        Bridge.getInstance().init(activity);
        Bridge.getInstance().register(XDGSharingService.class, new XDGSharingServiceImpl());
        Bridge.getInstance().register(XDShareService.class, new XDShareServiceImpl());
    }

    /**
     * The Unity command XDGSharing.share: args start with a SharePlatformType number, then the
     * words as above. -Dargs='0 link installed ok'
     */
    public static void unityShare(String args) {
        Input in = new Input(args);
        int type = Integer.parseInt(in.words.get(0));
        SharePlatformType platform = platformOf(type);
        Activity game = start(platform == null ? SharePlatformType.WeChat : platform, in);
        registerBridge(game);
        try {
            JSONObject a = new JSONObject().put("type", type).put("sceneType", in.scene());
            if (in.text() != null) a.put("contentText", in.text());
            if (in.image() != null) a.put("imageUri", in.image());
            if (in.bytes() != null) a.put("imageData", Base64.encodeToString(in.bytes(), Base64.NO_WRAP));
            if (in.link() != null) a.put("linkUrl", in.link()).put("linkTitle", in.title()).put("linkSummary", in.linkSummary());
            if (platform == SharePlatformType.TapTap) a.put("appId", "10001").put("title", in.title());
            command("XDGSharing", "share", a);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        run(platform, in, game, () -> lastResult("unity"));
    }

    /**
     * The Unity commands of XDShare: args are the method (shareTextWithTarget, shareImageWithTarget,
     * shareImageDataWithTarget, shareWebPageWithTarget, isTargetInstalled), the target word, then
     * the words as above. -Dargs='shareTextWithTarget qq installed ok timeline'
     */
    public static void unityCnShare(String args) {
        Input in = new Input(args);
        String method = in.words.get(0);
        int target = target(in);
        Activity game = start(TARGET_PLATFORMS[target], in);
        registerBridge(game);
        try {
            JSONObject a = new JSONObject().put("channel", target).put("scene", in.scene());
            a.put("text", in.value("text", TEXT)).put("imagePath", ShareApps.imageFile("shot.png", in.png()))
                    .put("imageData", Base64.encodeToString(in.png(), Base64.NO_WRAP))
                    .put("webPageData", webPageJson(in));
            command("XDShare", method, a);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        run(TARGET_PLATFORMS[target], in, game, () -> lastResult("unity"));
    }

    static void command(String service, String method, JSONObject args) throws JSONException {
        JSONObject command = new JSONObject().put("service", service).put("method", method).put("args", args.toString())
                .put("callback", true).put("callbackId", "share-1").put("onceTime", true);
        String shown = args.toString();
        Host.print("unity sends " + service + "." + method + " " + (shown.length() > 200 ? shown.substring(0, 200) + "..." : shown));
        Bridge.getInstance().registerHandler(command.toString(), result -> Host.result("unity", result));
    }

    // endregion

    // region web page

    /**
     * The page's share call: args start with a SharePlatformType number, then the words as above.
     * -Dargs='1 link installed ok'
     */
    public static void webShare(String args) {
        Input in = new Input(args);
        int type = Integer.parseInt(in.words.get(0));
        SharePlatformType platform = platformOf(type);
        Activity game = start(platform == null ? SharePlatformType.WeChat : platform, in);
        try {
            JSONObject data = new JSONObject().put("type", type).put("scene", in.scene());
            if (in.text() != null) data.put("contentText", in.text());
            if (in.image() != null) data.put("imageUrl", in.image());
            if (in.bytes() != null) data.put("imageData", Base64.encodeToString(in.bytes(), Base64.NO_WRAP));
            if (in.link() != null) data.put("linkUrl", in.link()).put("linkTitle", in.title()).put("linkSummary", in.linkSummary());
            if (platform == SharePlatformType.TapTap) data.put("tapAppId", "10001").put("title", in.title());
            WebView page = openPage(game);
            Host.print("page calls share " + data);
            WebPage.call(page, "share", data.toString(), "JS_CB_1", 200);
            run(platform, in, game, () -> pageAnswer(page, "JS_CB_1"));
            Host.result("page gets", pageAnswer(page, "JS_CB_1"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The page's isAppInstalled call. args: a SharePlatformType number, then [installed]. */
    public static void webIsAppInstalled(String args) {
        Input in = new Input(args);
        int type = Integer.parseInt(in.words.get(0));
        SharePlatformType platform = platformOf(type);
        Activity game = start(platform == null ? SharePlatformType.WeChat : platform, in);
        WebView page = openPage(game);
        WebPage.call(page, "isAppInstalled", "{\"type\":" + type + "}", "JS_CB_1", 3_000);
        Host.result("page gets", pageAnswer(page, "JS_CB_1"));
    }

    /** The stand-in server's test page, opened with XDGCommon.openWebPage. */
    static WebView openPage(Activity game) {
        XDGCommon.openWebPage(game, WebPage.url(Host.server(), "127.0.0.1", "", new ArrayList<>()), (type, data) -> { });
        Host.waitFor(() -> WebPage.find(game) != null, 3_000);
        WebView page = WebPage.find(game);
        WebPage.loaded(page);
        return page;
    }

    static String pageAnswer(WebView page, String callbackId) {
        JsonObject message = WebPage.lastMessage(page);
        if (message == null || !message.has("responseId") || !callbackId.equals(message.get("responseId").getAsString())) {
            return null;
        }
        return String.valueOf(message.get("responseData"));
    }

    // endregion
}
