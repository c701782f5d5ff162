/*
 * Bridges the app's ad-tracking calls to the BDConvert conversion SDK. `init` must run first with
 * an Activity; it builds a config, optionally supplies a caller-given OAID, and attaches one
 * shared lifecycle listener that only logs SDK init and send results. After that, `trackEvent`
 * sends each `XDADsActionType` to a per-event method; unmatched types go to `onCustomEvent`. Each
 * event method reads fixed keys from the JSON params, checks them, and calls
 * `ConvertReportHelper`. Bad input or parse errors go to `xdAdsCallback` as PARAMS_ERROR, and any
 * other throwable goes as OTHER_ERROR.
 */
package com.xd.ads.subpkg.thirdlog

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.bytedance.ads.convert.BDConvert
import com.bytedance.ads.convert.callback.BDConvertLifecycleCallback
import com.bytedance.ads.convert.config.BDConvertConfig
import com.bytedance.ads.convert.depend.CustomOaidCallback
import com.bytedance.ads.convert.event.ConvertReportHelper
import com.xd.ads.subpkg.XDADsCallback
import com.xd.ads.subpkg.common.AdsLog
import com.xd.ads.subpkg.constant.XDADsActionType
import org.json.JSONException
import org.json.JSONObject

object TTSdkHelper {
    /**
     * Built lazily on the first successful config in `init`, then the same listener instance is
     * reused by every later `init` call. It only writes to `AdsLog` and never reaches
     * `xdAdsCallback`.
     */
    private val lifecycleCallback by lazy {
        object : BDConvertLifecycleCallback {
            /**
             * 初始化成功 回调
             */
            override fun onInitSuccess() {
                AdsLog.i("TT BDConvert onInitSuccess() called")
            }

            /**
             * 初始化失败 回调
             */
            override fun onInitFailure(reason: Int, throwable: Throwable?) {
                // Maps the SDK's numeric failure reasons 1 to 6 to fixed log texts. Any other
                // value falls to the generic branch, which logs the raw number so new codes are
                // not lost.
                when (reason) {
                    1 -> {
                        AdsLog.e("TT BDConvert onInitFailure(): Duplicate initialization, only one initialization is allowed.")
                    }

                    2 -> {
                        AdsLog.e("TT BDConvert onInitFailure(): Initialization method B used in a non-main thread.")
                    }

                    3 -> {
                        AdsLog.e("TT BDConvert onInitFailure(): Duplicate call to sendLaunchEvent, only one call is allowed.")
                    }

                    4 -> {
                        AdsLog.e("TT BDConvert onInitFailure(): Error in construction parameters: ${throwable?.message}")
                    }

                    5 -> {
                        AdsLog.e("TT BDConvert onInitFailure(): Network request error: ${throwable?.message}")
                    }

                    6 -> {
                        AdsLog.e(
                            "TT BDConvert onInitFailure(): Error obtaining android_id: ${throwable?.message}",
                        )
                    }

                    else -> {
                        AdsLog.e(
                            "TT BDConvert onInitFailure(): Unknown error, reason: $reason, throwable: ${throwable?.message}",
                        )
                    }
                }
            }

            /**
             * 以下是 事件监听 回调
             */
            /**
             * 事件发送成功
             * @param eventName 事件名称
             * @param requestId 事件 ID
             */
            override fun onEventSendSuccess(eventName: String, requestId: String) {
                // Success is logged only in debuggable builds, because it fires for every sent
                // event. Failures below are always logged.
                if (AdsLog.debuggable()) {
                    AdsLog.d(
                        "TT BDConvert onEventSendSuccess(): eventName=$eventName, requestId=$requestId",
                    )
                }
            }

            /**
             * 事件发送失败
             * @param eventName 事件名称
             * @param reason 失败原因
             * @param requestId 事件 ID
             * @param throwable 异常对象
             */
            override fun onEventSendFailure(
                eventName: String,
                reason: Int,
                requestId: String,
                throwable: Throwable?,
            ) {
                AdsLog.e(
                    "TT BDConvert onEventSendFailure(): eventName=$eventName, reason=$reason, requestId=$requestId, throwable=${throwable?.message}",
                )
            }

            /**
             * 其他错误
             * @param message 错误码
             * @param throwable 异常对象
             */
            override fun onOtherError(message: Int, throwable: Throwable?) {
                AdsLog.e("TT BDConvert onOtherError(): message=$message, throwable=${throwable?.message}")
            }
        }
    }

