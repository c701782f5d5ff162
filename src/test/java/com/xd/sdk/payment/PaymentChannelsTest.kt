/*
 * Drives each pay channel's task object and result activity directly and records every
 * LegacyPaymentCallback answer as one string in results, so each test compares the whole list of
 * answers in the order they came. Alipay answers arrive as local broadcasts, WeChat answers
 * through the entry activity's onResp, and UnionPay answers as an activity result to
 * CloudQuickPayActivity. The QR dialog tests let StandInServer answer the order status routes. The
 * expiry test swaps RxJava's computation scheduler for a TestScheduler, so time moves only when
 * the test advances it. Config file, signed-in user and RxJava hooks outlive a test in this JVM,
 * so tearDown resets all three after each one.
 */
package com.xd.sdk.payment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.tencent.mm.opensdk.modelpay.PayResp
import com.unionpay.UPPayActivity
import com.xd.example.Host
import com.xd.example.PaymentJobs
import com.xd.sdk.common.data.model.InitParams
import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.LifeUtil
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager
import com.xd.sdk.payment.callback.LegacyPaymentCallback
import com.xd.sdk.payment.cn.CloudQuickPayActivity
import com.xd.sdk.payment.cn.UnionPayTaskImpl
import com.xd.sdk.payment.entities.ScanQRCodePayInfo
import com.xd.sdk.payment.entities.XDGPurchaseEventParametersBean
import com.xd.sdk.payment.impl.alipay.AlipayTaskActivity
import com.xd.sdk.payment.impl.alipay.AlipayTaskImpl
import com.xd.sdk.payment.impl.wechatpay.WXPayEntryActivity
import com.xd.sdk.payment.impl.wechatpay.WechatPayTaskImpl
import com.xd.sdk.payment.isc.IscXDPaymentService
import com.xd.sdk.payment.scheme.ThirdPartyPaymentSchemeHandler
import com.xd.sdk.payment.ui.checkout.qr.DialogCNScanQRCodePay
import com.xd.sdk.payment.wallet.LegacyPaymentResult
import com.xd.sdk.core.base.XDResult
import com.xd.standin.StandInServer
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/**
 * How each pay channel's answer becomes the checkout's result code, the QR order's status polling
 * and expiry timer, and the payment module's wiring outside CN.
 */
@RunWith(RobolectricTestRunner::class)
class PaymentChannelsTest {

    /**
     * Each entry is the code, a space and the debug message, so a null message shows as "null" and
     * an empty one leaves a trailing space, which the UnionPay expectation "60000 " relies on.
     */
    private val results = mutableListOf<String>()
    private val callback = object : LegacyPaymentCallback<Any>() {
        override fun onPaymentCallback(errorInfo: LegacyPaymentResult?, extendsObj: Any?) {
            // " +bean" marks an answer that carried an extra object; of the answers asserted here,
            // only the QR dialog's success carries one.
            results.add("${errorInfo?.code} ${errorInfo?.debugMessage}" + if (extendsObj != null) " +bean" else "")
        }
    }

    @After
    fun tearDown() {
        // Drops the TestScheduler handler from the expiry test; kept, it would leave later tests
        // with timers that fire only when advanced by hand.
        RxJavaPlugins.reset()
        // What the tests set stays in this test JVM: the next tests start from the default config, signed out.
        EnvHelper.updateConfigFileName("XDConfig.json")
        GlobalUserStore.logout()
    }

    /**
     * Points EnvHelper at the given file and initializes XDConfigManager from it, so code that
     * depends on region or channel config reads that file; the init callback is empty.
     */
    private fun configured(file: String): Activity {
        val activity = Host.activity(Activity::class.java)
        EnvHelper.updateConfigFileName(file)
        XDConfigManager.getInstance().init(activity, InitParams.newBuilder().build()) {}
        return activity
    }

