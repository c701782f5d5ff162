/*
 * Plays the other apps of SDK share jobs under Robolectric. install adds a platform's package,
 * configure sets or clears the live share keys, and imageFile and imageBytes make pictures to
 * share. When the SDK starts an Activity, waitForStarted or nextStarted takes its Intent, launch
 * builds the SDK's Activity and keeps its controller, describe turns a request into one stable
 * line, and answer replies through the platform's own channel. Call newTest at the start of each
 * test; answer's "back" needs a sender that launch built.
 */
package com.xd.example;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.kwai.opensdk.sdk.openapi.KwaiOpenAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tiktok.open.sdk.share.ShareApi;
import com.xd.sdk.common.XDConfig;
import com.xd.sdk.common.utils.XDConfigManager;
import com.xd.sdk.core.utils.GsonUtils;
import com.xd.sdk.sharing.base.SharePlatformType;
import com.xd.sdk.sharing.impl.ShareManager;
import com.xd.share.cn.XDShare;
import com.xingin.xhssharesdk.core.XhsShareSdk;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * The other apps of the share jobs: they are installed on the device (Robolectric's package
 * manager), take the request the SDK sends them, and answer "ok", "cancel" or "fail" the way each
 * app hands its answer back (an activity result, an entry activity, a broadcast).
 */
public final class ShareApps {

    /**
     * Lets answer("back") drive the lifecycle of a sender that launch built; weak keys let a
     * finished test's Activities be collected instead of being held for the whole process.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new WeakHashMap<>();

    private ShareApps() {
    }

    /**
     * For tests, which run many jobs in one process but give each its own app folders: forgets
     * the folders FileProvider learnt, drops an earlier test's unanswered share, and starts XDShare
     * again on this test's Activity (SDK init, which starts it, runs once a process).
     */
    public static void newTest(Activity game) {
        try {
            // The FileProvider folders sit in a private static map that outlives a test, so a
            // stale entry would map files and content URIs against an earlier test's folder.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
            // Fresh instances drop whatever an earlier test left in these singletons, such as a
            // share still waiting for its answer; any renamed class or field fails here as
            // IllegalStateException.
            renew("com.xd.share.cn.XDShareCore", "shareCore");
            renew("com.xd.share.cn.impl.WeChatShareImpl", "weChatShare");
            renew("com.xd.share.cn.impl.QQShareImpl", "qqShare");
            renew("com.xd.share.cn.impl.WeiboShareImpl", "weiboShare");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The ShareManager singleton is shared by all tests, so this value is set at each test's
        // start and never carries over from an earlier test.
        ShareManager.getInstance().setShouldCancelShareOnResume(false);
        // Runs after the singletons are replaced, so the fresh instances are the ones set up on
        // this test's Activity.
        XDShare.init(game);
    }

    /** A new instance in the enum singleton's field. */
    private static void renew(String className, String field) throws ReflectiveOperationException {
        Class<?> type = Class.forName(className);
        java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        // For renew("com.xd.share.cn.XDShareCore", "shareCore"), the first constant of
        // XDShareCore$Single gets a new XDShareCore in its shareCore field, built by the
        // no-argument constructor made callable above.
        Object single = Class.forName(className + "$Single").getEnumConstants()[0];
        Field holder = single.getClass().getDeclaredField(field);
        holder.setAccessible(true);
        holder.set(single, constructor.newInstance());
    }

    /** The app each platform's share goes to. */
    public static String packageOf(SharePlatformType platform) {
        // KuaiShou, and any other platform not listed, falls to the default package.
        switch (platform) {
            case WeChat: return "com.tencent.mm";
            case QQ: return "com.tencent.mobileqq";
            case Weibo: return "com.sina.weibo";
            case DouYin: return "com.ss.android.ugc.aweme";
            case XHS: return "com.xingin.xhs";
            case Facebook: return "com.facebook.katana";
            case Twitter: return "com.twitter.android";
            case Line: return "jp.naver.line.android";
            case TapTap: return "com.taptap";
            case TikTok: return "com.zhiliaoapp.musically";
            case Instagram: return "com.instagram.android";
            default: return "com.smile.gifmaker";
        }
    }

    /**
     * Installs the platform's app. WeChat carries its signing certificate (the OpenSDK checks it);
     * TapTap gets an activity that takes ACTION_SEND.
     */
    public static void install(SharePlatformType platform) {
        String pkg = packageOf(platform);
        // Carries only the package names, which is enough for the app to show as installed; it has
        // no activities besides those added below.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        if (platform == SharePlatformType.WeChat) {
            // Read from the SDK itself, so the signature equals what the OpenSDK compares against.
            info.signatures = new Signature[]{new Signature(weChatCertificate())};
            // The OpenSDK level of this WeChat build (timeline shares and FileProvider images).
            info.applicationInfo.metaData = new Bundle();
            info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
        }
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        // The system's share sheet, which a chooser Intent resolves to on a device.
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        pm.addActivityIfNotPresent(chooser);
        pm.addIntentFilterForActivity(chooser, new IntentFilter(Intent.ACTION_CHOOSER));
        if (platform == SharePlatformType.TapTap) {
            // CATEGORY_DEFAULT is needed because Android adds that category to the implicit
            // Intents it starts, and a filter without it would not match them.
            ComponentName post = new ComponentName(pkg, pkg + ".PostActivity");
            pm.addActivityIfNotPresent(post);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            try {
                filter.addDataType("*/*");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new IllegalStateException(e);
            }
            pm.addIntentFilterForActivity(post, filter);
        }
    }