    /**
     * Optional sink for errors raised by this helper. When it is null, errors are still written to
     * `AdsLog` but nobody else is told.
     */
    var xdAdsCallback: XDADsCallback? = null

    /**
     * Returns true only when an Activity was given and `BDConvert.init` returned without throwing.
     * A non-Activity context returns false with no log and no callback. A thrown error returns
     * false after an OTHER_ERROR callback.
     */
    fun init(context: Context, customOAID: String?): Boolean {
        try {
            if (context is Activity) {
                val config = BDConvertConfig()
                // SDK logging follows the app's own debuggable flag, so release builds stay quiet.
                config.enableLog = AdsLog.debuggable()
                if (!customOAID.isNullOrEmpty()) {
                    // A non-empty caller OAID turns off the SDK's own OAID lookup and hands over
                    // this value through the callback instead. A null or "" value leaves the SDK
                    // defaults alone.
                    config.enableOAID = false
                    config.customOaidCallback = object : CustomOaidCallback {
                        override fun get(): String {
                            return customOAID.toString()
                        }
                    }
                }
                config.lifecycleCallback = lifecycleCallback
                // The same Activity is passed both as the Context and as the Activity argument.
                BDConvert.init(context, config, context)
                return true
            }
        } catch (e: Throwable) {
            sendOtherErrorCallback("init", e)
        }
        return false
    }

    /**
     * 上传自定义事件
     *
     * @param eventName 自定义事件名称必须传
     * @param params 自定义事件数据可以为 null
     */
    @JvmStatic
    fun onCustomEvent(eventName: String?, params: JSONObject?) {
        //必传值需要做判空处理防止用户传入错
        if (eventName.isNullOrEmpty()) {
            // A null or "" name is rejected before reaching the SDK, with a PARAMS_ERROR. A null
            // params object is replaced below by an empty JSONObject, so the SDK always receives a
            // non-null map.
            sendJSONErrorCallback(
                "TT onCustomEvent eventName can't be null or empty, please check!",
            )
            return
        }
        try {
            ConvertReportHelper.onEventV3(
                eventName,
                params ?: JSONObject(),
            )
        } catch (e: Throwable) {
            sendOtherErrorCallback("onCustomEvent", e)
        }
    }

    /**
     * 上传防沉迷事件，游戏使用
     */
    @JvmStatic
    fun onGameAddiction(params: JSONObject?) {
        //必传值需要做判空处理防止用户传入错误
        try {
            // `optString` returns "" for a missing key, and a null params object gives null here.
            // Both cases fail the empty check and stop with a PARAMS_ERROR instead of sending an
            // event.
            val originEvent = params?.optString("origin_event")
            if (originEvent.isNullOrEmpty()) {
                sendJSONErrorCallback(
                    "TT onGameAddiction origin_event can't be null or empty, please check!",
                )
                return
            }
            //必要参数设置
            ConvertReportHelper.onEventV3(
                "game_addiction",
                params,
            )
        } catch (e: JSONException) {
            sendJSONErrorCallback("onGameAddiction", e)
        } catch (e: NullPointerException) {
            sendJSONErrorCallback("onGameAddiction", e)
        } catch (e: Throwable) {
            sendOtherErrorCallback("onGameAddiction", e)
        }
    }

    /**
     * 获取 TT clickId
     */
    @JvmStatic
    fun getClickId(context: Context?): String? {
        return ""
    }

    /**
     * 当访问账号例如手机号 关注公众号等情况使用
     */
    fun onEventAccessAccount(params: JSONObject) {
    }

    /**
     * 当访问支付渠道的时候使用（点击微信 支付宝等支付功能的时候回传）
     */
    fun onEventAccessPaymentChannel(params: JSONObject) {
    }

