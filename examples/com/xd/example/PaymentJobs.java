package com.xd.example;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.xd.XDGPaymentUE;
import com.xd.sdk.common.XDGCommon;
import com.xd.sdk.common.bean.XDGUser;
import com.xd.sdk.common.data.model.InitParams;
import com.xd.sdk.common.global.GlobalUserStore;
import com.xd.sdk.common.utils.XDConfigManager;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.sdk.enginebridge.Bridge;
import com.xd.sdk.payment.R;
import com.xd.sdk.payment.bridge.BridgePaymentImpl;
import com.xd.standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The payment area's jobs, through the Unreal bridge XDGPaymentUE (results through its natives)
 * and the Unity bridge service XDGBridgePayment. Each starts the SDK in the CN region
 * (XDConfig-cn.json) with every host at the stand-in server, whose store sells
 * com.example.gems60 (6.00), com.example.gems300 and com.example.monthcard (30.00), and gives
 * com.example.dailygift (0.00).
 *
 * A CN sign-in ends with the compliance check, whose stand-in verifies no one, and the payment
 * limit of the same check refuses every paid product: the jobs begin behind the sign-in (the player
 * the sign-in stores; "nologin" leaves the player signed out). The program lets a product priced 0
 * by the limit, so checkout and webPay pay for the free product through payWithParams, and every
 * step after the limit is the program's.
 */
public final class PaymentJobs {

    public static final String GEMS = "com.example.gems60";
    /** The store's free product, which the payment limit lets by (a price of 0). */
    public static final String FREE = "com.example.dailygift";
    public static final String CHECKOUT_TAG = "CheckoutDialog";
    public static final String QR_TAG = "DialogCNScanQRCodePay";
    public static final String WEB_PAY_TAG = "CNWebPayDialogFragment";

    private PaymentJobs() {
    }

