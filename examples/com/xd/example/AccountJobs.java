package com.xd.example;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.xd.XDGAccountUE;
import com.xd.sdk.account.R;
import com.xd.sdk.common.XDGCommon;
import com.xd.sdk.common.data.model.InitParams;
import com.xd.sdk.common.entities.LoginEntryType;
import com.xd.sdk.common.net.HostManager;
import com.xd.sdk.common.net.config.ApiEndpoint;
import com.xd.sdk.common.net.rest.SignHelper;
import com.xd.standin.AccountRoutes;
import com.xd.standin.CommonRoutes;
import com.xd.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * The account area's jobs through XDGAccountUE, after SDK init with every host pointed at the
 * stand-in server (the agreement accepted). The player's part at the one-time-code dialog is
 * played here: the code is read from the stand-in server's outbox (AccountRoutes.lastCode), as the
 * player reads it from their mail or SMS. Results are the natives' calls (ShadowXDGAccountUE).
 */
public final class AccountJobs {

    static final String OTP_TAG = "EmailOtpDialogFragment";
    static final String PLAYER_EMAIL = "player@example.com";

    private static StandInServer server;

    private AccountJobs() {
    }

    /**
     * XDGAccountUE.loginByType. -Dargs='TapTap' | 'Email player@example.com' | 'Phone 91234567' |
     * 'Apple' | 'Steam' (the page answers with a token made here, or the one given: 'Steam TOKEN';
     * 'Apple close' / 'Steam close' leaves the page, 'Steam wrongState' answers another state) |
     * any other type name or number (unsupported: onLoginFail).
     */
    public static void loginByType(String args) {
        String[] words = args.trim().split("\\s+");
        LoginEntryType type = type(words[0]);
        boolean web = type == LoginEntryType.APPLE || type == LoginEntryType.STEAM;
        Activity activity = start();
        login(activity, type, words.length > 1 ? words[1] : web ? null : PLAYER_EMAIL, 1);
        printRequests();
    }

    /**
     * A login that meets the account-deletion cooling-off (40311): the player signs in by email,
     * asks for the account's deletion on the deletion page, signs out and signs in again. The
     * dialog answers "Keep account" (default) or "Cancel" (-Dargs='cancel').
     */
    public static void loginCoolingOff(String args) {
        Activity activity = start();
        XDGAccountUE.addUserStatusChangeCallback();
        login(activity, LoginEntryType.EMAIL, PLAYER_EMAIL, 1);
        requestDeletion(activity);
        logoutAndAgree(activity);
        Host.results.clear();
        XDGAccountUE.loginByType(activity, LoginEntryType.EMAIL.getType(), 2);
        enterOtp(activity, LoginEntryType.EMAIL, PLAYER_EMAIL);
        Host.waitFor(() -> CommonJobs.dialog(activity, "XDCommonDialog") != null, 10_000);
        DialogFragment dialog = CommonJobs.dialog(activity, "XDCommonDialog");
        if (dialog == null) {
            Host.print("no cooling-off dialog");
        } else {
            Host.print("cooling-off dialog: " + CommonJobs.texts(dialog.getView()));
            CommonJobs.click(dialog.getView(), args.contains("cancel") ? "Cancel" : "Keep account");
        }
        waitForLogin();
        printRequests();
    }

    /**
     * XDGAccountUE.bindByType after an email login. -Dargs='Phone 91234567' | 'Email other@example.com'
     * | 'Guest' (refused).
     */
    public static void bindByType(String args) {
        String[] words = (args.trim() + " 91234567").split("\\s+");
        Activity activity = start();
        login(activity, LoginEntryType.EMAIL, PLAYER_EMAIL, 1);
        LoginEntryType type = type(words[0]);
        XDGAccountUE.bindByType(activity, type.getType(), 2);
        Host.waitFor(() -> true, 0);
        if (type == LoginEntryType.EMAIL || type == LoginEntryType.PHONE) enterOtp(activity, type, words[1]);
        Host.waitForResult("onBindComplete", 10_000);
        Host.print("user: " + XDGAccountUE.getUser());
        printRequests();
    }

