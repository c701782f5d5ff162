/*
 * Each test drives one account call, waits for its line in Host.results under the callback's name,
 * then checks that text, the current user or the requests the server saw. AccountJobs steps
 * through the login, OTP, deletion and logout screens, and WebPage talks to the in-page bridge of
 * the SDK's web views. The helpers below match a web answer to its own callback id, find dialog
 * fragments by tag, and open an activity started by an account call so its web view can be
 * checked. The results list, the global user store and the server's request log are shared across
 * tests.
 */
package com.xd.sdk.account;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.xd.XDGAccountUE;
import com.xd.example.AccountJobs;
import com.xd.example.ExampleRunner;
import com.xd.example.Host;
import com.xd.example.WebPage;
import com.xd.sdk.common.XDGCommon;
import com.xd.sdk.common.entities.LoginEntryType;
import com.xd.sdk.common.global.GlobalUserStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs of the Unreal bridge XDGAccountUE, one test a job, against the stand-in server.
 * Each test signs in with its own address, as the SDK stays initialized across the run.
 */
@RunWith(ExampleRunner.class)
public class AccountUEJobsTest {

    private Activity activity;

    /**
     * Every test begins signed out, with no results and no recorded click, on a fresh activity.
     */
    @Before
    public void start() {
        Host.results.clear();
        Host.clearLastClick();
        activity = AccountJobs.start();
        GlobalUserStore.logout();
    }

    @Test
    public void emailLoginWithTheSentCodeGivesTheServersUser() {
        // The trailing 7 is the callback id, and it must end the success line.
        AccountJobs.login(activity, LoginEntryType.EMAIL, "email@example.com", 7);
        String result = Host.last("onLoginSuccess");
        assertNotNull(Host.results.toString(), result);
        assertTrue(result, result.contains("loginType=4, loginTypeEntryName=Email, boundAccounts=[email]) 7"));
        // The bridge's user and the global store must hold the same account.
        assertEquals(XDGAccountUE.getUser().getId(), GlobalUserStore.getCurrentXDUser().getId());
    }

    @Test
    public void tapTapLoginGivesTheServersUser() {
        AccountJobs.login(activity, LoginEntryType.TAP_TAP, null, 3);
        String result = Host.last("onLoginSuccess");
        assertNotNull(Host.results.toString(), result);
        assertTrue(result, result.contains("loginType=1, loginTypeEntryName=TapTap"));
    }

    @Test
    public void unsupportedTypeFailsWith62001() {
        // 42 matches no login entry type.
        XDGAccountUE.loginByType(activity, 42, 5);
        AccountJobs.waitForLogin();
        assertTrue(Host.results.toString(), Host.last("onLoginFail").contains("code=62001"));
        // A failed login leaves no user behind.
        assertNull(XDGAccountUE.getUser());
    }

    @Test
    public void bindingAPhoneAddsItsBoundEntry() {
        // Signs in by email first, so the phone becomes the second bound entry.
        AccountJobs.login(activity, LoginEntryType.EMAIL, "bind@example.com", 1);
        Host.results.clear();
        XDGAccountUE.bindByType(activity, LoginEntryType.PHONE.getType(), 2);
        Host.waitFor(() -> true, 0);
        AccountJobs.enterOtp(activity, LoginEntryType.PHONE, "61234567");
        assertEquals("onBindComplete: true null 2", Host.waitForResult("onBindComplete", 10_000));
        assertEquals("[email, phone]", String.valueOf(XDGAccountUE.getUser().getBoundAccounts()));
    }

    @Test
    public void bindingAPhoneAgainKeepsOneBoundEntry() {
        AccountJobs.login(activity, LoginEntryType.EMAIL, "rebind@example.com", 1);
        // Binds the same number twice; the list must still hold phone only once.
        for (int i = 0; i < 2; i++) {
            Host.results.clear();
            XDGAccountUE.bindByType(activity, LoginEntryType.PHONE.getType(), 2);
            AccountJobs.enterOtp(activity, LoginEntryType.PHONE, "61234568");
            assertEquals("onBindComplete: true null 2", Host.waitForResult("onBindComplete", 10_000));
        }
        assertEquals("[email, phone]", String.valueOf(XDGAccountUE.getUser().getBoundAccounts()));
    }

    @Test
    public void aDoubleTapOnSendCodeSendsOneCode() {
        XDGAccountUE.loginByType(activity, LoginEntryType.EMAIL.getType(), 1);
        Host.waitFor(() -> dialog("EmailOtpDialogFragment") != null, 5_000);
        View view = dialog("EmailOtpDialogFragment").getView();
        ((EditText) view.findViewById(R.id.et_account_input)).setText("twice@example.com");
        // Two clicks in a row should produce a single send request for this address.
        view.findViewById(R.id.tv_send_code).performClick();
        view.findViewById(R.id.tv_send_code).performClick();
        // The never-true condition gives any second request time to reach the server before the
        // count is taken.
        Host.waitFor(() -> false, 2_500);
        assertEquals(1, Host.server().requests().stream()
                .filter(r -> r.path.equals("/api/login/v1/verification/code/send") && String.valueOf(r.body).contains("twice@example.com")).count());
    }

