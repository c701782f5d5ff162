/*
 * Drives an email one-time-code login through XDGAccountUE while the server's GET
 * /api/account/v2/info route answers with a chosen error, then checks which callback ends the
 * login. Each test swaps that route through userPathAnswers before logging in, and restoreServer
 * re-registers AccountRoutes afterwards. Host.results and GlobalUserStore are shared between
 * tests: callbacks are cleared and the user is logged out in start, and the conflict test also
 * clears the callbacks between its two passes. The real-name test puts back the normal routes
 * before the page closes, so the resumed login can succeed.
 */
package com.xd.sdk.account;

import android.app.Activity;
import android.app.DialogFragment;
import android.webkit.WebView;

import com.xd.XDGAccountUE;
import com.xd.example.AccountJobs;
import com.xd.example.ExampleRunner;
import com.xd.example.Host;
import com.xd.example.WebPage;
import com.xd.sdk.common.entities.LoginEntryType;
import com.xd.sdk.common.global.GlobalUserStore;
import com.xd.standin.AccountRoutes;
import com.xd.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server errors that LoginModel and ErrorHandler handle after the union login, each made by
 * the user path of the stand-in server answering with it.
 */
@RunWith(ExampleRunner.class)
public class LoginErrorBranchesTest {

    private Activity activity;

    /**
     * The callbacks are cleared before the activity starts and the user is logged out afterwards,
     * so each test begins with no recorded answers and no stored user.
     */
    @Before
    public void start() {
        Host.results.clear();
        activity = AccountJobs.start();
        GlobalUserStore.logout();
    }

    /**
     * Tests overwrite the info route, and JUnit runs this even after a failed test, so the next
     * test gets the normal handlers again.
     */
    @After
    public void restoreServer() {
        AccountRoutes.register(Host.server());
    }

    /**
     * Every later request to the info path gets this status and body until AccountRoutes.register
     * runs again.
     */
    private static void userPathAnswers(int status, String body) {
        Host.server().route("GET", "/api/account/v2/info", req -> StandInServer.Response.json(status, body));
    }

    private void emailLogin(String email) {
        XDGAccountUE.loginByType(activity, LoginEntryType.EMAIL.getType(), 1);
        AccountJobs.enterOtp(activity, LoginEntryType.EMAIL, email);
    }

    /**
     * A 401 saying the access token expired must end the login with 62002 XD_TOKEN_EXPIRED and
     * leave no access token stored.
     */
    @Test
    public void expiredTokenFailsWith62002AndSignsOut() {
        userPathAnswers(401, "{\"code\":401,\"msg\":\"access token expired\"}");
        emailLogin("expired@example.com");
        AccountJobs.waitForLogin();
        assertTrue(Host.results.toString(), Host.last("onLoginFail").contains("code=62002, msg=XD_TOKEN_EXPIRED"));
        assertNull(GlobalUserStore.getCurrentAccessToken());
    }

    @Test
    public void emailConflictDialogEndsTheLoginWithItsCodeWhenConfirmedAndClosingLeavesItOpen() {
        // The body lists two conflicting login types, which the dialog is expected to show joined
        // as "Apple/Steam" next to the email.
        userPathAnswers(400, "{\"code\":40901,\"msg\":\"email in use\",\"data\":{\"loginType\":\"TapTap\","
                + "\"email\":\"conflict@example.com\",\"conflicts\":[{\"loginType\":\"Apple\"},{\"loginType\":\"Steam\"}]}}");
        // The first pass (null) closes the dialog with its close icon and the second presses "Got
        // it"; the error route stays set for both passes.
        for (String button : new String[]{null, "Got it"}) {
            // Clearing here makes Host.last read only this pass's callbacks.
            Host.results.clear();
            emailLogin("conflict@example.com");
            Host.waitFor(() -> dialog("AccountSimpleContentDialog") != null, 10_000);
            DialogFragment dialog = dialog("AccountSimpleContentDialog");
            String texts = AccountJobs.texts(dialog.getView());
            assertTrue(texts, texts.contains("conflict@example.com") && texts.contains("Apple/Steam"));
            if (button != null) {
                AccountJobs.click(dialog.getView(), button);
                AccountJobs.waitForLogin();
                assertTrue(Host.results.toString(), Host.last("onLoginFail").contains("code=40901"));
            } else {
                dialog.getView().findViewById(com.xd.sdk.common.R.id.iv_close).performClick();
                // The wait runs out after 1 s if nothing arrives, and the assertion below then
                // shows that closing did not end the login.
                Host.waitFor(() -> Host.last("onLoginFail") != null, 1_000);
                assertNull(Host.results.toString(), Host.last("onLoginFail"));
            }
        }
    }

    @Test
    public void realNameErrorOpensItsPageAndAVerifiedPageCompletesTheLogin() {
        // The page is on the same server, so the WebView's loaded URL can be matched against it by
        // prefix.
        String page = Host.server().baseUrl() + "/web/page";
        userPathAnswers(400, "{\"code\":40312,\"msg\":\"real name needed\",\"data\":{\"extra\":{\"url\":\"" + page + "\"}}}");
        emailLogin("realname@example.com");
        Host.waitFor(() -> WebPage.find(activity) != null, 10_000);
        WebView webView = WebPage.find(activity);
        assertTrue(shadowOf(webView).getLastLoadedUrl(), shadowOf(webView).getLastLoadedUrl().startsWith(page));
        WebPage.loaded(webView);
        // The normal routes come back before closePage, so whatever the resumed login asks the
        // server gets a good answer and not 40312 again.
        AccountRoutes.register(Host.server());
        // The page reports success:true through closePage, which lets the login finish.
        WebPage.call(webView, "closePage", "{\"success\":true}", "close", 200);
        AccountJobs.waitForLogin();
        assertNotNull(Host.results.toString(), Host.last("onLoginSuccess"));
    }

    private DialogFragment dialog(String tag) {
        return AccountJobs.dialog(activity, tag);
    }
}
