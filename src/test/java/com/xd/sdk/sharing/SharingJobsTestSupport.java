package com.xd.sdk.sharing;

import android.app.Activity;
import android.content.Intent;

import com.xd.XDGShareUE;
import com.xd.example.ShareApps;
import com.xd.example.SharingJobs;
import com.xd.sdk.sharing.base.SharePlatformType;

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
}
