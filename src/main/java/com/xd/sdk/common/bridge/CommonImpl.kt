/*
 * Connects a caller that passes plain values, JSON objects and string callbacks to XDGCommon and
 * to the config, logging and environment helpers. Companion functions are static entry points for
 * config queries, URL building and environment switches. Instance methods check their Activity or
 * required string, copy JSON fields onto builders, and then delegate. Results go back through
 * callbacks as JSON strings built by GsonUtils, either success/message or actionType/actionData
 * pairs. Rejected input reaches the callback in initSDK and openWebPage; the other checked methods
 * only log it.
 */
package com.xd.sdk.common.bridge

import android.app.Activity
import androidx.annotation.Keep
import com.google.gson.reflect.TypeToken
import com.xd.sdk.common.XDGCommon
import com.xd.sdk.common.data.model.InitParams
import com.xd.sdk.common.data.model.PackageType
import com.xd.sdk.common.entities.RoleInfo
import com.xd.sdk.common.net.CommonParameterManager
import com.xd.sdk.common.tracker.aliyun.CommonLogger
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.common.utils.XDGBHelper
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.GsonUtils
import org.json.JSONObject

@Keep
class CommonImpl : Common {

    companion object {
        private const val TAG = "BridgeCommon"

        /**
         * 构造带公参的请求URL串
         * @param url String 业务接口URL
         * @param timestamp Long 单位秒
         * @return String 拼接好公参后的URL串
         */
        @JvmStatic
        fun buildRequestUrlString(url: String, timestamp: Long): String =
            CommonParameterManager.getInstance().buildNewRequestUrlString(url, timestamp * 1000L) ?: ""

        /**
         * 获取发包类型
         * @return String 发包类型的值
         */
        @JvmStatic
        fun getPackageType(): String = XDConfigManager.getInstance().initPackageType.value

        @JvmStatic
        fun isCN(): Boolean = XDConfigManager.getInstance().isRegionTypeCN()

        @JvmStatic
        fun isInitialized(): Boolean = XDGCommon.isInitialized()

        @JvmStatic
        fun setGameActivity(activity: Activity?) {
            XDLogger.i(TAG, "BridgeCommon call setGameActivity")
            // runCatching swallows any exception, so this never throws to the caller, and a
            // failure in the first step skips the URL logging.
            runCatching {
                activity?.let {
                    XDGBHelper.getInstance().setGameActivity(it)
                }
                // Only an activity started with a data URI reports its scheme and host.
                activity?.intent?.data?.let {
                    CommonLogger.getInstance().onHandleUrl(it.scheme, it.host)
                }
            }
        }

        /**
         *  获取tapsdk配置
         *  @return String 配置json字符串
         */
        @JvmStatic
        fun getTapSDKConfig(): String? {
            val tapSdkConfig = XDConfigManager.getInstance().xdConfig?.tapSdkConfig
            // The map always has the single key tapsdk, and a missing config is sent as an empty
            // string rather than null.
            return GsonUtils.obj2Json(mapOf("tapsdk" to (tapSdkConfig ?: "")))
        }

        @JvmStatic
        fun setTargetCountryOrRegion(countryOrRegion: String) {
            XDLogger.i(TAG, "BridgeCommon call setTargetCountryOrRegion: $countryOrRegion")
            EnvHelper.setTargetCountryOrRegion(countryOrRegion)
        }

        @JvmStatic
        fun disableAgreementUI() {
            XDLogger.i(TAG, "BridgeCommon call disableAgreementUI")
            // Only turns the agreement UI flag off; nothing in this class turns it back on.
            EnvHelper.setAgreementUIEnable(false)
        }
    }

    /**
     * 设置中台数据（如UserId），供AF平台使用
     * @param customerId
     */
    override fun customerId(customerId: String?) {
        // Null and empty values are both rejected, and with no callback the failure is only
        // logged.
        if (customerId.isNullOrEmpty()) {
            XDLogger.e("setAFCustomerId failed: customerId is null or empty")
            return
        }
        XDGCommon.setAFCustomerId(customerId)
    }