    /** SDK init on the game's activity in the CN region; the player signed in unless "nologin". */
    public static Activity start(String args) {
        if (System.getProperty("job") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
        StandInServer server = CommonJobs.pointHostsAtStandIn();
        EnvHelper.updateConfigFileName("XDConfig-cn.json");
        EnvHelper.setAgreementUIEnable(false);
        Activity activity = Host.activity(Activity.class);
        InitParams params = InitParams.newBuilder().setLanguage(2).setChannelName("example").build();
        XDGCommon.initSDK(activity, params, (success, message) -> Host.result("initSDK", success, message));
        Host.waitForResult("initSDK", 10_000);
        // A test JVM whose SDK was initialised before (in another region) reads the CN config again.
        XDConfigManager.getInstance().init(activity, params, () -> { });
        if (!(" " + args + " ").contains(" nologin ")) {
            XDGUser player = new XDGUser();
            player.setId("10001");
            player.setName("Player One");
            GlobalUserStore.saveXDUser(player);
        }
        Host.print("stand-in server at " + server.baseUrl());
        return activity;
    }

    /** The product ids in args, comma separated (default com.example.gems60,com.example.gems300). */
    public static void queryWithProductIds(String args) {
        start(args);
        String ids = firstWord(args, "com.example.gems60,com.example.gems300");
        XDGPaymentUE.queryWithProductIds(ids.split(","), 1);
        Host.waitForResult("onQueryWithProductIdsCompleted", 10_000);
    }

    /** Pays for the product in args (default com.example.gems60); "nologin" pays signed out. */
    public static void payWithParams(String args) {
        Activity activity = start(args);
        XDGPaymentUE.payWithParams(activity, "game-order-1", firstWord(args, GEMS), "server-1", "role-1", "{\"note\":\"example\"}", 2);
        Host.waitForResult("onPayWithParamsCompleted", 10_000);
        printRequests("/payment", "/trade");
    }

    /**
     * The CN checkout through payWithParams for the product in args (default the store's free
     * com.example.dailygift: the payment limit lets a price of 0 by; a paid product stops at the
     * limit, an unknown one or "nologin" earlier). Behind the limit the program runs the channel
     * pre-check and shows its checkout dialog: "close" closes it; "wechat" (default), "alipay" or
     * "unionpay" pays through that channel's QR code (no pay app is installed), whose order stays
     * unpaid, then closes the QR dialog. Each ends in onPayWithParamsCompleted.
     */
    public static void checkout(String args) {
        Activity activity = start(args);
        DialogFragment checkout = pay(activity, productIn(args), CHECKOUT_TAG);
        if (checkout == null) return;
        Host.print("checkout dialog: " + CommonJobs.texts(checkout.getView()));
        if (args.contains("close")) {
            checkout.getView().findViewById(R.id.iv_close).performClick();
            Host.waitForResult("onPayWithParamsCompleted", 5_000);
            return;
        }
        String channel = args.contains("alipay") ? "支付宝扫码" : args.contains("unionpay") ? "银联云闪付" : "微信扫码";
        choose(checkout.getView(), channel);
        checkout.getView().findViewById(R.id.btn_pay_confirm).performClick();
        Host.waitFor(() -> dialog(activity, QR_TAG) != null || Host.last("onPayWithParamsCompleted") != null, 10_000);
        DialogFragment qr = dialog(activity, QR_TAG);
        if (qr == null) return;
        ImageView code = qr.getView().findViewById(R.id.iv_pay_qr_code);
        Host.print("QR dialog: " + CommonJobs.texts(qr.getView()) + " | QR code "
                + code.getDrawable().getIntrinsicWidth() + "x" + code.getDrawable().getIntrinsicHeight());
        Host.waitFor(() -> false, 5_000);
        printRequests("/payment/config", "/trade", "/order");
        Host.print("paid: " + (Host.last("onPayWithParamsCompleted") != null) + "; order expired tips shown: "
                + (qr.getView().findViewById(R.id.ll_order_expired_tips).getVisibility() == View.VISIBLE));
        qr.getView().findViewById(R.id.iv_close).performClick();
        Host.waitForResult("onPayWithParamsCompleted", 5_000);
    }

    /**
     * Web pay in a web-pay setting (a sandbox run: the system property flag_running_in_sandbox):
     * payWithParams for the product in args (as checkout), and behind the limit the program's web pay
     * dialog on the pay page. The page ends it with closePage: "success" (default), "fail"
     * ({"state":"fail","code":4001,"msg":"card declined"}), "cancel" or a JSON object of its own;
     * "close" taps the dialog's close button. Each ends in onPayWithParamsCompleted.
     */
    public static void webPay(String args) {
        System.setProperty("flag_running_in_sandbox", "1");
        try {
            Activity activity = start(args);
            DialogFragment web = pay(activity, productIn(args), WEB_PAY_TAG);
            if (web == null) return;
            WebView page = webView(web.getView());
            Host.print("web pay dialog: " + CommonJobs.texts(web.getView()) + " | loads " + shadowOf(page).getLastLoadedUrl());
            WebPage.loaded(page);
            if (args.contains("close")) {
                web.getView().findViewById(com.xd.sdk.common.R.id.iv_close).performClick();
            } else {
                String data = args.contains("{") ? args.substring(args.indexOf('{'))
                        : args.contains("fail") ? "{\"state\":\"fail\",\"code\":4001,\"msg\":\"card declined\"}"
                        : args.contains("cancel") ? "{\"state\":\"cancel\"}" : "{\"state\":\"success\"}";
                Host.print("the page calls closePage " + data);
                WebPage.call(page, "closePage", data, "JS_CB_1", 0);
            }
            Host.waitForResult("onPayWithParamsCompleted", 5_000);
        } finally {
            System.clearProperty("flag_running_in_sandbox");
        }
    }

    public static void queryRestoredPurchases(String args) {
        start(args);
        XDGPaymentUE.queryRestoredPurchases(3);
        Host.waitForResult("onQueryRestoredPurchasesCompleted", 5_000);
    }

    /** The pending purchase token in args (default token-1). */
    public static void handlePendingPurchase(String args) {
        Activity activity = start(args);
        XDGPaymentUE.handlePendingPurchase(activity, firstWord(args, "token-1"), "game-order-4", GEMS, "server-1", "role-1", "{}", 4);
        Host.waitForResult("onHandlePendingPurchaseCompleted", 5_000);
    }

    /**
     * Sends the command JSON in args to the Unity bridge service XDGBridgePayment, registered as the
     * game registers it; default: queryWithProductIds of com.example.gems60.
     */
    public static void paymentBridge(String args) {
        Activity activity = start(args);
        Bridge bridge = Bridge.getInstance();
        bridge.init(activity);
        bridge.register(BridgePaymentImpl.class, new BridgePaymentImpl());
        String command = args.trim().startsWith("{") ? args : "{\"service\":\"XDGBridgePayment\",\"method\":\"queryWithProductIds\","
                + "\"args\":\"{\\\"productIds\\\":[\\\"" + GEMS + "\\\"]}\",\"callback\":true,\"callbackId\":\"1\",\"onceTime\":true}";
        bridge.registerHandler(command, result -> Host.result("bridge", result));
        Host.waitForResult("bridge", 10_000);
    }

    /**
     * XDGPaymentUE.payWithParams for the product, as the game calls it: the dialog of that tag that
     * the payment shows, or null when the payment ended first (its result printed).
     */
    public static DialogFragment pay(Activity activity, String product, String tag) {
        XDGPaymentUE.payWithParams(activity, "game-order-2", product, "server-1", "role-1", "{}", 2);
        Host.waitFor(() -> dialog(activity, tag) != null || Host.last("onPayWithParamsCompleted") != null, 10_000);
        return dialog(activity, tag);
    }

    public static DialogFragment dialog(Activity activity, String tag) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
        return fragment instanceof DialogFragment && fragment.isAdded() && fragment.getView() != null ? (DialogFragment) fragment : null;
    }

    /** The texts a person sees in the view, in order. */
    public static String texts(View view) {
        return CommonJobs.texts(view);
    }

    /** The checkout's pay channel item of that name. */
    public static View channel(View checkout, String name) {
        return (View) CommonJobs.find(checkout, name).getParent();
    }

    /** Taps the checkout's pay channel of that name. */
    public static void choose(View checkout, String name) {
        channel(checkout, name).performClick();
    }

    public static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String productIn(String args) {
        for (String word : args.split("\\s+")) {
            if (word.startsWith("com.")) return word;
        }
        return FREE;
    }

    private static String firstWord(String args, String fallback) {
        String word = args.trim().split("\\s+")[0];
        return word.isEmpty() || word.equals("nologin") ? fallback : word;
    }

    private static void printRequests(String... prefixes) {
        for (StandInServer.Request request : Host.server().requests()) {
            for (String prefix : prefixes) {
                if (request.path.startsWith(prefix)) Host.print("server got " + request.method + " " + request.path
                        + (request.param("skus") == null ? "" : "?skus=" + request.param("skus")) + (request.body.isEmpty() ? "" : " " + request.body));
            }
        }
    }
}
