/*
 * The tests drive each share entry point through SharingJobs helpers and read back the newest
 * message of a given name with Host.last. Each helper's single string argument holds the content
 * kind followed by flags such as installed, ok, cancel, fail, back or noConfig. Each result line
 * ends with the number the share was called with: the direct XDGShareUE calls below pass 3 and 1,
 * and their lines end in 3 and 1. Failures put a negative code and a message before that number.
 * The last two tests use SharingJobsTestSupport to open the request Intent a platform receives, so
 * they can check which content the share picks when several are given.
 */
package com.xd.sdk.sharing;

import android.app.Activity;
import android.content.Intent;

import com.xd.XDGShareUE;
import com.xd.example.ExampleRunner;
import com.xd.example.Host;
import com.xd.example.ShareApps;
import com.xd.example.SharingJobs;
import com.xd.sdk.sharing.base.SharePlatformType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The sharing jobs of the Unreal bridge XDGShareUE, the Unity command and the web page functions
 * (com.xd.sdk.sharing), one test a job, then what each platform sends first.
 */
@RunWith(ExampleRunner.class)
public class SharingJobsTest {

    @Before
    public void newTest() {
        // The game is started with an empty flag string, and the results that start left behind
        // are then cleared, so each Host.last below sees only the test's own messages.
        ShareApps.newTest(SharingJobs.start(SharePlatformType.WeChat, ""));
        Host.results.clear();
    }

    @Test
    public void weChatLinkReachesWeChatAndItsAnswerComesBack() {
        SharingJobs.share_WeChat("link installed ok");
        assertEquals("nativeOnSuccess: 7", Host.last("nativeOnSuccess"));
    }

    @Test
    public void weChatWithoutTheAppFailsWithMinus3() {
        // Without the installed flag, WeChat counts as absent, and that is reported as -3, not as
        // a config or share failure.
        SharingJobs.share_WeChat("text");
        assertEquals("nativeOnFailed: -3 WeChat is not installed 7", Host.last("nativeOnFailed"));
    }

    @Test
    public void missingConfigFailsWithMinus1() {
        // The app is installed here, yet noConfig leaves out the share keys, and the missing
        // app_id wins with -1.
        SharingJobs.share_WeChat("text installed noConfig");
        assertEquals("nativeOnFailed: -1 WeChat app_id not found, check XDConfig.json file 7", Host.last("nativeOnFailed"));
    }

    @Test
    public void returningFromWeChatWithoutAnswerIsACancel() {
        // Coming back to the game with no answer from WeChat is reported as a cancel, not a
        // failure.
        SharingJobs.share_WeChat("bytes installed back");
        assertEquals("nativeOnCancel: 7", Host.last("nativeOnCancel"));
    }

    @Test
    public void qqCancelComesBackThroughTheActivityResult() {
        SharingJobs.share_QQ("image installed cancel");
        assertEquals("nativeOnCancel: 7", Host.last("nativeOnCancel"));
    }

    @Test
    public void weiboWithoutTheAppFailsWithMinus3() {
        SharingJobs.share_Weibo("text");
        assertEquals("nativeOnFailed: -3 Weibo is not installed 7", Host.last("nativeOnFailed"));
    }

    @Test
    public void weiboImageReachesWeibo() {
        SharingJobs.share_Weibo("bytes installed ok");
        assertEquals("nativeOnSuccess: 7", Host.last("nativeOnSuccess"));
    }

    @Test
    public void douYinFailureComesBackThroughItsEntryActivity() {
        SharingJobs.share_DouYin("image installed fail");
        // The failure text goes on past the code, so only its start is compared; the message
        // argument prints the full line if the check fails.
        assertTrue(Host.last("nativeOnFailed"), Host.last("nativeOnFailed").startsWith("nativeOnFailed: -4 DouYin share failed, code: -1"));
    }

    @Test
    public void tikTokCancelComesBackThroughItsResultActivity() {
        SharingJobs.share_TikTok("bytes installed cancel");
        assertEquals("nativeOnCancel: 7", Host.last("nativeOnCancel"));
    }

    @Test
    public void facebookPhotoGoesToTheApp() {
        SharingJobs.share_Facebook("image installed ok");
        assertEquals("nativeOnSuccess: 7", Host.last("nativeOnSuccess"));
    }

    @Test
    public void twitterFailureIsMinus4() {
        SharingJobs.share_Twitter("text installed fail");
        assertEquals("nativeOnFailed: -4 Twitter share failed, resultCode: 2, unknown error 7", Host.last("nativeOnFailed"));
    }

    @Test
    public void lineCountsAnyAnswerAsSuccess() {
        // Line reports success even for a cancel answer, so a Line cancel cannot be told apart
        // from a completed share.
        SharingJobs.share_Line("link installed cancel");
        assertEquals("nativeOnSuccess: 7", Host.last("nativeOnSuccess"));
    }

    @Test
    public void instagramImageGoesThroughTheChooser() {
        SharingJobs.share_Instagram("image installed ok");
        assertEquals("nativeOnSuccess: 7", Host.last("nativeOnSuccess"));
    }

    /** A share with no media ends with one -1 result, and nothing goes to Instagram. */
    @Test
    public void instagramWithoutMediaFailsOnceAndSendsNothing() {
        // The results are cleared after start, so the size check counts only what the share itself
        // produced. Passing null image, bytes and link leaves text alone, and Instagram refuses
        // that with -1. The ShareActivity is still started, so the refusal happens inside it.
        Activity game = SharingJobsTestSupport.start(SharePlatformType.Instagram);
        Host.results.clear();
        XDGShareUE.share_Instagram(game, 3, "only text", null, null, null);
        Intent shareActivity = SharingJobsTestSupport.runShare();
        assertEquals(1, Host.results.size());
        assertEquals("nativeOnFailed: -1 Instagram share param is empty 3", Host.results.get(0));
        assertNull(ShareApps.nextStarted());
        assertTrue(shareActivity != null);
    }