    /**
     * 通用初始化
     * @param activity Activity
     * @param paramsJson JSONObject
     * @param callback Function1<String, Unit> String为成功或者失败
     */
    override fun initSDK(activity: Activity?, paramsJson: JSONObject?, callback: ((String) -> Unit)?) {
        XDLogger.i(TAG, "initSDK")
        // Without an activity, initialization never starts and the callback gets success false.
        if (activity == null) {
            callback?.invoke(GsonUtils.obj2Json(mapOf("success" to false, "message" to "activity is null")))
            return
        }
        val builder = InitParams.Builder()
        // Without paramsJson the builder keeps its defaults. lang uses optInt, so it becomes 0
        // when missing, and the as? casts turn absent or non-string fields into null.
        paramsJson?.let { json ->
            builder.apply {
                //设置语言
                setLanguage(json.optInt("lang"))
                //设置渠道
                setChannelName(json.opt("channel") as? String)
                //设置游戏阶段
                setGamePhase(json.opt("gamePhase") as? String)
                // Matched against each PackageType value string. An unknown non-null value such as
                // "x" only logs a warning, and the builder keeps its default.
                val packageType = json.opt("packageType") as? String
                PackageType.values().firstOrNull { it.value == packageType }?.let {
                    setPackageType(it)
                } ?: if (packageType != null) {
                    XDLogger.w("$TAG, unsupported packageType: $packageType")
                } else {
                    // This branch exists only to give the if-else a value; an absent packageType
                    // does nothing.
                    null
                }
                (json.opt("dbProperties") as? JSONObject)?.let {
                    // Only a nested JSON object is passed on; a string under dbProperties is
                    // ignored.
                    setDBProperties(it)
                }
            }
        }
        // Both outcomes reach the caller as one success/message JSON string.
        XDGCommon.initSDK(activity, builder.build()) { success, message ->
            callback?.invoke(GsonUtils.obj2Json(mapOf("success" to success, "message" to message)))
        }
    }

    override fun openWebPage(activity: Activity?, url: String?, callback: ((String) -> Unit)?) {
        if (activity == null) {
            // Evaluates to Unit whether or not a callback exists, so with a null callback the
            // rejection is silent.
            return callback?.invoke(
                GsonUtils.obj2Json(mapOf("success" to false, "message" to "activity is null"))
            ) ?: Unit
        }
        if (url.isNullOrEmpty()) {
            return callback?.invoke(
                GsonUtils.obj2Json(mapOf("success" to false, "message" to "url is null or empty"))
            ) ?: Unit
        }
        // Each action is forwarded as an actionType/actionData JSON string.
        XDGCommon.openWebPage(activity, url) { actionType, actionData ->
            callback?.invoke(
                GsonUtils.obj2Json(mapOf("actionType" to actionType, "actionData" to actionData))
            )
        }
    }

    override fun preloadWebPage(activity: Activity?, url: String?) {
        if (activity == null) {
            XDLogger.e("preloadWebPage failed: activity is null")
            return
        }
        // url is passed unchecked, even when null or empty, unlike in openWebPage.
        XDGCommon.preloadWebPage(activity, url)
    }

    /**
     * 设置语言
     * @param langType 语言类型
     */
    override fun setLanguage(langType: Int) = XDGCommon.setLanguage(langType)

    /**
     * 打开商店评分页面
     * @param activity Activity
     */
    override fun storeReview(activity: Activity?) {
        if (activity == null) {
            XDLogger.e("storeReview failed: activity is null")
            return
        }
        XDGCommon.storeReview(activity)
    }

    override fun trackEvent(eventName: String?, propertiesJsonStr: String?) {
        if (eventName.isNullOrEmpty()) {
            XDLogger.e("trackEvent failed: eventName is null or empty")
            return
        }
        // Stays null when the string is empty or fails to parse, so the event is still tracked,
        // only without properties.
        var properties: Map<String, Any>? = null
        if (!propertiesJsonStr.isNullOrEmpty()) {
            properties = kotlin.runCatching {
                // The anonymous TypeToken keeps the generic type for Gson. Untyped numbers come
                // back as Double, so {"n":1} yields 1.0.
                GsonUtils.getGson()
                    .fromJson<Map<String, Any>>(propertiesJsonStr, object : TypeToken<Map<String, Any>>() {}.type)
            }.onFailure {
                XDLogger.w("trackEventWithProperties no properties send due to error: ${it.message}")
            }.getOrNull()
        }
        XDGCommon.trackEvent(eventName, properties)
    }

    override fun trackRole(paramsJson: JSONObject?) {
        // With a null paramsJson no setter runs; roleLevel falls back to 0 through optInt, and
        // absent or non-string fields become null.
        val roleInfo = RoleInfo.newBuilder().apply {
            paramsJson?.apply {
                setServerId(opt("serverId") as? String)
                setRoleId(opt("roleId") as? String)
                setRoleName(opt("roleName") as? String)
                setRoleLevel(optInt("roleLevel"))
                setExtra(opt("extra") as? String)
            }
        }.build()
        // Tracking happens even when paramsJson was null.
        XDGCommon.trackRole(roleInfo)
    }

}
