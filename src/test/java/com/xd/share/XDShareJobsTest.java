/*
 * Runs each share job through the example runner and checks the last answer the host recorded for
 * a callback name. Before every test the share apps are reset with a WeChat share started and the
 * host's results are cleared, so Host.last sees only the current test's answers. Words inside each
 * job's argument, such as installed, ok and cancel, decide how the target app answers. The
 * asserted line shows which callback the bridge sent and with what code.
 */
package com.xd.share;

import com.xd.example.ExampleRunner;
import com.xd.example.Host;
import com.xd.example.ShareApps;
import com.xd.example.SharingJobs;
import com.xd.sdk.sharing.base.SharePlatformType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The CN share jobs (com.xd.share.cn) of the Unreal bridge XDShareUE and its Unity service, one
 * test a job; XDShare is started by SDK init.
 */
@RunWith(ExampleRunner.class)
public class XDShareJobsTest {

    @Before
    public void newTest() {
        ShareApps.newTest(SharingJobs.start(SharePlatformType.WeChat, ""));
        Host.results.clear();
    }

    /** WeChat's answer reaches XDShare through the app's WXEntryActivity. */
    @Test
    public void weChatTextAnswerReachesTheGame() {
        SharingJobs.shareText("wechat installed ok");
        assertEquals("XDShareUE.onSuccess:", Host.last("XDShareUE.onSuccess"));
    }

    @Test
    public void weChatWithoutTheAppFailsWithMinus3() {
        SharingJobs.shareImage("wechat bytes");
        // Without "installed" in the job, the share fails with code -3 before anything is sent.
        assertEquals("XDShareUE.onFail: -3 WeChat not installed", Host.last("XDShareUE.onFail"));
    }

    /** QQ's activity result is matched by its request code. */
    @Test
    public void qqImageAnswerReachesTheGame() {
        SharingJobs.shareImage("qq installed ok");
        assertEquals("XDShareUE.onSuccess:", Host.last("XDShareUE.onSuccess"));
    }

    @Test
    public void qqChatTakesNoTextAlone() {
        SharingJobs.shareText("qq installed");
        // Even with the app installed, a text-only share to this target is refused with -4.
        assertEquals("XDShareUE.onFail: -4 unSupport behavior", Host.last("XDShareUE.onFail"));
    }

    @Test
    public void weiboWebPageCancel() {
        SharingJobs.shareWebPage("weibo installed cancel");
        assertEquals("XDShareUE.onCancel:", Host.last("XDShareUE.onCancel"));
    }

    @Test
    public void isTargetInstalled() {
        SharingJobs.isTargetInstalled("weibo installed");
        // The answer gives the target's number and then whether it is installed: "weibo installed"
        // yields 2 true, while plain "qq" yields 1 false.
        assertEquals("isTargetInstalled: 2 true", Host.last("isTargetInstalled"));
        SharingJobs.isTargetInstalled("qq");
        assertEquals("isTargetInstalled: 1 false", Host.last("isTargetInstalled"));
    }

    @Test
    public void unityTextToQZone() {
        SharingJobs.unityCnShare("shareTextWithTarget qq installed ok timeline");
        // The Unity answer is JSON nested inside a string, so its quotes arrive escaped.
        assertTrue(Host.last("unity"), Host.last("unity").contains("{\\\"success\\\":true}"));
    }
}
