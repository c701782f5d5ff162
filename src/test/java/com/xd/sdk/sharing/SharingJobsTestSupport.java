package com.xd.sdk.sharing;

import android.app.Activity;
import android.content.Intent;

import com.xd.XDGShareUE;
import com.xd.example.Host;
import com.xd.example.ShareApps;
import com.xd.example.SharingJobs;
import com.xd.sdk.enginebridge.Bridge;
import com.xd.sdk.sharing.base.SharePlatformType;

import org.json.JSONException;
import org.json.JSONObject;

/** The steps of the sharing tests that look at what is sent: the game's start, the share's run. */
final class SharingJobsTestSupport {

    private static Intent lastRequest;
    private static Activity shareActivity;

    private SharingJobsTestSupport() {
    }

    /** SDK init, the platform's app on the device, the share keys of XDConfig.json. */
    static Activity start(SharePlatformType platform) {
        return SharingJobs.start(platform, "installed");
    }

    /** Opens the ShareActivity the share started; its Intent, or null when none was started. */
    static Intent runShare() {
        Intent started = ShareApps.waitForStarted(5_000);
        if (started != null) shareActivity = ShareApps.launch(started);
        return started;
    }

    /** Opens the ShareActivity and returns the request it sends the other app, or null. */
    static Intent runShareAndTakeRequest() {
        runShare();
        lastRequest = ShareApps.waitForStarted(2_000);
        return lastRequest;
    }

    /** The other app takes the request, and the share ends. */
    private static void answered(SharePlatformType platform, Intent request) {
        if (request != null) ShareApps.answer(platform, shareActivity, request, "ok");
    }

    static String weChatObject(Activity game, String image, byte[] bytes, String link, String text) {
        XDGShareUE.share_WeChat(game, 1, 0, text, image, bytes, link, link == null ? null : "Title", "Summary", null, null);
        Intent request = runShareAndTakeRequest();
        answered(SharePlatformType.WeChat, request);
        return request == null ? null : request.getStringExtra("_wxobject_identifier_");
    }

    static String lastWeChatImagePath() {
        return lastRequest.getStringExtra("_wximageobject_imagePath");
    }

    static Intent qq(Activity game, String image, byte[] bytes, String link, String text) {
        XDGShareUE.share_QQ(game, 1, 0, text, image, bytes, null, link, link == null ? null : "Title", "Summary", null, null);
        Intent request = runShareAndTakeRequest();
        answered(SharePlatformType.QQ, request);
        return request;
    }

    /** The Unity command share to TapTap with the hashAtUsers slot filled. */
    static void unityTapTap(Activity game, String hashAtUsers) {
        SharingJobs.registerBridge(game);
        try {
            JSONObject args = new JSONObject().put("type", SharePlatformType.TapTap.getType()).put("sceneType", 0)
                    .put("title", "Event").put("appId", "10001").put("hashAtUsers", hashAtUsers);
            JSONObject command = new JSONObject().put("service", "XDGSharing").put("method", "share")
                    .put("args", args.toString()).put("callback", true).put("callbackId", "t-1").put("onceTime", true);
            Bridge.getInstance().registerHandler(command.toString(), result -> Host.result("unity", result));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
