/*
 * Turns each step of a payment flow into one cloud-log event and sends it. Every public method
 * builds a fresh property set with generateCloudLogProperties, which copies the trace's ids and
 * payment fields plus the cached region. The method then adds its own fields and passes the set to
 * logEvent. logEvent stamps a log id and the event name, hands the set to CloudLogHelper and
 * writes one local info line. Shared state is limited to activeWebTrace, which callers set and
 * read, and the lazily cached region; the only method that changes a trace is fallbackToWebPay.
 */
package com.xd.sdk.payment.analytics

import android.content.pm.ResolveInfo
import android.text.TextUtils
import com.xd.sdk.common.utils.CurrentSessionDataManager
import com.xd.sdk.core.analytics.aliyun.CloudLogHelper
import com.xd.sdk.core.analytics.aliyun.CloudLogProperties
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.LifeUtil
import kotlin.jvm.JvmStatic

object PaymentLogger {
    /**
     * Sent as the "tag" property on every event this object emits.
     */
    private const val LOG_TAG = "sdkcharge"

    /**
     * 日志归因使用的当前 Web 支付追踪
     */
    @Volatile
    @JvmStatic
    var activeWebTrace: PaymentLogTrace? = null

    /**
     * Read once, on first use, then kept for the life of the process, so a later region change is
     * not reflected. A missing session region or a null countryCode gives "".
     */
    private val currentSelectedRegion: String by lazy {
        CurrentSessionDataManager.getInstance().curSessionRegionInfo?.countryCode ?: ""
    }

    /**
     * Java-style accessor; it returns the singleton itself, so instance calls and static calls
     * reach the same state.
     */
    @JvmStatic
    fun getInstance(): PaymentLogger {
        // Always the same object, never a new one.
        return this
    }

    /* <editor-fold desc="sdkcharge_ask_cct_page_info"> */
    @JvmStatic
    fun callCCTPageInfo(trace: PaymentLogTrace?, resolveInfo: ResolveInfo?) {
        // Each method starts from its own properties object, so fields added for one event never
        // leak into another.
        val properties = generateCloudLogProperties(trace)
        // With a null resolveInfo, only the common fields from generateCloudLogProperties are
        // sent.
        if (resolveInfo != null) {
            properties.set("resolve_info", resolveInfo.toString())
            // If activityInfo is null, no activity or app fields are added, and the label lookup
            // below is skipped as well, because it sits inside this block.
            resolveInfo.activityInfo?.let {
                properties.set("activity_info", it.toString())
                // Null names and package names are sent as "" so the keys are still present.
                properties.set("activity_name", it.name ?: "")
                properties.set("activity_package_name", it.packageName ?: "")
                // A null applicationInfo skips only the app_* fields; the label lookup still runs.
                it.applicationInfo?.let { info ->
                    properties.set("app_info", info.toString())
                    properties.set("app_name", info.name ?: "")
                    properties.set("app_package_name", info.packageName ?: "")
                }
                // loadLabel goes through the package manager of LifeUtil.getApp(). Any exception
                // here is swallowed and only app_label_name is left out, so the event is still
                // logged.
                try {
                    val appName = resolveInfo.loadLabel(LifeUtil.getApp().packageManager).toString()
                    properties.set("app_label_name", appName)
                } catch (ignore: Exception) {
                }
            }
        }
        // Sent whether or not any resolve details were found.
        logEvent(trace, "sdkcharge_ask_cct_page_info", properties)
    }
    /* </editor-fold> */

    /* <editor-fold desc="sdkcharge_ask_pay_period"> */
    @JvmStatic
    fun callPaymentPage(trace: PaymentLogTrace?) {
        // Carries only the common trace fields.
        logEvent(trace, "sdkcharge_ask_pay_period", generateCloudLogProperties(trace))
    }
    /* </editor-fold> */

    /* <editor-fold desc="sdkcharge_cancel_by_create_direct_from_scheme_page"> */
    @JvmStatic
    fun cancelByCreateDirectly(trace: PaymentLogTrace?) {
        // Carries only the common trace fields under this longer event name.
        logEvent(
            trace,
            "sdkcharge_cancel_by_create_direct_from_scheme_page",
            generateCloudLogProperties(trace)
        )
    }
    /* </editor-fold> */