    /** XDGAccountUE.getUser before and after an email login. */
    public static void getUser(String args) {
        Activity activity = start();
        Host.print("user before login: " + XDGAccountUE.getUser());
        login(activity, LoginEntryType.EMAIL, PLAYER_EMAIL, 1);
        Host.print("user after login: " + XDGAccountUE.getUser());
    }

    /** addUserStatusChangeCallback, an email login, then XDGAccountUE.logout. */
    public static void logout(String args) {
        Activity activity = start();
        XDGAccountUE.addUserStatusChangeCallback();
        login(activity, LoginEntryType.EMAIL, PLAYER_EMAIL, 1);
        logoutAndAgree(activity);
        Host.print("user after logout: " + XDGAccountUE.getUser());
    }

    /** XDGAccountUE.openUserDashboard with a role, after an email login. -Dargs='role1 Hero s1' */
    public static void openUserDashboard(String args) {
        String[] words = (args.trim() + " role1 Hero s1").trim().split("\\s+");
        Activity activity = start();
        login(activity, LoginEntryType.EMAIL, PLAYER_EMAIL, 1);
        XDGAccountUE.openUserDashboard(activity, words[0], words[1], words[2], "{}");
        showPage(activity);
    }

    /** XDGAccountUE.openUserCenter after an email login. */
    public static void openUserCenter(String args) {
        Activity activity = start();
        login(activity, LoginEntryType.EMAIL, PLAYER_EMAIL, 1);
        XDGAccountUE.openUserCenter(activity);
        showPage(activity);
    }

    /**
     * XDGAccountUE.openCustomerService for a path ("tags"), signed in by email or, with the word
     * anonymous, not signed in. -Dargs='payment' | 'anonymous payment'
     */
    public static void openCustomerService(String args) {
        boolean anonymous = args.contains("anonymous");
        String path = args.replace("anonymous", "").trim();
        Activity activity = start();
        if (!anonymous) login(activity, LoginEntryType.EMAIL, PLAYER_EMAIL, 1);
        XDGAccountUE.openCustomerService(activity, "role1", "Hero", "s1", "{}", path.isEmpty() ? "home" : path,
                Collections.singletonMap("orderId", "o-1"));
        Host.waitFor(() -> WebPage.find(activity) != null, 10_000);
        WebView webView = WebPage.find(activity);
        Host.print(webView == null ? "no support page" : "support page " + shadowOf(webView).getLastLoadedUrl());
        printRequests();
    }

    /**
     * XDGAccountUE.accountCancellation after an email login: the deletion page takes the access
     * token through the web bridge (getAccessToken), asks the server for the deletion and tells the
     * game through registerUserStatusListener.
     */
    public static void accountCancellation(String args) {
        Activity activity = start();
        XDGAccountUE.addUserStatusChangeCallback();
        login(activity, LoginEntryType.EMAIL, PLAYER_EMAIL, 1);
        requestDeletion(activity);
        printRequests();
    }

    /**
     * The web functions on the stand-in test page: auth (an email login), getAccessToken, bind
     * (a phone) and registerUserStatusListener, with the game's status callback added.
     */
    public static void webFunctions(String args) {
        Activity activity = start();
        XDGAccountUE.addUserStatusChangeCallback();
        XDGCommon.openWebPage(activity, WebPage.url(Host.server(), "127.0.0.1", "", Collections.emptyList()),
                (type, data) -> Host.result("onAction", type, data));
        Host.waitFor(() -> WebPage.find(activity) != null, 5_000);
        WebView page = WebPage.find(activity);
        WebPage.loaded(page);
        pageCall(activity, page, "auth", "{\"loginEntryType\":\"Email\"}", LoginEntryType.EMAIL, PLAYER_EMAIL);
        pageCall(activity, page, "getAccessToken", "{}", null, null);
        pageCall(activity, page, "bind", "{\"loginEntryType\":\"Phone\"}", LoginEntryType.PHONE, "91234567");
        pageCall(activity, page, "registerUserStatusListener", "{\"userStatus\":1,\"message\":\"phone bound\"}", null, null);
        Host.waitForResult("onUserStatusChange", 2_000);
    }