    @Test
    public void steamSignInOnItsPageNeedsTheRequestsStateEchoed() {
        // For this entry type, the account string is what the sign-in page echoes back as state;
        // "wrongState" fails with the mismatch message.
        AccountJobs.login(activity, LoginEntryType.STEAM, "wrongState", 1);
        assertTrue(Host.results.toString(), Host.last("onLoginFail").contains("code=60001, msg=Steam login state is not match."));
        Host.results.clear();
        AccountJobs.login(activity, LoginEntryType.STEAM, "76561198000000042", 2);
        assertTrue(Host.results.toString(), Host.last("onLoginSuccess").contains("loginType=3, loginTypeEntryName=Steam"));
    }

    @Test
    public void appleSignInEndsAtTheRedirectWithCodeAndTokenOrIsCancelledByLeaving() {
        // "close" leaves the sign-in page, which ends the login as cancelled; null completes the
        // login at the redirect.
        AccountJobs.login(activity, LoginEntryType.APPLE, "close", 1);
        assertTrue(Host.results.toString(), Host.last("onLoginFail").contains("msg=Login canceled"));
        Host.results.clear();
        AccountJobs.login(activity, LoginEntryType.APPLE, null, 2);
        assertTrue(Host.results.toString(), Host.last("onLoginSuccess").contains("loginType=2, loginTypeEntryName=Apple"));
    }

    @Test
    public void bindingRefusesGuestAndASignedOutPlayer() {
        // With nobody signed in, the bind fails with code 60003.
        XDGAccountUE.bindByType(activity, LoginEntryType.EMAIL.getType(), 1);
        assertTrue(Host.results.toString(), Host.waitForResult("onBindComplete", 5_000).contains("code=60003"));
        AccountJobs.login(activity, LoginEntryType.EMAIL, "guest@example.com", 1);
        XDGAccountUE.bindByType(activity, LoginEntryType.GUEST.getType(), 2);
        // Waits for the answer ending in callback id 2, so the earlier bind's result is not
        // mistaken for this one.
        Host.waitFor(() -> Host.last("onBindComplete").endsWith(" 2"), 5_000);
        assertTrue(Host.results.toString(), Host.last("onBindComplete").contains("false XDError(code=62001"));
    }

    @Test
    public void logoutReportsStatusZeroThenThreeOnceTheAgreementIsAccepted() {
        // Registers the status callback, so status changes are written to Host.results.
        XDGAccountUE.addUserStatusChangeCallback();
        AccountJobs.login(activity, LoginEntryType.EMAIL, "logout@example.com", 1);
        AccountJobs.logoutAndAgree(activity);
        // Status 0 must appear somewhere in the results, and status 3 must be the last one.
        assertTrue(Host.results.toString(), Host.results.contains("onUserStatusChange: 0 "));
        assertEquals("onUserStatusChange: 3 ", Host.last("onUserStatusChange"));
        assertNull(XDGAccountUE.getUser());
    }

    @Test
    public void coolingOffDialogKeepsTheAccountOrEndsTheLogin() {
        XDGAccountUE.addUserStatusChangeCallback();
        // Each round signs in, requests deletion, logs out and signs in again to reach the
        // cooling-off dialog, then picks one answer.
        for (String answer : new String[]{"Cancel", "Keep account"}) {
            AccountJobs.login(activity, LoginEntryType.EMAIL, "deleting@example.com", 1);
            AccountJobs.requestDeletion(activity);
            assertEquals("onUserStatusChange: 0 account deletion requested", Host.last("onUserStatusChange"));
            AccountJobs.logoutAndAgree(activity);
            Host.results.clear();
            XDGAccountUE.loginByType(activity, LoginEntryType.EMAIL.getType(), 2);
            AccountJobs.enterOtp(activity, LoginEntryType.EMAIL, "deleting@example.com");
            Host.waitFor(() -> dialog("XDCommonDialog") != null, 10_000);
            AccountJobs.click(dialog("XDCommonDialog").getView(), answer);
            AccountJobs.waitForLogin();
            // Cancel ends the login with code 40311 and leaves no user; Keep account completes the
            // login.
            if (answer.equals("Cancel")) {
                assertTrue(Host.results.toString(), Host.last("onLoginFail").contains("code=40311"));
                assertNull(XDGAccountUE.getUser());
            } else {
                assertNotNull(Host.results.toString(), Host.last("onLoginSuccess"));
            }
        }
    }

    @Test
    public void userDashboardLoadsThePersonalInfoPageWithAnAuthCode() {
        AccountJobs.login(activity, LoginEntryType.EMAIL, "dashboard@example.com", 1);
        XDGAccountUE.openUserDashboard(activity, "r9", "Mage", "s2", "{}");
        WebView page = startedPage("UserDashboardActivity");
        // The role arguments become query parameters, and extra "{}" is URL-encoded to %7B%7D.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().endsWith("/personal-info?roleId=r9&roleName=Mage&serverId=s2&extra=%7B%7D"));
        // Finishing the page makes it load a script, and that last loaded URL must set authCode to
        // 24 hex characters.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        String script = shadowOf(page).getLastLoadedUrl();
        assertTrue(script, script.matches("(?s).*authCode = '[0-9a-f]{24}'.*"));
    }