    /* <editor-fold desc="sdkcharge_cancel_by_no_cct_support_exception"> */
    @JvmStatic
    fun cancelByNoActivityException(trace: PaymentLogTrace?, paymentUrl: String?) {
        // Common fields plus the URL that could not be opened.
        val properties = generateCloudLogProperties(trace)
        // A null URL is sent as "".
        properties.set("url", paymentUrl ?: "")
        logEvent(trace, "sdkcharge_cancel_by_no_cct_support_exception", properties)
    }
    /* </editor-fold> */

    /* <editor-fold desc="change_pay_channel"> */
    @JvmStatic
    fun changePayChannel(trace: PaymentLogTrace?, pickChannel: String) {
        // pickChannel is non-null, so it is sent unchanged with no "" fallback.
        val properties = generateCloudLogProperties(trace)
        properties.set("pick_channel", pickChannel)
        logEvent(trace, "sdkcharge_change_pay_channel", properties)
    }
    /* </editor-fold> */

    /* <editor-fold desc="sdkcharge_channel_pre_check"> */
    @JvmStatic
    fun channelPreCheck(trace: PaymentLogTrace?) {
        // Carries only the common trace fields.
        logEvent(trace, "sdkcharge_channel_pre_check", generateCloudLogProperties(trace))
    }
    /* </editor-fold> */

    /* <editor-fold desc="sdkcharge_channel_pre_check_fail"> */
    @JvmStatic
    fun channelPreCheckFailed(trace: PaymentLogTrace?, reason: String?) {
        // The reason is also echoed in the local log line by logEvent when it is non-empty.
        val properties = generateCloudLogProperties(trace)
        properties.set("reason", reason ?: "")
        logEvent(trace, "sdkcharge_channel_pre_check_fail", properties)
    }
    /* </editor-fold> */

    /* <editor-fold desc="sdk_charge_check_third"> */
    @JvmStatic
    fun checkThird(trace: PaymentLogTrace?) {
        // The event name sent is the string passed here, which differs from the fold label above.
        logEvent(trace, "sdkcharge_check_third", generateCloudLogProperties(trace))
    }
    /* </editor-fold> */

    /* <editor-fold desc="sdk_charge_check_third_fail"> */
    @JvmStatic
    fun checkThirdFailed(trace: PaymentLogTrace?, reason: String?) {
        // The event name sent is "sdkcharge_check_third_fail", not the fold label.
        val properties = generateCloudLogProperties(trace)
        properties.set("reason", reason ?: "")
        logEvent(trace, "sdkcharge_check_third_fail", properties)
    }
    /* </editor-fold> */

    /* <editor-fold desc="sdkcharge_click_back"> */
    @JvmStatic
    fun clickWebPayBack(trace: PaymentLogTrace?) {
        // Carries only the common trace fields.
        logEvent(trace, "sdkcharge_click_back", generateCloudLogProperties(trace))
    }
    /* </editor-fold> */