    /**
     * 添加购物车或愿望单
     */
    fun onEventAddCart(params: JSONObject) {
    }

    /**
     * 结账时使用
     */
    fun onEventCheckout(params: JSONObject) {
    }

    /**
     * 登录时使用
     */
    fun onEventLogin(params: JSONObject) {
        try {
            // `getString`/`getBoolean` throw `JSONException` when a key is missing or has the
            // wrong type. That lands in the first catch as a PARAMS_ERROR. Org.json's `getBoolean`
            // also accepts the strings "true"/"false".
            val loginType: String = params.getString("method")
            val ifSuccess: Boolean = params.getBoolean("isSuccess")
            if (TextUtils.isEmpty(loginType)) {
                sendJSONErrorCallback(
                    "onEventLogin params 'loginType' key's value can't be null or empty String, please check!",
                )
                return
            }
            //登录类型
            ConvertReportHelper.onLoginEvent(
                loginType,
                ifSuccess,
            )
        } catch (e: JSONException) {
            // The catch order matters: the JSON and null-pointer cases report PARAMS_ERROR, and
            // only other throwables fall through to OTHER_ERROR.
            sendJSONErrorCallback("onEventLogin", e)
        } catch (e: NullPointerException) {
            sendJSONErrorCallback("onEventLogin", e)
        } catch (e: Throwable) {
            sendOtherErrorCallback("onEventLogin", e)
        }
    }

    /**
     * 购买的时候使用
     */
    fun onEventPurchase(params: JSONObject) {
        // All seven content/payment keys are required. The first missing one throws
        // `JSONException` and nothing is reported.
        try {
            //商品内容
            val contentType: String = params.getString("contentType")
            //商品名
            val contentName: String = params.getString("contentName")
            //商品id
            val contentID: String = params.getString("contentID")
            //商品数量
            val contentNum: Int = params.getInt("contentNum")
            //支付渠道
            val paymentChannel: String = params.getString("paymentChannel")
            //货币类型，例如 CNY、USD
            val currency: String = params.getString("currency")
            //支付是否成功，这里需要根据自己回调实际情况传入
            val ifSuccess: Boolean = params.getBoolean("isSuccess")
            //优先使用 amountYuan，没有时使用 currencyAmount
            val moneyAmount =
                if (params.has("amountYuan")) params.getDouble("amountYuan") else params.getInt(
                    "currencyAmount",
                ).toDouble()
            // `amountYuan` wins when present, otherwise the integer `currencyAmount` is widened to
            // Double. The value is then cut to Int for the SDK, so 9.99 is sent as 9 and 0.5 as 0.
            // A currencyAmount of 600 becomes 600.0, then 600. Only values below zero are
            // rejected, so 0 passes.
            if (moneyAmount < 0) {
                sendJSONErrorCallback(
                    "onEventPurchase params 'amountYuan' key's value must be greater than 0.",
                )
                return
            }
            //货币金额，取整后上报
            ConvertReportHelper.onEventPurchase(
                contentType,
                contentName,
                contentID,
                contentNum,
                paymentChannel,
                currency,
                ifSuccess,
                moneyAmount.toInt(),
            )
        } catch (e: JSONException) {
            sendJSONErrorCallback("onEventPurchase", e)
        } catch (e: NullPointerException) {
            sendJSONErrorCallback("onEventPurchase", e)
        } catch (e: Throwable) {
            sendOtherErrorCallback("onEventPurchase", e)
        }
    }

    /**
     * 任务完成的时候使用
     */
    fun onEventQuest(params: JSONObject) {
    }

    /**
     * 注册的时候使用
     */
    fun onEventRegister(params: JSONObject) {
        try {
            //注册类型例如：手机注册、微信注册
            val method = params.getString("method")
            //注册是否成功；true： 成功，false 失败
            val isSuccess = params.getBoolean("isSuccess")
            // `getString` already threw if the key was absent, so this check only catches a key
            // whose value is "".
            if (TextUtils.isEmpty(method.toString())) {
                sendJSONErrorCallback(
                    "onEventRegister params 'method' key's value can't be null or empty String, please check!",
                )
                return
            }
            ConvertReportHelper.onEventRegister(
                method.toString(),
                isSuccess,
            )
        } catch (e: JSONException) {
            sendJSONErrorCallback("onEventRegister", e)
        } catch (e: NullPointerException) {
            sendJSONErrorCallback("onEventRegister", e)
        } catch (e: Throwable) {
            sendOtherErrorCallback("onEventRegister", e)
        }
    }