    @Test
    fun alipayStatusesMapToResultCodes() {
        val activity = Host.activity(Activity::class.java)
        // goRealPay only starts AlipayTaskActivity here; the answer comes back on the
        // RECEIVER_NAME broadcast channel, which the loop below feeds directly.
        AlipayTaskImpl().goRealPay(activity, "out_trade_no=T1", callback)
        assertEquals(AlipayTaskActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        val channel = SimpleLocalBroadcastManager.getBroadCastManager(AlipayTaskActivity.RECEIVER_NAME)
        // Each status maps to one code: 9000 to 60000 with no message, 6001 to 60010 and 6002 to
        // 60040 each with a fixed label, and 4000 to 60001 with the broadcast's msg.
        for (status in listOf("9000", "6001", "6002", "4000")) {
            channel.sendBroadcast(AlipayTaskActivity.RESULT_ACTION_SUCCESS, mapOf("resultStatusCode" to status, "msg" to "m$status"))
        }
        // The failed action answers 60001 with msg as the debug message.
        channel.sendBroadcast(AlipayTaskActivity.RESULT_ACTION_FAILED, mapOf("msg" to "threw"))
        assertEquals(listOf("60000 null", "60010 用户取消", "60040 网络错误", "60001 m4000", "60001 threw"), results)
    }

    @Test
    fun weChatAnswersMapToResultCodesAndNeedAnAppId() {
        val activity = configured("XDConfig-cn.json")
        val weChat = XDConfigManager.getInstance().xdConfig!!.weChatConfig
        // The WeChat config is cleared for the first call only and restored right after, so that
        // call fails with 60020 for the missing app id while the second call still finds one.
        XDConfigManager.getInstance().xdConfig!!.weChatConfig = null
        WechatPayTaskImpl().goRealPay(activity, "appid=a", callback)
        XDConfigManager.getInstance().xdConfig!!.weChatConfig = weChat
        assertEquals(listOf("60020 the wx_app_id is null or empty, please check your XDConfig.json file"), results)
        results.clear()

        // With an app id the request goes on to the WeChat API, and here that answers 60001
        // "WeChat not installed" before the entry activity sends anything.
        WechatPayTaskImpl().goRealPay(activity, "appid=a&prepayid=p&sign=c2lnbg==", callback)
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
        // errCode 0, -2 and -1 map in turn to 60000 with no message, 60010 with a fixed text, and
        // 60001 with errStr.
        for (code in listOf(0, -2, -1)) entry.onResp(PayResp().apply { errCode = code; errStr = "e$code" })
        assertEquals(listOf("60001 WeChat not installed", "60000 null", "60010 user cancel", "60001 e-1"), results)
    }

    @Test
    fun unionPayAnswersMapToResultCodesAndTheStandInPluginCancels() {
        val activity = Host.activity(Activity::class.java)
        // One pass per answer: null lets the plugin activity run and hand back its own result,
        // while each string comes back as the pay_result extra of an OK result.
        for (answer in listOf<String?>(null, "success", "fail")) {
            UnionPayTaskImpl().goRealPay(activity, """{"tn":"T9"}""", callback)
            // CloudQuickPayActivity is built from the intent goRealPay started, and it starts the
            // plugin for a result with the tn taken from the JSON order info.
            val cloud = Robolectric.buildActivity(CloudQuickPayActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
            val plugin = shadowOf(cloud).nextStartedActivityForResult
            assertEquals("T9", plugin.intent.getStringExtra("tn"))
            if (answer == null) {
                val screen = shadowOf(Robolectric.buildActivity(UPPayActivity::class.java, plugin.intent).setup().get())
                // The plugin screen's own result code and data are passed back unchanged; the
                // expected list shows this path answers 60010, a cancel.
                shadowOf(cloud).receiveResult(plugin.intent, screen.resultCode, screen.resultIntent)
            } else {
                shadowOf(cloud).receiveResult(plugin.intent, Activity.RESULT_OK, Intent().putExtra("pay_result", answer))
            }
        }
        // "success" answers 60000 with an empty message and "fail" answers 60001 with a fixed
        // label.
        assertEquals(listOf("60010 用户取消", "60000 ", "60001 未知错误"), results)
    }

    /**
     * nowTime and timeExpire are in milliseconds, as the timer test's arithmetic shows, and either
     * may be null. A poll of 1 second lets the status tests see an answer inside their five-second
     * waits, and 1000 keeps the timer test free of polling. The view is awaited because
     * expiredTips reads it.
     */
    private fun showQr(activity: Activity, tradeNo: String, pollingSeconds: Int, nowTime: Long?, timeExpire: Long?): DialogCNScanQRCodePay {
        val dialog = DialogCNScanQRCodePay.newInstance(
            ScanQRCodePayInfo("WeChatPay", "https://example.invalid/qr", tradeNo, pollingSeconds, nowTime, timeExpire, 6.0),
            XDGPurchaseEventParametersBean(tradeNo, "com.example.gems60", 6.0, "CNY", "1"), null, callback
        )
        dialog.show(activity.fragmentManager, DialogCNScanQRCodePay.TAG)
        Host.waitFor({ dialog.view != null }, 2_000)
        return dialog
    }

    /**
     * GONE while the order can still be paid; expiry is shown only by this layout turning VISIBLE.
     */
    private fun expiredTips(dialog: DialogCNScanQRCodePay) = dialog.view!!.findViewById<View>(R.id.ll_order_expired_tips)!!.visibility

    @Test
    fun qrOrderStatusPaidEndsInSuccessAndFailedShowsTheExpiredTips() {
        val activity = PaymentJobs.start("")
        val server: StandInServer = Host.server()
        // Test code alone makes an order paid: the stand-in store never does.
        server.route("GET", "/order/v1/web/1001/PAID-1") { StandInServer.Response.json(200, mapOf("orderStatus" to 0)) }
        // Status 3 takes the other path: the dialog shows the expired tips and does not answer the
        // callback.
        server.route("GET", "/order/v1/web/1001/FAILED-1") { StandInServer.Response.json(200, mapOf("orderStatus" to 3)) }

        val paid = showQr(activity, "PAID-1", 1, null, null)
        // Status 0 ends the order: the callback gets 60000 with the purchase bean, and the dialog
        // then removes itself.
        assertTrue(Host.waitFor({ results.isNotEmpty() }, 5_000))
        assertEquals(listOf("60000 pay success +bean"), results)
        Host.waitFor({ !paid.isAdded }, 1_000)
        assertTrue(!paid.isAdded)

        val failed = showQr(activity, "FAILED-1", 1, null, null)
        assertTrue(Host.waitFor({ expiredTips(failed) == View.VISIBLE }, 5_000))
        // Still one answer, the earlier success: a failed order adds none.
        assertEquals(1, results.size)
    }

    @Test
    fun qrPollingGoesOnAfterAFailedQuery() {
        val activity = PaymentJobs.start("")
        var queries = 0
        Host.server().route("GET", "/order/v1/web/1001/LATE-1") {
            // The first query answers 500 and later ones status 0; a success at all shows that a
            // failed query neither stops the polling nor fails the payment.
            if (queries++ == 0) StandInServer.Response.json(500, mapOf("code" to 50000))
            else StandInServer.Response.json(200, mapOf("orderStatus" to 0))
        }
        showQr(activity, "LATE-1", 1, null, null)
        assertTrue(Host.waitFor({ results.isNotEmpty() }, 5_000))
        assertEquals(listOf("60000 pay success +bean"), results)
    }

    @Test
    fun qrExpiryTimerRunsFromTheServersTimeToTheOrdersExpiry() {
        val activity = PaymentJobs.start("")
        val clock = TestScheduler()
        // Every computation timer the dialog starts now runs on this clock.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        // The order expires at timeExpire, counted from the server's time.
        val soon = showQr(activity, "T-timer", 1000, 1_000L, 3_000L)
        clock.advanceTimeBy(1_999, TimeUnit.MILLISECONDS)
        // The condition never holds, so this waits the full 100 ms, giving the dialog time to
        // react to the clock before the check.
        Host.waitFor({ false }, 100)
        assertEquals(View.GONE, expiredTips(soon))
        clock.advanceTimeBy(1, TimeUnit.MILLISECONDS)
        assertTrue(Host.waitFor({ expiredTips(soon) == View.VISIBLE }, 1_000))
        soon.dismissAllowingStateLoss()

        // Without an expiry from the server the order expires after three minutes.
        val later = showQr(activity, "T-default", 1000, 1_000L, null)
        // With timeExpire null the default is 180000 ms: 179999 ms leaves the tips hidden and one
        // more millisecond shows them.
        clock.advanceTimeBy(179_999, TimeUnit.MILLISECONDS)
        Host.waitFor({ false }, 100)
        assertEquals(View.GONE, expiredTips(later))
        clock.advanceTimeBy(1, TimeUnit.MILLISECONDS)
        assertTrue(Host.waitFor({ expiredTips(later) == View.VISIBLE }, 1_000))
        // Neither expired order answered the callback: expiry only shows the tips.
        assertTrue(results.isEmpty())
    }

    @Test
    fun outsideCnPaymentIsUnsupportedAndThePayPagesDeepLinkReachesTheWaitingPayment() {
        val activity = configured("XDConfig.json")
        LifeUtil.init(activity)
        IscXDPaymentService.init(activity, InitParams.newBuilder().build())
        val created = PaymentFeatureFactory.create()
        // The default config is not the CN one, so the factory refuses with 60030.
        assertTrue(created is XDResult.Failure && created.error.code == 60030)

        val received = mutableListOf<String?>()
        // Records the url of each deep link the scheme handler forwards on its broadcast channel.
        SimpleLocalBroadcastManager.getBroadCastManager(ThirdPartyPaymentSchemeHandler.RECEIVER_NAME)
            .registerReceiver { _, data -> received.add(data?.get("url") as String?) }
        @Suppress("UNCHECKED_CAST")
        val dispatcher = Class.forName("com.xd.sdk.core.scheme.SchemeDispatcherActivity") as Class<Activity>
        // A link whose scheme is the app's package name and whose host is payment is forwarded
        // with its full url; the link with another scheme is not, so exactly one url arrives.
        val link = "${activity.packageName}://payment?state=success"
        Robolectric.buildActivity(dispatcher, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup()
        Robolectric.buildActivity(dispatcher, Intent(Intent.ACTION_VIEW, Uri.parse("other://payment"))).setup()
        assertEquals(listOf<String?>(link), received)
    }
}
