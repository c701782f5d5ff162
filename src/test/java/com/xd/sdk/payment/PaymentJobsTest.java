/*
 * Runs each payment job end to end through XDGPaymentUE, or through the engine Bridge's JSON
 * commands, against StandInServer, and checks the result string each job reports under its
 * callback name. Host collects those results: setUp clears them and the last click, and await
 * waits up to ten seconds for a named result. Checkout and QR dialogs are found by tag through
 * PaymentJobs and driven by clicking their views. requests counts the server requests under a path
 * prefix, so a test can show whether an action sent one. Config file and sign-in persist across
 * tests in the JVM, so tearDown restores the default config and signs out.
 */
package com.xd.sdk.payment;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;

import com.xd.XDGPaymentUE;
import com.xd.example.ExampleRunner;
import com.xd.example.Host;
import com.xd.example.PaymentJobs;
import com.xd.sdk.common.global.GlobalUserStore;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.sdk.enginebridge.Bridge;
import com.xd.sdk.payment.bridge.BridgePaymentImpl;
import com.xd.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The payment jobs through XDGPaymentUE and the Unity bridge, in the CN region, one test a job. */
@RunWith(ExampleRunner.class)
public class PaymentJobsTest {

    @Before
    public void setUp() throws Exception {
        // Answers left from an earlier test would otherwise satisfy await or Host.last at once.
        Host.results.clear();
        Host.clearLastClick();
    }

    @After
    public void tearDown() {
        // What the jobs set stays in this test JVM: the next tests start from the default config, signed out.
        EnvHelper.updateConfigFileName("XDConfig.json");
        GlobalUserStore.logout();
    }

    /**
     * Fails with the callback name as the message when nothing arrives within 10 seconds, so a
     * hung job says which callback never came.
     */
    private static String await(String name) {
        String result = Host.waitForResult(name, 10_000);
        assertNotNull(name, result);
        return result;
    }

    /**
     * The log also holds requests from earlier steps, so callers compare a count taken before an
     * action with one taken after it.
     */
    private static int requests(String path) {
        int n = 0;
        for (StandInServer.Request r : Host.server().requests()) if (r.path.startsWith(path)) n++;
        return n;
    }

    @Test
    public void queryWithProductIdsAnswersTheStoreProducts() {
        PaymentJobs.start("");
        // Both ids are known to the server, so one successful answer lists both products with
        // their display prices and titles.
        XDGPaymentUE.queryWithProductIds(new String[]{"com.example.gems60", "com.example.monthcard"}, 1);
        String result = await("onQueryWithProductIdsCompleted");
        assertTrue(result, result.startsWith("onQueryWithProductIdsCompleted: true [XDGProductInfo(productId=com.example.gems60, displayPrice=¥6.00, title=60 Gems"));
        assertTrue(result, result.contains("productId=com.example.monthcard, displayPrice=¥30.00, title=Month Card"));
    }

    @Test
    public void queryWithAnUnknownIdAnswersTheServersError() {
        PaymentJobs.start("");
        // One unknown id fails the whole query with the server's 40400 naming it, instead of
        // answering the known product alone.
        XDGPaymentUE.queryWithProductIds(new String[]{"com.example.gems60", "com.example.nothing"}, 1);
        assertTrue(await("onQueryWithProductIdsCompleted").startsWith(
                "onQueryWithProductIdsCompleted: false XDError(code=40400, msg=unknown product: com.example.nothing"));
    }

    @Test
    public void payingForAnUnknownProductFailsWith60001() {
        Activity activity = PaymentJobs.start("");
        // The product lookup comes back empty for an unknown id, and payment stops there with
        // 60001.
        XDGPaymentUE.payWithParams(activity, "order-1", "com.example.nothing", "s1", "r1", "", 2);
        assertTrue(await("onPayWithParamsCompleted").startsWith(
                "onPayWithParamsCompleted: false XDError(code=60001, msg=query product sku info result is null or empty."));
    }

    @Test
    public void thePaymentLimitStopsEveryPaymentBeforeAnOrderIsMade() {
        Activity activity = PaymentJobs.start("");
        int orders = requests("/trade/v1/client/createOrder");
        // The gems product is over the payment limit in this setup, so the job ends with 60001
        // "price exceed"; the equal counts below show no order request was sent, and no checkout
        // opened.
        XDGPaymentUE.payWithParams(activity, "order-1", "com.example.gems60", "s1", "r1", "", 2);
        assertTrue(await("onPayWithParamsCompleted").startsWith(
                "onPayWithParamsCompleted: false XDError(code=60001, msg=Payment failed: price exceed"));
        assertEquals(orders, requests("/trade/v1/client/createOrder"));
        assertNull(PaymentJobs.dialog(activity, PaymentJobs.CHECKOUT_TAG));
    }