    // region the game and the player

    /**
     * SDK init with every host at the stand-in server and the agreement accepted; once the SDK is
     * initialized (an earlier test of the same run), only the game's Activity is made.
     */
    public static Activity start() {
        server = CommonJobs.pointHostsAtStandIn();
        // A player whose address gets the plain agreement (no age question).
        CommonRoutes.loopbackCountryCode = "DF";
        HostManager.addReplacedHostPair(ApiEndpoint.LOGOUT.getCn(), server.baseUrl() + "/account-deletion");
        HostManager.addReplacedHostPair(ApiEndpoint.LOGOUT.getGlobal(), server.baseUrl() + "/account-deletion");
        Activity activity = Host.activity(Activity.class);
        if (XDGCommon.isInitialized()) return activity;
        XDGCommon.initSDK(activity, InitParams.newBuilder().setLanguage(2).setChannelName("example").build(),
                (success, message) -> Host.result("initSDK", success, message));
        Host.waitFor(() -> Host.last("initSDK") != null || CommonJobs.dialog(activity, CommonJobs.AGREEMENT_TAG) != null, 10_000);
        DialogFragment agreement = CommonJobs.dialog(activity, CommonJobs.AGREEMENT_TAG);
        if (agreement != null) CommonJobs.click(agreement.getView(), "Accept");
        Host.waitForResult("initSDK", 10_000);
        return activity;
    }

    /**
     * XDGAccountUE.logout; the agreement is asked for again after a logout, and the player accepts
     * it (status 3 follows).
     */
    public static void logoutAndAgree(Activity activity) {
        XDGAccountUE.logout(activity);
        Host.waitFor(() -> CommonJobs.dialog(activity, CommonJobs.AGREEMENT_TAG) != null, 5_000);
        DialogFragment agreement = CommonJobs.dialog(activity, CommonJobs.AGREEMENT_TAG);
        if (agreement != null) {
            Host.print("agreement asked again: " + CommonJobs.texts(agreement.getView()));
            CommonJobs.click(agreement.getView(), "Accept");
        }
        Host.waitFor(() -> String.valueOf(Host.last("onUserStatusChange")).startsWith("onUserStatusChange: 3"), 5_000);
    }

    /** XDGAccountUE.loginByType, the code dialog played when the type has one, and its result. */
    public static void login(Activity activity, LoginEntryType type, String account, int callbackId) {
        XDGAccountUE.loginByType(activity, type.getType(), callbackId);
        Host.waitFor(() -> true, 0);
        if (type == LoginEntryType.EMAIL || type == LoginEntryType.PHONE) enterOtp(activity, type, account);
        if (type == LoginEntryType.APPLE || type == LoginEntryType.STEAM) signInOnPage(activity, account);
        waitForLogin();
    }