    @Test
    public void userCentreIsTheDashboardWithoutARole() {
        AccountJobs.login(activity, LoginEntryType.EMAIL, "centre@example.com", 1);
        XDGAccountUE.openUserCenter(activity);
        // Without a role, the URL ends at /personal-info with no query.
        assertTrue(shadowOf(startedPage("UserDashboardActivity")).getLastLoadedUrl().endsWith("/personal-info"));
    }

    @Test
    public void customerServiceOpensTheServersSupportPage() {
        XDGAccountUE.openCustomerService(activity, "r1", "Hero", "s1", "{}", "payment", Collections.singletonMap("orderId", "o-1"));
        Host.waitFor(() -> WebPage.find(activity) != null, 10_000);
        String url = shadowOf(WebPage.find(activity)).getLastLoadedUrl();
        assertTrue(url, url.contains("/support/payment?anonymousId="));
        // The request body's params must carry both the orderId from the given map and the role
        // name.
        JsonObject body = Host.server().lastRequest("/api/support/v1/anonymous/url").json();
        assertEquals("o-1", body.getAsJsonObject("params").get("orderId").getAsString());
        assertEquals("Hero", body.getAsJsonObject("params").get("roleName").getAsString());
    }

    @Test
    public void webFunctionsSignInHandTheTokenBindAndReportStatus() {
        XDGAccountUE.addUserStatusChangeCallback();
        XDGCommon.openWebPage(activity, WebPage.url(Host.server(), "127.0.0.1", "", Collections.emptyList()), null);
        Host.waitFor(() -> WebPage.find(activity) != null, 5_000);
        WebView page = WebPage.find(activity);
        WebPage.loaded(page);
        // Before sign-in, the token call answers that the token is empty.
        assertTrue(answer(page, "getAccessToken", "{}", null, null).contains("token is empty"));
        // The auth call waits for the email OTP, which answer() enters.
        assertTrue(answer(page, "auth", "{\"loginEntryType\":\"Email\"}", LoginEntryType.EMAIL, "web@example.com").contains("\"loginTypeEntryName\":\"Email\""));
        // After sign-in, the token answer holds the current access token's kid.
        assertTrue(answer(page, "getAccessToken", "{}", null, null).contains(GlobalUserStore.getCurrentAccessToken().getKid()));
        assertTrue(answer(page, "bind", "{\"loginEntryType\":\"Phone\"}", LoginEntryType.PHONE, "51234567").contains("\"success\":true"));
        // A status pushed from the page must reach the native status callback.
        WebPage.call(page, "registerUserStatusListener", "{\"userStatus\":1,\"message\":\"bound\"}", "status", 200);
        assertEquals("onUserStatusChange: 1 bound", Host.waitForResult("onUserStatusChange", 2_000));
    }

    /**
     * Calls a bridge function on the page and returns its responseData as a string. The callback
     * id is the name plus the current result count; for example, auth with 2 results gives auth2.
     * With no OTP type the call gets 3 seconds to answer, but with one it gets only 300 ms, since
     * its answer comes after the OTP is entered. A null answer leads to entering the OTP and then
     * waiting for a message whose responseId is this call's id.
     */
    private String answer(WebView page, String name, String data, LoginEntryType otpType, String account) {
        String callbackId = name + Host.results.size();
        JsonObject answer = WebPage.call(page, name, data, callbackId, otpType == null ? 3_000 : 300);
        if (answer == null) {
            AccountJobs.enterOtp(activity, otpType, account);
            // The answer to this call, not the one before it.
            Host.waitFor(() -> WebPage.lastMessage(page).has("responseId")
                    && callbackId.equals(WebPage.lastMessage(page).get("responseId").getAsString()), 10_000);
            answer = WebPage.lastMessage(page);
        }
        return String.valueOf(answer.get("responseData"));
    }

    /**
     * Finds a platform DialogFragment by tag on the activity's fragment manager; returns null when
     * none is shown.
     */
    private DialogFragment dialog(String tag) {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Waits up to five seconds for the activity to start another, and checks that the started
     * class name ends with activityName. It then builds that activity from the intent and waits up
     * to ten seconds for its web view to load a URL. It returns that web view.
     */
    private WebView startedPage(String activityName) {
        Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 5_000);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue(String.valueOf(intent), intent.getComponent().getClassName().endsWith(activityName));
        Activity page;
        try {
            @SuppressWarnings("unchecked")
            Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            page = org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // An unknown class fails the test.
            throw new AssertionError(e);
        }
        Host.waitFor(() -> WebPage.find(page) != null && shadowOf(WebPage.find(page)).getLastLoadedUrl() != null, 10_000);
        return WebPage.find(page);
    }
}