    @Test
    public void payingSignedOutFailsWith60003() {
        Activity activity = PaymentJobs.start("nologin");
        // Signing out again keeps an earlier test's sign-in from reaching this one; payment then
        // ends with 60003.
        GlobalUserStore.logout();
        XDGPaymentUE.payWithParams(activity, "order-1", "com.example.gems60", "s1", "r1", "", 2);
        assertTrue(await("onPayWithParamsCompleted").startsWith("onPayWithParamsCompleted: false XDError(code=60003"));
    }

    @Test
    public void aFreeProductPassesTheLimitToThePreCheckAndTheCheckoutWhoseCloseCancels() {
        Activity activity = PaymentJobs.start("");
        // The free product stays under the limit, so the flow reaches the channel pre-check and
        // opens the checkout, whose texts are joined with " | " in the order the view holds them.
        PaymentJobs.pay(activity, PaymentJobs.FREE, PaymentJobs.CHECKOUT_TAG);
        DialogFragment checkout = PaymentJobs.dialog(activity, PaymentJobs.CHECKOUT_TAG);
        assertEquals("Daily Gift | ¥ 0.00 | 微信扫码 | Recommended | 支付宝扫码 | 银联云闪付 | 确认支付 ¥ 0.00",
                PaymentJobs.texts(checkout.getView()));
        // The pre-check body names the chosen product by its SKU code.
        assertTrue(Host.server().lastRequest("/payment/config/v1/channel/preCheck").body.contains("\"productSkuCode\":\"com.example.dailygift\""));
        checkout.getView().findViewById(R.id.iv_close).performClick();
        // Closing the checkout counts as a cancel: 60010 user cancel.
        assertTrue(await("onPayWithParamsCompleted").startsWith("onPayWithParamsCompleted: false XDError(code=60010, msg=user cancel"));
    }

    @Test
    public void weChatWithoutItsAppPaysByAQrCodeWhoseOrderStaysUnpaid() {
        Activity activity = PaymentJobs.start("");
        PaymentJobs.pay(activity, PaymentJobs.FREE, PaymentJobs.CHECKOUT_TAG);
        DialogFragment checkout = PaymentJobs.dialog(activity, PaymentJobs.CHECKOUT_TAG);
        // Choosing the WeChat scan channel and confirming creates an order and opens the QR dialog
        // instead of an app payment.
        PaymentJobs.choose(checkout.getView(), "微信扫码");
        checkout.getView().findViewById(R.id.btn_pay_confirm).performClick();
        assertTrue(Host.waitFor(() -> PaymentJobs.dialog(activity, PaymentJobs.QR_TAG) != null, 10_000));
        DialogFragment qr = PaymentJobs.dialog(activity, PaymentJobs.QR_TAG);
        assertEquals("打开微信扫一扫完成支付", PaymentJobs.texts(qr.getView()));
        StandInServer.Request order = Host.server().lastRequest("/trade/v1/client/createOrder");
        // For this choice the order carries channel type 13 with sub-channel wx_pub_qr, the
        // signed-in user id and the product's zero price.
        assertTrue(order.body, order.body.contains("\"channelType\":13") && order.body.contains("\"subChannelCode\":\"wx_pub_qr\"")
                && order.body.contains("\"userId\":\"10001\"") && order.body.contains("\"price\":\"0.00\""));

        // More poll requests than before show the QR dialog queries the order status; the order
        // stays unpaid, so no result arrives and the expired tips stay hidden.
        int polls = requests("/order/v1/web/");
        Host.waitFor(() -> requests("/order/v1/web/") > polls, 6_000);
        assertTrue(requests("/order/v1/web/") > polls);
        assertNull(Host.last("onPayWithParamsCompleted"));
        assertEquals(View.GONE, qr.getView().findViewById(R.id.ll_order_expired_tips).getVisibility());

        qr.getView().findViewById(R.id.iv_close).performClick();
        // Closing the QR dialog cancels the payment with 60010 as well.
        assertTrue(await("onPayWithParamsCompleted").startsWith("onPayWithParamsCompleted: false XDError(code=60010, msg=user cancel"));
    }