    /**
     * The web sign-in page (Apple, Steam) that the program started, run as the system runs it, and
     * the page's part: it goes to the sign-in's callback with a token (answer, or one made here),
     * as Apple's redirect page (code, id_token) or the Steam page (the request's state, token,
     * grantType) does. "close" leaves the page instead; "wrongState" answers another state.
     */
    public static void signInOnPage(Activity activity, String answer) {
        Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 5_000);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            Host.print("no sign-in page started");
            return;
        }
        ActivityController<Activity> page = Robolectric.buildActivity(classOf(intent), intent).setup();
        Uri request = Uri.parse(intent.getStringExtra("extra_bundle_url"));
        Host.print(intent.getComponent().getShortClassName() + " loads " + request);
        if ("close".equals(answer)) {
            Host.print("the player leaves the page");
            page.pause().stop().destroy();
            return;
        }
        String token = answer == null || answer.equals("wrongState") ? "token-" + UUID.randomUUID() : answer;
        String state = request.getQueryParameter("state");
        Uri callback = state == null
                ? Uri.parse(request.getQueryParameter("redirect_uri")).buildUpon()
                        .appendQueryParameter("code", "code-" + UUID.randomUUID()).appendQueryParameter("id_token", token).build()
                : Uri.parse(request.getQueryParameter("callback_url")).buildUpon()
                        .appendQueryParameter("state", "wrongState".equals(answer) ? UUID.randomUUID().toString() : state)
                        .appendQueryParameter("token", token).appendQueryParameter("grantType", "steam_web").build();
        Host.print("the page goes to " + callback);
        WebView webView = WebPage.find(page.get());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, new WebResourceRequest() {
            public Uri getUrl() {
                return callback;
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return true;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        });
        Host.print("page finished: " + page.get().isFinishing());
    }

    public static void waitForLogin() {
        Host.waitFor(() -> Host.last("onLoginSuccess") != null || Host.last("onLoginFail") != null, 10_000);
    }

    /**
     * The player at the code dialog: types the account, asks for a code, reads it from the outbox
     * and confirms with it.
     */
    public static void enterOtp(Activity activity, LoginEntryType type, String account) {
        Host.waitFor(() -> CommonJobs.dialog(activity, OTP_TAG) != null, 5_000);
        DialogFragment dialog = CommonJobs.dialog(activity, OTP_TAG);
        if (dialog == null) {
            Host.print("no code dialog");
            return;
        }
        View view = dialog.getView();
        Host.print("code dialog: " + CommonJobs.texts(view));
        ((EditText) view.findViewById(R.id.et_account_input)).setText(account);
        String address = type == LoginEntryType.PHONE
                ? areaCode(view.findViewById(R.id.tv_phone_area_code)) + " " + account : account;
        int sent = count("/api/login/v1/verification/code/send");
        view.findViewById(R.id.tv_send_code).performClick();
        Host.waitFor(() -> count("/api/login/v1/verification/code/send") > sent && AccountRoutes.lastCode(address) != null, 5_000);
        String code = AccountRoutes.lastCode(address);
        Host.print("code sent to " + address + ": " + code);
        ((EditText) view.findViewById(R.id.et_code_input)).setText(code);
        view.findViewById(R.id.tv_log_in).performClick();
        Host.waitFor(() -> CommonJobs.dialog(activity, OTP_TAG) == null, 5_000);
    }

    /** A dialog shown on the activity, with its view, or null (for the tests). */
    public static DialogFragment dialog(Activity activity, String tag) {
        return CommonJobs.dialog(activity, tag);
    }

    /** Clicks the visible view of that text (for the tests). */
    public static boolean click(View root, String text) {
        return CommonJobs.click(root, text);
    }

    /** The visible texts of a view, joined (for the tests). */
    public static String texts(View view) {
        return CommonJobs.texts(view);
    }

    /** "HK +852" → "852". */
    private static String areaCode(TextView areaCode) {
        String text = areaCode.getText().toString();
        return text.substring(text.indexOf('+') + 1);
    }

    /**
     * accountCancellation, and the deletion page's part: the token through getAccessToken, the
     * deletion request signed with it, and the status through registerUserStatusListener.
     */
    public static void requestDeletion(Activity activity) {
        XDGAccountUE.accountCancellation(activity);
        Host.waitFor(() -> WebPage.find(activity) != null, 5_000);
        WebView page = WebPage.find(activity);
        if (page == null) {
            Host.print("no deletion page");
            return;
        }
        Host.print("deletion page " + shadowOf(page).getLastLoadedUrl());
        WebPage.loaded(page);
        JsonObject answer = WebPage.call(page, "getAccessToken", "{}", "JS_CB_1", 3_000);
        Host.print("page calls getAccessToken -> " + (answer == null ? "no answer" : answer.get("responseData")));
        if (answer == null) return;
        JsonObject token = answer.getAsJsonObject("responseData").getAsJsonObject("data");
        Host.print("page asks the server to delete the account: " + post("/api/account/v1/delete",
                token.get("kid").getAsString(), token.get("macKey").getAsString()));
        WebPage.call(page, "registerUserStatusListener", "{\"userStatus\":0,\"message\":\"account deletion requested\"}", "JS_CB_2", 500);
        Host.waitForResult("onUserStatusChange", 2_000);
        WebPage.call(page, "closePage", "{}", "JS_CB_3", 500);
    }

    /** The page's own request to its server, signed with the token as the SDK signs its requests. */
    private static int post(String path, String kid, String macKey) {
        try {
            URL url = new URL(server.baseUrl() + path);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Authorization",
                    SignHelper.createToken("POST", path, url.getHost(), url.getPort(), kid, macKey, System.currentTimeMillis()));
            try (OutputStream out = connection.getOutputStream()) {
                out.write("{}".getBytes());
            }
            return connection.getResponseCode();
        } catch (Exception e) {
            Host.print("deletion request failed: " + e);
            return -1;
        }
    }

    /** The account page the UE call started, run as the system runs it. */
    private static void showPage(Activity activity) {
        Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 5_000);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            Host.print("no page started");
            return;
        }
        Activity page = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        Host.waitFor(() -> {
            WebView webView = WebPage.find(page);
            return webView != null && shadowOf(webView).getLastLoadedUrl() != null;
        }, 10_000);
        WebView webView = WebPage.find(page);
        Host.print(intent.getComponent().getShortClassName() + " loads " + (webView == null ? null : shadowOf(webView).getLastLoadedUrl()));
        if (webView == null) return;
        // The page finishes loading, as the WebView reports it.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        String script = shadowOf(webView).getLastLoadedUrl() + "\n" + shadowOf(webView).getLastEvaluatedJavascript();
        for (String line : script.split("\n")) {
            if (line.contains("authCode") || line.contains("clientId")) Host.print("page gets " + line.trim());
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> classOf(Intent intent) {
        try {
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A bridge call of the page, with the player's part when it opens a code dialog. */
    private static void pageCall(Activity activity, WebView page, String name, String data, LoginEntryType otpType, String account) {
        String callbackId = "JS_CB_" + name;
        JsonObject answer = WebPage.call(page, name, data, callbackId, otpType == null ? 3_000 : 500);
        if (answer == null && otpType != null) {
            enterOtp(activity, otpType, account);
            Host.waitFor(() -> {
                JsonObject message = WebPage.lastMessage(page);
                return message != null && message.has("responseId") && callbackId.equals(message.get("responseId").getAsString());
            }, 10_000);
            answer = WebPage.lastMessage(page);
        }
        Host.print("page calls " + name + " " + data + " -> " + (answer == null ? "no answer" : answer.get("responseData")));
    }

    static LoginEntryType type(String word) {
        try {
            return XDGAccountUE.getLoginEntryTypeByType(Integer.parseInt(word));
        } catch (NumberFormatException e) {
            return LoginEntryType.getLoginEntryTypeByName(word);
        }
    }

    private static int count(String path) {
        int n = 0;
        for (StandInServer.Request request : Host.server().requests()) {
            if (request.path.equals(path)) n++;
        }
        return n;
    }

    private static void printRequests() {
        List<StandInServer.Request> requests = server.requests();
        for (StandInServer.Request request : requests) {
            if (request.path.startsWith("/api/account") || request.path.startsWith("/api/login") || request.path.startsWith("/api/support")) {
                Host.print("server got " + request.method + " " + request.path);
            }
        }
    }

    // endregion
}