    /**
     * 玩家升级的时候使用
     */
    fun onEventUpdateLevel(params: JSONObject) {
        try {
            //玩家等级，需大于 0
            val level: Int = params.getInt("level")
            // Zero and negative levels are rejected with a PARAMS_ERROR. For example, level 0
            // never reaches the SDK, while level 1 does.
            if (level <= 0) {
                sendJSONErrorCallback(
                    "onEventUpdateLevel params 'level' key's value must be greater than 0.",
                )
                return
            }
            ConvertReportHelper.onUpdateLevelEvent(
                level,
            )
        } catch (e: JSONException) {
            sendJSONErrorCallback("onEventUpdateLevel", e)
        } catch (e: NullPointerException) {
            sendJSONErrorCallback("onEventUpdateLevel", e)
        } catch (e: Throwable) {
            sendOtherErrorCallback("onEventUpdateLevel", e)
        }
    }

    /**
     * 查看某个商品 或者某个内容的时候
     */
    fun onEventViewContent(params: JSONObject) {
    }

    /**
     * 上传自定义用户id 用于设置UserUniqueId
     */
    fun setUserUniqueId(params: JSONObject) {
    }

    /**
     * This overload is for checks written in this helper. It logs and forwards the caller's own
     * message text.
     */
    private fun sendJSONErrorCallback(message: String) {
        AdsLog.e(message)
        xdAdsCallback?.onError(XDADsCallback.ErrorCode.PARAMS_ERROR.code, message)
    }

    /**
     * 发送 JSONObject 格式错误或者 Key 不匹配错误
     */
    private fun sendJSONErrorCallback(method: String?, error: Exception?) {
        // This overload is for caught exceptions. Only the exception's message is forwarded, which
        // may be null, and the method name goes to the log alone.
        AdsLog.e("TT method: $method parse params error: ${error?.message}")
        xdAdsCallback?.onError(XDADsCallback.ErrorCode.PARAMS_ERROR.code, error?.message)
    }

    /**
     * 发送其他错误
     */
    private fun sendOtherErrorCallback(method: String, error: Throwable?) {
        // Catch-all path for SDK or runtime failures. It uses OTHER_ERROR so callers can tell
        // these apart from bad params.
        AdsLog.e("TT $method error: ${error?.message}")
        xdAdsCallback?.onError(XDADsCallback.ErrorCode.OTHER_ERROR.code, error?.message)
    }

    /**
     * Single entry point for typed events. Each listed type goes to its own handler, and some of
     * those handlers are empty. Any other type is sent through `onCustomEvent`, with the type's
     * `type` string as the event name, so it still goes through the empty-name check there.
     */
    @JvmStatic
    fun trackEvent(actionType: XDADsActionType, params: JSONObject) {
        when (actionType) {
            XDADsActionType.INITIATE_CHECKOUT -> onEventCheckout(params)
            XDADsActionType.REGISTER -> onEventRegister(params)
            XDADsActionType.VIEW_CONTENT -> onEventViewContent(params)
            XDADsActionType.PURCHASE -> onEventPurchase(params)
            XDADsActionType.LOGIN -> onEventLogin(params)
            XDADsActionType.QUEST -> onEventQuest(params)
            XDADsActionType.ADD_TO_CART -> onEventAddCart(params)
            XDADsActionType.ACCESS_ACCOUNT -> onEventAccessAccount(params)
            XDADsActionType.ACCESS_PAYMENT_CHANNEL -> onEventAccessPaymentChannel(params)
            XDADsActionType.USER_UNIQUE_ID -> setUserUniqueId(params)
            XDADsActionType.UPDATE_LEVEL -> onEventUpdateLevel(params)
            else -> onCustomEvent(actionType.type, params)
        }
    }
}