    /* <editor-fold desc="sdkcharge_request"> */
    @JvmStatic
    fun logPaymentRequest(trace: PaymentLogTrace?) {
        // The debug line is written only when log debugging is enabled; with a null trace it
        // prints "null" as the session id.
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("paymentStart call: ${trace?.eventSessionId}")
        }
        // The cloud event is sent regardless of the debug setting.
        logEvent(trace, "sdkcharge_request", generateCloudLogProperties(trace))
    }
    /* </editor-fold> */

    /* <editor-fold desc="Web pay code"> */
    @JvmStatic
    fun logWebOrderCreateFailed(
        trace: PaymentLogTrace?,
        payType: String?,
        payChannel: String?,
        pickRegion: String?,
        reason: String?
    ) {
        // Shares its event name with orderCreateFailed, so both paths land under the same cloud
        // event.
        val properties = generateCloudLogProperties(trace)
        // status is sent as "" because this path has no status code.
        properties.set("status", "")
        // pick_country, pay_type and pay_channel were already set from the cached region and the
        // trace; they are set again here from the arguments. A null argument becomes "".
        properties.set("pick_country", pickRegion ?: "")
        properties.set("pay_type", payType ?: "")
        properties.set("pay_channel", payChannel ?: "")
        properties.set("reason", reason ?: "")
        logEvent(trace, "sdkcharge_order_create_fail", properties)
    }

    // Web 售卖
    @JvmStatic
    fun logWebCreateOrder(
        trace: PaymentLogTrace?,
        payType: String?,
        payChannel: String?,
        pickRegion: String?
    ) {
        // Same event name as createOrder, but it also sets the picked region, type and channel
        // from the arguments.
        val properties = generateCloudLogProperties(trace)
        properties.set("pick_country", pickRegion ?: "")
        properties.set("pay_type", payType ?: "")
        properties.set("pay_channel", payChannel ?: "")
        logEvent(trace, "sdkcharge_order_request", properties)
    }

    /**
     * Web counterpart of orderCreateSuccess; both send under "sdkcharge_order_create_success".
     */
    @JvmStatic
    fun logWebOrderCreateSuccess(
        trace: PaymentLogTrace?,
        payType: String?,
        payChannel: String?,
        pickRegion: String?
    ) {
        // Region, type and channel come from the arguments after the trace-based values were set.
        val properties = generateCloudLogProperties(trace)
        properties.set("pick_country", pickRegion ?: "")
        properties.set("pay_type", payType ?: "")
        properties.set("pay_channel", payChannel ?: "")
        logEvent(trace, "sdkcharge_order_create_success", properties)
    }
    /* </editor-fold> */

    /* <editor-fold desc="sdkcharge_lost_order_matched"> */
    @JvmStatic
    fun lostOrderSupplyMatched(trace: PaymentLogTrace?) {
        // Carries only the common trace fields.
        logEvent(trace, "sdkcharge_lost_order_matched", generateCloudLogProperties(trace))
    }
    /* </editor-fold> */

    /* <editor-fold desc="sdkcharge_lost_order_not_found"> */
    @JvmStatic
    fun lostOrderSupplyNotFound(trace: PaymentLogTrace?) {
        // Carries only the common trace fields.
        logEvent(trace, "sdkcharge_lost_order_not_found", generateCloudLogProperties(trace))
    }
    /* </editor-fold> */

    /* <editor-fold desc="sdkcharge_lost_order_start"> */
    @JvmStatic
    fun lostOrderSupplyStart(trace: PaymentLogTrace?) {
        // Carries only the common trace fields.
        logEvent(trace, "sdkcharge_lost_order_start", generateCloudLogProperties(trace))
    }
    /* </editor-fold> */

    /* <editor-fold desc="sdkcharge_open_channel_pre_check_web"> */
    @JvmStatic
    fun openChannelPreCheckWeb(trace: PaymentLogTrace?) {
        // Carries only the common trace fields.
        logEvent(trace, "sdkcharge_open_channel_pre_check_web", generateCloudLogProperties(trace))
    }
    /* </editor-fold> */

    /* <editor-fold desc="sdkcharge_open_web"> */
    @JvmStatic
    fun openWeb(trace: PaymentLogTrace?) {
        // Carries only the common trace fields.
        logEvent(trace, "sdkcharge_open_web", generateCloudLogProperties(trace))
    }
    /* </editor-fold> */

    /* <editor-fold desc="sdkcharge_order_create_fail"> */
    @JvmStatic
    fun orderCreateFailed(trace: PaymentLogTrace?, statusCode: String, reason: String?) {
        // statusCode is non-null and sent as given; only the reason falls back to "".
        val properties = generateCloudLogProperties(trace)
        properties.set("status", statusCode)
        properties.set("reason", reason ?: "")
        logEvent(trace, "sdkcharge_order_create_fail", properties)
    }
    /* </editor-fold> */

    /* <editor-fold desc="sdkcharge_order_create_success"> */
    @JvmStatic
    fun orderCreateSuccess(trace: PaymentLogTrace?) {
        // Carries only the common trace fields.
        logEvent(trace, "sdkcharge_order_create_success", generateCloudLogProperties(trace))
    }
    /* </editor-fold> */

    /* <editor-fold desc="sdkcharge_order_request"> */
    @JvmStatic
    fun createOrder(trace: PaymentLogTrace?) {
        // Carries only the common trace fields.
        logEvent(trace, "sdkcharge_order_request", generateCloudLogProperties(trace))
    }
    /* </editor-fold> */

    /* <editor-fold desc="sdkcharge_done"> */
    @JvmStatic
    fun paymentComplete(trace: PaymentLogTrace?) {
        // Carries only the common trace fields.
        logEvent(trace, "sdkcharge_done", generateCloudLogProperties(trace))
    }
    /* </editor-fold> */


    /* <editor-fold desc="sdkcharge_fail"> */
    @JvmStatic
    fun paymentFailed(trace: PaymentLogTrace?, statusCode: String, reason: String?) {
        // Same field layout as orderCreateFailed, but under "sdkcharge_fail".
        val properties = generateCloudLogProperties(trace)
        properties.set("status", statusCode)
        properties.set("reason", reason ?: "")
        logEvent(trace, "sdkcharge_fail", properties)
    }
    /* </editor-fold> */

    /* <editor-fold desc="sdkcharge_pending_purchase_end"> */
    @JvmStatic
    fun pendingPurchaseEnd(trace: PaymentLogTrace?) {
        // Carries only the common trace fields.
        logEvent(trace, "sdkcharge_pending_purchase_end", generateCloudLogProperties(trace))
    }
    /* </editor-fold> */

    /* <editor-fold desc="sdkcharge_pending_purchase_fail"> */
    @JvmStatic
    fun pendingPurchaseFailed(trace: PaymentLogTrace?, reason: String?) {
        // A null reason is sent as "" and is then left out of the local log line.
        val properties = generateCloudLogProperties(trace)
        properties.set("reason", reason ?: "")
        logEvent(trace, "sdkcharge_pending_purchase_fail", properties)
    }
    /* </editor-fold> */

    /* <editor-fold desc="sdkcharge_pending_purchase_process"> */
    @JvmStatic
    fun pendingPurchaseProcess(
        trace: PaymentLogTrace?,
        pendingProductId: String,
        index: Int,
        total: Int
    ) {
        // Numbers are sent as decimal strings; for example, index 2 and total 5 are sent as "2"
        // and "5".
        val properties = generateCloudLogProperties(trace)
        properties.set("pending_product_id", pendingProductId)
        properties.set("pending_index", index.toString())
        properties.set("pending_total", total.toString())
        logEvent(trace, "sdkcharge_pending_purchase_process", properties)
    }
    /* </editor-fold> */

    /* <editor-fold desc="sdkcharge_pending_purchase_start"> */
    @JvmStatic
    fun pendingPurchaseStart(trace: PaymentLogTrace?) {
        // Carries only the common trace fields.
        logEvent(trace, "sdkcharge_pending_purchase_start", generateCloudLogProperties(trace))
    }
    /* </editor-fold> */

    /* <editor-fold desc="sdkcharge_promotion_exchange_start"> */
    @JvmStatic
    fun promotionExchangeStart(trace: PaymentLogTrace?) {
        // Carries only the common trace fields.
        logEvent(trace, "sdkcharge_promotion_exchange_start", generateCloudLogProperties(trace))
    }
    /* </editor-fold> */

    /* <editor-fold desc="sdkcharge_promotion_restore_start"> */
    @JvmStatic
    fun promotionPurchaseRestoreStart(trace: PaymentLogTrace?) {
        // Carries only the common trace fields.
        logEvent(trace, "sdkcharge_promotion_restore_start", generateCloudLogProperties(trace))
    }
    /* </editor-fold> */

    /* <editor-fold desc="sdkcharge_repay_start"> */
    @JvmStatic
    fun repayStart(trace: PaymentLogTrace?) {
        // Carries only the common trace fields.
        logEvent(trace, "sdkcharge_repay_start", generateCloudLogProperties(trace))
    }
    /* </editor-fold> */

    /* <editor-fold desc="sdkcharge_restore_start"> */
    @JvmStatic
    fun restoreStart(trace: PaymentLogTrace?) {
        // Carries only the common trace fields.
        logEvent(trace, "sdkcharge_restore_start", generateCloudLogProperties(trace))
    }
    /* </editor-fold> */

    /* <editor-fold desc="sdkcharge_restore_tip"> */
    @JvmStatic
    fun restoreTip(trace: PaymentLogTrace?) {
        // Carries only the common trace fields.
        logEvent(trace, "sdkcharge_restore_tip", generateCloudLogProperties(trace))
    }
    /* </editor-fold> */

    /* <editor-fold desc="sdkcharge_payment_consume_start"> */
    @JvmStatic
    fun startConsumePurchase(
        trace: PaymentLogTrace?,
        productId: String,
        tradeNo: String,
        bankTradeNo: String?
    ) {
        // product_id, order_id and payment_order_id are set again from the arguments after being
        // set from the trace. Only bankTradeNo may be null, and then it is sent as "".
        val properties = generateCloudLogProperties(trace)
        properties.set("product_id", productId)
        properties.set("order_id", tradeNo)
        properties.set("payment_order_id", bankTradeNo ?: "")
        logEvent(trace, "sdkcharge_payment_consume_start", properties)
    }
    /* </editor-fold> */

    /* <editor-fold desc="sdkcharge_payment_consume_success"> */
    @JvmStatic
    fun consumePurchaseSuccess(
        trace: PaymentLogTrace?,
        productId: String,
        tradeNo: String,
        bankTradeNo: String?
    ) {
        // Same fields as startConsumePurchase, under the success event name.
        val properties = generateCloudLogProperties(trace)
        properties.set("product_id", productId)
        properties.set("order_id", tradeNo)
        properties.set("payment_order_id", bankTradeNo ?: "")
        logEvent(trace, "sdkcharge_payment_consume_success", properties)
    }
    /* </editor-fold> */

    /* <editor-fold desc="sdkcharge_payment_consume_fail"> */
    @JvmStatic
    fun consumePurchaseFailed(
        trace: PaymentLogTrace?,
        productId: String,
        tradeNo: String,
        bankTradeNo: String?,
        reason: String?
    ) {
        // Same fields as startConsumePurchase, plus the reason.
        val properties = generateCloudLogProperties(trace)
        properties.set("product_id", productId)
        properties.set("order_id", tradeNo)
        properties.set("payment_order_id", bankTradeNo ?: "")
        properties.set("reason", reason ?: "")
        logEvent(trace, "sdkcharge_payment_consume_fail", properties)
    }
    /* </editor-fold> */

    /* <editor-fold desc="sdkcharge_payment_issue"> */
    @JvmStatic
    fun receivePurchaseToken(trace: PaymentLogTrace?) {
        // Carries only the common trace fields.
        logEvent(trace, "sdkcharge_payment_issue", generateCloudLogProperties(trace))
    }
    /* </editor-fold> */

    /* <editor-fold desc="sdkcharge_fallback_to_web"> */
    @JvmStatic
    fun fallbackToWebPay(trace: PaymentLogTrace?) {
        // The trace is changed before the properties are built, so this event already reports
        // platform "Web" with an empty type and channel. Later events on the same trace report the
        // same values. With a null trace nothing changes and these fields are sent as "".
        trace?.paymentPlatform = "Web"
        trace?.paymentType = ""
        trace?.paymentChannel = ""
        logEvent(trace, "sdkcharge_fallback_to_web", generateCloudLogProperties(trace))
    }
    /* </editor-fold> */

    /* <editor-fold desc="sdkcharge_cct_received_scheme_data"> */
    @JvmStatic
    fun receivedWebSchemeData(trace: PaymentLogTrace?, extraUrl: String?) {
        // A null extraUrl is sent as "".
        val properties = generateCloudLogProperties(trace)
        properties.set("extra_url", extraUrl ?: "")
        logEvent(trace, "sdkcharge_cct_received_scheme_data", properties)
    }
    /* </editor-fold> */

    /* <editor-fold desc="sdkcharge_refresh_by_received_broadcast"> */
    @JvmStatic
    fun refreshByReceivedBroadcast(trace: PaymentLogTrace?, extraUrl: String?) {
        // Same fields as receivedWebSchemeData, under a different event name.
        val properties = generateCloudLogProperties(trace)
        properties.set("extra_url", extraUrl ?: "")
        logEvent(trace, "sdkcharge_refresh_by_received_broadcast", properties)
    }
    /* </editor-fold> */

    /* <editor-fold desc="sdkcharge_receipt_report"> */
    @JvmStatic
    fun uploadPurchaseToken(
        trace: PaymentLogTrace?,
        productId: String,
        tradeNo: String,
        bankTradeNo: String
    ) {
        // Here bankTradeNo is non-null, so it is sent with no fallback.
        val properties = generateCloudLogProperties(trace)
        properties.set("product_id", productId)
        properties.set("order_id", tradeNo)
        properties.set("payment_order_id", bankTradeNo)
        logEvent(trace, "sdkcharge_receipt_report", properties)
    }
    /* </editor-fold> */

    /* <editor-fold desc="sdkcharge_payment_upload_success"> */
    @JvmStatic
    fun uploadPurchaseTokenSuccess(
        trace: PaymentLogTrace?,
        productId: String,
        tradeNo: String,
        bankTradeNo: String
    ) {
        // Same fields as uploadPurchaseToken, under the success event name.
        val properties = generateCloudLogProperties(trace)
        properties.set("product_id", productId)
        properties.set("order_id", tradeNo)
        properties.set("payment_order_id", bankTradeNo)
        logEvent(trace, "sdkcharge_payment_upload_success", properties)
    }
    /* </editor-fold> */

    /* <editor-fold desc="sdkcharge_payment_upload_fail"> */
    @JvmStatic
    fun uploadPurchaseTokenFailed(
        trace: PaymentLogTrace?,
        productId: String,
        tradeNo: String,
        bankTradeNo: String,
        statusCode: String,
        reason: String?
    ) {
        // Like uploadPurchaseToken, plus a non-null status code and a reason that may be "".
        val properties = generateCloudLogProperties(trace)
        properties.set("product_id", productId)
        properties.set("order_id", tradeNo)
        properties.set("payment_order_id", bankTradeNo)
        properties.set("status", statusCode)
        properties.set("reason", reason ?: "")
        logEvent(trace, "sdkcharge_payment_upload_fail", properties)
    }
    /* </editor-fold> */

    /* <editor-fold desc="sdkcharge_cct_pay_cancel_on_resume"> */
    @JvmStatic
    fun webPaymentCancelByResume(trace: PaymentLogTrace?) {
        // Carries only the common trace fields.
        logEvent(trace, "sdkcharge_cct_pay_cancel_on_resume", generateCloudLogProperties(trace))
    }
    /* </editor-fold> */

    /* <editor-fold desc="event pro"> */
    private fun generateCloudLogProperties(trace: PaymentLogTrace?): CloudLogProperties {
        // Every trace field that is null, or a null trace itself, is sent as "", so each event
        // carries the same set of base keys.
        val properties = CloudLogProperties()
        properties.set("tag", LOG_TAG)
        properties.set("event_session_id", trace?.eventSessionId ?: "")
        properties.set("product_id", trace?.productId ?: "")
        properties.set("order_id", trace?.tradeNo ?: "")
        properties.set("payment_order_id", trace?.bankTradeNo ?: "")
        properties.set("pay_platform", trace?.paymentPlatform ?: "")
        properties.set("pay_type", trace?.paymentType ?: "")
        properties.set("pay_channel", trace?.paymentChannel ?: "")
        // This is the cached region from currentSelectedRegion, not a value taken from the trace.
        properties.set("pick_country", currentSelectedRegion)
        return properties
    }

    /**
     * Final step for every event: it adds the id and name, sends the event, then writes a local
     * summary.
     */
    private fun logEvent(
        trace: PaymentLogTrace?,
        eventName: String,
        properties: CloudLogProperties
    ) {
        // A null trace gives an empty session id, so the log id then starts with the event name.
        val eventSessionId = trace?.eventSessionId ?: ""
        // Plain concatenation with no separator. For example, session "abc", event
        // "sdkcharge_done" and a time of 1000 ms give "abcsdkcharge_done1000". Two identical
        // events in the same session and the same millisecond get the same id.
        val logId = eventSessionId + eventName + System.currentTimeMillis()
        // Set after the caller's fields, so it comes last.
        properties.set("logid", logId)
        properties.set("name", eventName)
        // The event is handed to the cloud logger before the local line is built.
        CloudLogHelper.logEvent(properties)
        // The local line always has the event name and session id.
        val builder = StringBuilder("send log event : $eventName, -- $eventSessionId")
        try {
            // The reason is read back from the properties; any exception while reading it only
            // drops the reason from the local line.
            val reason = properties.getString("reason")
            // A null or empty reason is left out of the local line.
            if (!TextUtils.isEmpty(reason)) {
                builder.append(", reason: ").append(reason)
            }
        } catch (ignore: Exception) {
        }
        // Written at info level whatever the debug setting.
        XDLogger.i(builder.toString())
    }
    /* </editor-fold> */
}