    @Test
    public void tapTapPostGoesToTheClient() {
        // No ok or cancel flag is given, yet the TapTap post ends as a success.
        SharingJobs.share_TapTap("image installed");
        assertEquals("nativeOnSuccess: 7", Host.last("nativeOnSuccess"));
    }

    @Test
    public void xhsCancelCode() {
        SharingJobs.share_XHS("image installed cancel");
        assertEquals("nativeOnCancel: 7", Host.last("nativeOnCancel"));
    }

    @Test
    public void isAppInstalledByType() {
        // The leading number is the platform type being asked about: type 1 is installed here,
        // while type 2 is asked about without the flag.
        SharingJobs.isAppInstalled("1 installed");
        assertEquals("isAppInstalled: 1 true", Host.last("isAppInstalled"));
        SharingJobs.isAppInstalled("2");
        assertEquals("isAppInstalled: 2 false", Host.last("isAppInstalled"));
    }

    @Test
    public void unityShareRepliesWithCode() {
        SharingJobs.unityShare("9 image installed cancel");
        // The Unity reply carries JSON inside a string, so its quotes arrive escaped; a cancel
        // shows up as code 60010, and type 42 is not a share type.
        assertTrue(Host.last("unity"), Host.last("unity").contains("\\\"code\\\":60010"));
        SharingJobs.unityShare("42 text");
        assertTrue(Host.last("unity"), Host.last("unity").contains("unsupported share type: 42"));
    }

    @Test
    public void webPageSharesAndChecksApps() {
        SharingJobs.webShare("1 link installed ok");
        // The page gets the common envelope of data, msg and code, and type 6 without the
        // installed flag answers installed false.
        assertEquals("page gets: {\"data\":{\"success\":true},\"msg\":\"ok\",\"code\":\"METHOD_INVOKE_SUCCESS\"}", Host.last("page gets"));
        SharingJobs.webIsAppInstalled("6");
        assertEquals("page gets: {\"data\":{\"installed\":false},\"msg\":\"ok\",\"code\":\"METHOD_INVOKE_SUCCESS\"}", Host.last("page gets"));
    }

    /** WeChat sends the image first, then the cached image bytes, then the link, then the text. */
    @Test
    public void weChatSendsImageThenCachedImageThenLinkThenText() {
        Activity game = SharingJobsTestSupport.start(SharePlatformType.WeChat);
        String image = ShareApps.imageFile("a.png");
        byte[] bytes = ShareApps.imageBytes();
        // The image path is chosen even though bytes and a link are also given; the title is set
        // only when a link is passed.
        assertEquals("com.tencent.mm.sdk.openapi.WXImageObject", SharingJobsTestSupport.weChatObject(game, image, bytes, "https://e.com", "t"));
        assertTrue(SharingJobsTestSupport.lastWeChatImagePath().endsWith("/a.png"));
        // With no path, the bytes are written to a file under xd_image_data, and WeChat gets that
        // file's path.
        assertEquals("com.tencent.mm.sdk.openapi.WXImageObject", SharingJobsTestSupport.weChatObject(game, null, bytes, "https://e.com", "t"));
        assertTrue(SharingJobsTestSupport.lastWeChatImagePath().contains("/xd_image_data/"));
        // A link is used only when there is no image of either kind, and text only when there is
        // no link either.
        assertEquals("com.tencent.mm.sdk.openapi.WXWebpageObject", SharingJobsTestSupport.weChatObject(game, null, null, "https://e.com", "t"));
        assertEquals("com.tencent.mm.sdk.openapi.WXTextObject", SharingJobsTestSupport.weChatObject(game, null, null, null, "t"));
    }

    /** QQ chat sends the image (type 5), then the cached image, then the link (type 1); text alone fails. */
    @Test
    public void qqSendsImageThenCachedImageThenLinkAndNoTextAlone() {
        Activity game = SharingJobsTestSupport.start(SharePlatformType.QQ);
        String image = ShareApps.imageFile("a.png");
        byte[] bytes = ShareApps.imageBytes();
        // QQ gets request type 5 for an image, with the path passed through unchanged.
        Intent first = SharingJobsTestSupport.qq(game, image, bytes, "https://e.com", "t");
        assertEquals(5, first.getIntExtra("req_type", 0));
        assertEquals(image, first.getStringExtra("imageLocalUrl"));
        Intent cached = SharingJobsTestSupport.qq(game, null, bytes, "https://e.com", "t");
        assertTrue(cached.getStringExtra("imageLocalUrl").contains("/xd_image_data/"));
        // A link goes as request type 1 with the URL as targetUrl.
        Intent link = SharingJobsTestSupport.qq(game, null, null, "https://e.com", "t");
        assertEquals(1, link.getIntExtra("req_type", 0));
        assertEquals("https://e.com", link.getStringExtra("targetUrl"));
        // Results are cleared so that Host.last sees the refusal of the text-only share, which
        // sends no request and so returns null.
        Host.results.clear();
        assertNull(SharingJobsTestSupport.qq(game, null, null, null, "t"));
        assertEquals("nativeOnFailed: -4 QQ Session only supports 'link sharing' or 'image sharing' 1", Host.last("nativeOnFailed"));
    }
}