    /** The certificate the WeChat OpenSDK expects of the WeChat app, read from the SDK. */
    private static String weChatCertificate() {
        try {
            Field field = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
            field.setAccessible(true);
            return (String) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The share keys of XDConfig: those of the game's XDConfig.json, or none (all null). */
    public static void configure(boolean withKeys) {
        // Writes into the XDConfig object that XDConfigManager holds instead of replacing it, so
        // code already holding that object sees the new keys. Only the nine share configs below
        // change.
        XDConfig config = XDConfigManager.getInstance().getXdConfig();
        XDConfig keys = withKeys ? assetConfig() : new XDConfig();
        config.weChatConfig = keys.weChatConfig;
        config.qqConfig = keys.qqConfig;
        config.weiBoConfig = keys.weiBoConfig;
        config.facebookConfig = keys.facebookConfig;
        config.twitterConfig = keys.twitterConfig;
        config.douYinConfig = keys.douYinConfig;
        config.tikTokConfig = keys.tikTokConfig;
        config.xhsConfig = keys.xhsConfig;
        config.kwaiConfig = keys.kwaiConfig;
    }

    private static XDConfig assetConfig() {
        // Uses the SDK's Gson instance; try-with-resources closes the stream, and a missing or
        // unreadable asset becomes IllegalStateException.
        try (Reader reader = new InputStreamReader(RuntimeEnvironment.getApplication().getAssets().open("XDConfig.json"),
                StandardCharsets.UTF_8)) {
            return GsonUtils.getGson().fromJson(reader, XDConfig.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A small PNG in the game's files folder; its path. */
    public static String imageFile(String name) {
        return imageFile(name, imageBytes());
    }

    /** The PNG in the game's files folder; its path. */
    public static String imageFile(String name, byte[] png) {
        // An existing file of that name is overwritten. The returned path is absolute, so
        // picture() recognises it by its leading "/".
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file.getAbsolutePath();
    }

    /** A small PNG, 64 x 48 px. */
    public static byte[] imageBytes() {
        // picture() would print an image of this size and colour as "64x48 #3366CC", with the
        // alpha byte masked off.
        return imageBytes(64, 48, 0xFF3366CC);
    }

    /** A PNG of one colour. */
    public static byte[] imageBytes(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The next Activity the SDK started, or null. */
    public static Intent nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        // Takes the oldest Intent off Robolectric's record of started Activities, so each Intent
        // comes back once and a second call gives the next one or null.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits for the SDK to start an Activity (its ShareActivity, a bridge, another app). */
    public static Intent waitForStarted(long timeoutMs) {
        // The one-element array lets the lambda keep the Intent it polled, since a lambda cannot
        // assign a local; if none came, found[0] is still null at the return.
        Intent[] found = new Intent[1];
        Host.waitFor(() -> (found[0] = nextStarted()) != null, timeoutMs);
        return found[0];
    }

    /** Creates the SDK's own Activity that the Intent starts (through an alias too), as Android would. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) {
        try {
            // The component must be declared in the manifest, or NameNotFoundException ends the
            // test. An activity-alias has targetActivity set and builds that class; a plain
            // activity builds info.name.
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
            String name = info.targetActivity != null ? info.targetActivity : info.name;
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            // setup() runs create, start, postCreate, resume and visible, leaving the Activity
            // resumed as after a real launch.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            Activity activity = controller.get();
            // Kept so answer("back") can later pause and resume this same Activity.
            CONTROLLERS.put(activity, controller);
            Host.waitFor(() -> true, 0);
            return activity;
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One line telling what the Intent asks of the other app. */
    public static String describe(Intent intent) {
        // Builds the action, target, data, any wrapped chooser Intent, then the extras in key
        // order. Example: an ACTION_SEND to com.taptap whose EXTRA_STREAM is an absolute PATH
        // gives "android.intent.action.SEND to com.taptap android.intent.extra.STREAM=PATH" and,
        // if that file decodes, a "(picture ...)" suffix.
        StringBuilder sb = new StringBuilder();
        sb.append(intent.getAction() == null ? "" : intent.getAction());
        if (intent.getPackage() != null) sb.append(" to ").append(intent.getPackage());
        if (intent.getComponent() != null) sb.append(" to ").append(intent.getComponent().flattenToShortString());
        if (intent.getData() != null) sb.append(" ").append(intent.getData());
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // A chooser carries the real request in EXTRA_INTENT; it is described recursively and
        // skipped among the extras.
        if (inner != null) sb.append(" (chooser of: ").append(describe(inner)).append(")");
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Sorting the keys makes the line independent of the Bundle's order, so runs can be
            // compared.
            for (String key : new java.util.TreeSet<>(extras.keySet())) {
                if (key.equals(Intent.EXTRA_INTENT)) continue;
                Object value = extras.get(key);
                if (value == null) continue;
                // Asked before a byte array is replaced by its length, because picture() needs the
                // bytes themselves.
                String picture = picture(value);
                if (value instanceof byte[]) value = ((byte[]) value).length + " bytes";
                sb.append(" ").append(key).append('=').append(value);
                if (picture != null) sb.append(" (picture ").append(picture).append(")");
            }
        }
        return sb.toString();
    }

    /**
     * "WIDTHxHEIGHT #RRGGBB" (its first pixel) of the PNG or JPEG in the bytes, file or content URI
     * (or the first of a list of them), or null.
     */
    private static String picture(Object value) {
        // An empty list stays a list; its text "[]" matches no source, so no stream opens and the
        // result is null.
        if (value instanceof List && !((List<?>) value).isEmpty()) value = ((List<?>) value).get(0);
        String name = String.valueOf(value);
        // A stream that stays null is skipped by try-with-resources and leaves the data empty.
        try (InputStream in = value instanceof byte[] ? new ByteArrayInputStream((byte[]) value)
                : name.startsWith("content://") ? RuntimeEnvironment.getApplication().getContentResolver().openInputStream(Uri.parse(name))
                : name.startsWith("/") ? new FileInputStream(name) : null) {
            byte[] data = in == null ? new byte[0] : in.readAllBytes();
            // A PNG signature has "PNG" at bytes 1 to 3, and a JPEG starts with 0xFF 0xD8;
            // anything else, such as a plain text extra, is not decoded.
            boolean png = data.length > 3 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
            boolean jpeg = data.length > 1 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8;
            Bitmap bitmap = png || jpeg ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
            return bitmap == null ? null : bitmap.getWidth() + "x" + bitmap.getHeight() + String.format(" #%06X", bitmap.getPixel(0, 0) & 0xFFFFFF);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * The other app answers the request that the share Activity sent it: "ok", "cancel", "fail",
     * or "back" (the player comes back without an answer: the share Activity is paused and resumed).
     */
    public static void answer(SharePlatformType platform, Activity sender, Intent request, String answer) {
        // "back" comes before any platform case. The sender must have been built by launch, or
        // CONTROLLERS holds no controller for it.
        if (answer.equals("back")) {
            ActivityController<? extends Activity> controller = CONTROLLERS.get(sender);
            // Pausing and stopping, then restarting through resume, is what an Activity goes
            // through when the player leaves for another app and returns.
            controller.pause().stop();
            controller.restart().start().resume();
            Host.waitFor(() -> true, 0);
            return;
        }
        Application app = RuntimeEnvironment.getApplication();
        switch (platform) {
            case WeChat: {
                // errCode is 0 for "ok", -2 for "cancel" and -3 for any other answer. The
                // request's transaction is echoed so the SDK can pair the response with its share.
                SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                resp.errCode = answer.equals("ok") ? 0 : answer.equals("cancel") ? -2 : -3;
                resp.errStr = answer.equals("fail") ? "sent failed" : null;
                resp.transaction = request.getStringExtra("_wxapi_basereq_transaction");
                Bundle bundle = new Bundle();
                resp.toBundle(bundle);
                bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
                MMessageActV2.Args args = new MMessageActV2.Args();
                args.targetPkgName = app.getPackageName();
                args.bundle = bundle;
                // The appId comes from the live XDConfig, so the WeChat keys must be set by
                // configure(true) before answering.
                args.content = "weixin://sendresp?appid=" + XDConfigManager.getInstance().getXdConfig().weChatConfig.appId;
                MMessageActV2.send(app, args);
                // send starts an Activity of the game; launch builds it so it runs and handles the
                // response.
                launch(nextStarted());
                break;
            }
            case DouYin: {
                // Starts the entry Activity named in the request directly, with error code 0 for
                // "ok", -2 for "cancel" and -1 otherwise.
                Intent back = new Intent().setClassName(app, request.getStringExtra("caller_local_entry"));
                back.putExtra(DouYinOpenApiFactory.EXTRA_TYPE, 4);
                back.putExtra(DouYinOpenApiFactory.EXTRA_ERROR_CODE, answer.equals("ok") ? 0 : answer.equals("cancel") ? -2 : -1);
                back.putExtra(DouYinOpenApiFactory.EXTRA_ERROR_MSG, answer.equals("fail") ? "publish failed" : null);
                launch(back);
                break;
            }
            case TikTok: {
                Intent back = new Intent().setClassName(app, request.getStringExtra("caller_result_activity"));
                // The error code is 0 only for "ok"; cancel and fail both carry -1 and differ only
                // by the sub-code: 20013 for cancel and 20005 for fail.
                back.putExtra(ShareApi.EXTRA_ERROR_CODE, answer.equals("ok") ? 0 : -1);
                back.putExtra(ShareApi.EXTRA_SUB_ERROR_CODE, answer.equals("cancel") ? 20013 : answer.equals("fail") ? 20005 : 0);
                back.putExtra(ShareApi.EXTRA_ERROR_MSG, answer.equals("fail") ? "upload failed" : null);
                launch(back);
                break;
            }
            case XHS: {
                // Answered by broadcast, not by Activity, with the request's sessionId echoed. The
                // codes are 0, -20400003 for "cancel" and -20400001 for any other answer.
                Intent back = new Intent(XhsShareSdk.ACTION_RESULT);
                back.putExtra("sessionId", request.getStringExtra("sessionId"));
                back.putExtra("errorCode", answer.equals("ok") ? 0 : answer.equals("cancel") ? -20400003 : -20400001);
                back.putExtra("errorMsg", answer.equals("fail") ? "note failed" : null);
                app.sendBroadcast(back);
                break;
            }
            case KuaiShou: {
                Intent back = new Intent(KwaiOpenAPI.ACTION_RESPONSE);
                // Here success is 1, "cancel" is -1 and any other answer -2.
                back.putExtra("errorCode", answer.equals("ok") ? 1 : answer.equals("cancel") ? -1 : -2);
                back.putExtra("errorMsg", answer.equals("fail") ? "post failed" : null);
                back.putExtra("transaction", request.getStringExtra("transaction"));
                app.sendBroadcast(back);
                break;
            }
            default: {
                // An app started for a result answers with its result code.
                int resultCode = answer.equals("ok") ? Activity.RESULT_OK : answer.equals("cancel") ? Activity.RESULT_CANCELED : 2;
                Intent data = new Intent();
                if (platform == SharePlatformType.Weibo) {
                    data.putExtra(WBAPIFactory.EXTRA_ERR_CODE, answer.equals("ok") ? 0 : answer.equals("cancel") ? 1 : 2);
                    data.putExtra(WBAPIFactory.EXTRA_ERR_STR, answer.equals("fail") ? "weibo failed" : null);
                } else if (resultCode == 2) {
                    // The message goes under two key spellings, so a receiver reading either name
                    // finds it.
                    data.putExtra("errorMsg", "share failed");
                    data.putExtra("error_message", "share failed");
                }
                ShadowActivity shadow = shadowOf(sender);
                // Passed to the sender's onActivityResult under the request code of the matching
                // startActivityForResult, so request must be an Intent that the sender started for
                // a result.
                shadow.receiveResult(request, resultCode, data);
                break;
            }
        }
        Host.waitFor(() -> true, 0);
    }
}