    @Test
    public void theNextCheckoutPreselectsThePayTypeOfTheLastOrder() {
        Activity activity = PaymentJobs.start("");
        PaymentJobs.pay(activity, PaymentJobs.FREE, PaymentJobs.CHECKOUT_TAG);
        DialogFragment checkout = PaymentJobs.dialog(activity, PaymentJobs.CHECKOUT_TAG);
        // The first checkout preselects WeChat scan; once an order has been made with Alipay scan,
        // the next one preselects Alipay scan instead, even though that payment was cancelled.
        assertTrue(PaymentJobs.channel(checkout.getView(), "微信扫码").isSelected());
        PaymentJobs.choose(checkout.getView(), "支付宝扫码");
        checkout.getView().findViewById(R.id.btn_pay_confirm).performClick();
        assertTrue(Host.waitFor(() -> PaymentJobs.dialog(activity, PaymentJobs.QR_TAG) != null, 10_000));
        PaymentJobs.dialog(activity, PaymentJobs.QR_TAG).getView().findViewById(R.id.iv_close).performClick();
        // Waiting for the first job's answer keeps it from overlapping the second checkout.
        await("onPayWithParamsCompleted");

        Host.results.clear();
        PaymentJobs.pay(activity, PaymentJobs.FREE, PaymentJobs.CHECKOUT_TAG);
        checkout = PaymentJobs.dialog(activity, PaymentJobs.CHECKOUT_TAG);
        assertTrue(PaymentJobs.channel(checkout.getView(), "支付宝扫码").isSelected());
        assertFalse(PaymentJobs.channel(checkout.getView(), "微信扫码").isSelected());
    }

    @Test
    public void webPayEndsWithWhatThePayPageAnswersOnClosing() {
        // The pay page's answer on closing decides the job: success answers true with the order
        // info, fail answers 60001 with the page's message.
        PaymentJobs.webPay("success");
        assertTrue(Host.results.toString(), Host.last("onPayWithParamsCompleted").startsWith(
                "onPayWithParamsCompleted: true XDGOrderInfo(gameOrderId=game-order-2, productId=com.example.dailygift"));
        Host.results.clear();
        PaymentJobs.webPay("fail");
        assertTrue(Host.results.toString(), Host.last("onPayWithParamsCompleted").startsWith(
                "onPayWithParamsCompleted: false XDError(code=60001, msg=card declined"));
    }

    @Test
    public void pendingPurchasesAreUnsupportedInCN() {
        Activity activity = PaymentJobs.start("");
        XDGPaymentUE.queryRestoredPurchases(3);
        // In CN both restoring and pending-purchase handling answer 60030 without contacting a
        // store.
        assertTrue(await("onQueryRestoredPurchasesCompleted").startsWith("onQueryRestoredPurchasesCompleted: false XDError(code=60030"));
        // The condition never holds, so this is a fixed 600 ms pause between the two jobs.
        Host.waitFor(() -> false, 600);
        XDGPaymentUE.handlePendingPurchase(activity, "token-1", "order-1", "com.example.gems60", "s1", "r1", "", 4);
        assertTrue(await("onHandlePendingPurchaseCompleted").startsWith("onHandlePendingPurchaseCompleted: false XDError(code=60030"));
    }

    @Test
    public void theUnityBridgeAnswersProductsAndPaymentErrorsAsJson() {
        Activity activity = PaymentJobs.start("");
        Bridge bridge = Bridge.getInstance();
        bridge.init(activity);
        // Registering BridgePaymentImpl lets commands that name the XDGBridgePayment service reach
        // it.
        bridge.register(BridgePaymentImpl.class, new BridgePaymentImpl());
        // The command is JSON whose args field is itself a JSON string, hence the doubled
        // escaping; the answer likewise puts its own JSON string in content.
        bridge.registerHandler("{\"service\":\"XDGBridgePayment\",\"method\":\"queryWithProductIds\",\"args\":\"{\\\"productIds\\\":[\\\"com.example.gems60\\\"]}\","
                + "\"callback\":true,\"callbackId\":\"1\",\"onceTime\":true}", r -> Host.result("bridge1", r));
        assertTrue(await("bridge1").contains("\"content\":\"{\\\"products\\\":[{\\\"productId\\\":\\\"com.example.gems60\\\",\\\"displayPrice\\\":\\\"¥6.00\\\""));
        Host.waitFor(() -> false, 600);
        bridge.registerHandler("{\"service\":\"XDGBridgePayment\",\"method\":\"payWithParams\",\"args\":\"{\\\"payWithParams\\\":{\\\"productId\\\":\\\"com.example.nothing\\\"}}\","
                + "\"callback\":true,\"callbackId\":\"2\",\"onceTime\":true}", r -> Host.result("bridge2", r));
        // The unknown product fails as it does through XDGPaymentUE, 60001 with the same message,
        // now as an error object inside content.
        assertTrue(await("bridge2").contains("\"content\":\"{\\\"error\\\":{\\\"code\\\":60001,\\\"msg\\\":\\\"query product sku info result is null or empty.\\\","));
    }
}
