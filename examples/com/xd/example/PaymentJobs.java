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
import com.xd.sdk.common.base.XDGError;
import com.xd.sdk.common.bean.XDGUser;
import com.xd.sdk.common.data.model.InitParams;
import com.xd.sdk.common.global.GlobalUserStore;
import com.xd.sdk.common.utils.XDConfigManager;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.sdk.enginebridge.Bridge;
import com.xd.sdk.payment.R;
import com.xd.sdk.payment.analytics.PaymentLogTrace;
import com.xd.sdk.payment.api.PayDetailsParams;
import com.xd.sdk.payment.api.XDGPaymentParams;
import com.xd.sdk.payment.bridge.BridgePaymentImpl;
import com.xd.sdk.payment.callback.LegacyPaymentCallback;
import com.xd.sdk.payment.callback.PaymentResultCallback;
import com.xd.sdk.payment.entities.ProductSkuInfo;
import com.xd.sdk.payment.entities.XDGOrderInfo;
import com.xd.sdk.payment.impl.CNWebPaymentFeatures;
import com.xd.sdk.payment.impl.TDSGlobalPaymentComponent;
import com.xd.sdk.payment.ui.checkout.CheckoutDialog;
import com.xd.sdk.payment.wallet.LegacyPaymentResult;
import com.xd.standin.StandInServer;

import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The payment area's jobs, through the Unreal bridge XDGPaymentUE (results through its natives)
 * and the Unity bridge service XDGBridgePayment. Each starts the SDK in the CN region
 * (XDConfig-cn.json) with every host at the stand-in server, whose store sells
 * com.example.gems60 (6.00), com.example.gems300 and com.example.monthcard (30.00).
 *
 * A CN sign-in ends with the compliance check, whose stand-in verifies no one, and the payment
 * limit of the same check refuses every payment: the jobs begin behind the sign-in (the player the
 * sign-in stores; "nologin" leaves the player signed out), and checkout and webPay show the limit
 * through payWithParams first, then begin behind it, at the step that follows it.
 */
public final class PaymentJobs {

    public static final String GEMS = "com.example.gems60";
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
     * The CN checkout: payWithParams stops at the payment limit; behind it, the checkout dialog for
     * the product shows its channels. "close" closes it; "wechat" (default), "alipay" or
     * "unionpay" pays through that channel's QR code (no pay app is installed), whose order stays
     * unpaid, then closes the QR dialog.
     */
    public static void checkout(String args) {
        Activity activity = start(args);
        String product = productIn(args);
        XDGPaymentUE.payWithParams(activity, "game-order-2", product, "server-1", "role-1", "{}", 2);
        Host.print("payWithParams: " + Host.waitForResult("onPayWithParamsCompleted", 10_000));

        showCheckout(activity, product);
        DialogFragment checkout = dialog(activity, CHECKOUT_TAG);
        Host.print("checkout dialog: " + CommonJobs.texts(checkout.getView()));
        if (args.contains("close")) {
            checkout.getView().findViewById(R.id.iv_close).performClick();
            Host.waitForResult("checkout", 5_000);
            return;
        }
        String channel = args.contains("alipay") ? "支付宝扫码" : args.contains("unionpay") ? "银联云闪付" : "微信扫码";
        choose(checkout.getView(), channel);
        checkout.getView().findViewById(R.id.btn_pay_confirm).performClick();
        Host.waitFor(() -> dialog(activity, QR_TAG) != null, 10_000);
        DialogFragment qr = dialog(activity, QR_TAG);
        if (qr == null) {
            Host.print("no QR dialog; result: " + Host.last("checkout"));
            return;
        }
        ImageView code = qr.getView().findViewById(R.id.iv_pay_qr_code);
        Host.print("QR dialog: " + CommonJobs.texts(qr.getView()) + " | QR code "
                + code.getDrawable().getIntrinsicWidth() + "x" + code.getDrawable().getIntrinsicHeight());
        Host.waitFor(() -> false, 5_000);
        printRequests("/trade", "/order");
        Host.print("paid: " + (Host.last("checkout") != null) + "; order expired tips shown: "
                + (qr.getView().findViewById(R.id.ll_order_expired_tips).getVisibility() == View.VISIBLE));
        qr.getView().findViewById(R.id.iv_close).performClick();
        Host.waitForResult("checkout", 5_000);
    }

    /**
     * Web pay in a web-pay setting (a sandbox run: the system property flag_running_in_sandbox):
     * payWithParams stops at the payment limit; behind it, the web pay dialog opens the pay page,
     * and closing it cancels.
     */
    public static void webPay(String args) {
        System.setProperty("flag_running_in_sandbox", "1");
        try {
            Activity activity = start(args);
            String product = productIn(args);
            XDGPaymentUE.payWithParams(activity, "game-order-3", product, "server-1", "role-1", "{}", 2);
            Host.print("payWithParams: " + Host.waitForResult("onPayWithParamsCompleted", 10_000));

            XDGPaymentParams params = XDGPaymentParams.newBuilder().setGameOrderId("game-order-3").setProductId(product)
                    .setServerId("server-1").setRoleId("role-1").setExt("{}").build();
            new CNWebPaymentFeatures().payWithParams(activity, params, new PaymentResultCallback<XDGOrderInfo>() {
                @Override
                public void onSuccess(XDGOrderInfo data) {
                    Host.result("webPay", true, data);
                }

                @Override
                public void onError(XDGError error) {
                    Host.result("webPay", false, error);
                }
            });
            Host.waitFor(() -> dialog(activity, WEB_PAY_TAG) != null, 5_000);
            DialogFragment web = dialog(activity, WEB_PAY_TAG);
            Host.print("web pay dialog: " + CommonJobs.texts(web.getView()) + " | loads "
                    + shadowOf(webView(web.getView())).getLastLoadedUrl());
            web.getView().findViewById(com.xd.sdk.common.R.id.iv_close).performClick();
            Host.waitForResult("webPay", 5_000);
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

    /** Shows the checkout dialog for the product, as payWithParams does behind the payment limit. */
    public static void showCheckout(Activity activity, String product) {
        List<ProductSkuInfo> skus = TDSGlobalPaymentComponent.getInstance()
                .queryGameProductSkuInfo(Collections.singletonList(product), null).blockingFirst();
        PayDetailsParams params = PayDetailsParams.newBuilder().setGameOrderId("game-order-2").setProductId(product)
                .setRoleId("role-1").setServerId("server-1").setExt("{}").build();
        CheckoutDialog.newInstance(params, skus.get(0), PaymentLogTrace.nativePay(product), new LegacyPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(LegacyPaymentResult result, Object extendsObj) {
                Host.result("checkout", result.getCode(), result.getDebugMessage());
            }
        }).show(activity.getFragmentManager(), CHECKOUT_TAG);
        Host.waitFor(() -> dialog(activity, CHECKOUT_TAG) != null, 5_000);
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
        return GEMS;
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
