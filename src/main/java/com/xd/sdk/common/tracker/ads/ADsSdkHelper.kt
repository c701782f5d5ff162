package com.xd.sdk.common.tracker.ads

import android.app.Activity
import android.content.Context
import com.xd.ads.subpkg.XDADs
import com.xd.ads.subpkg.constant.XDADsActionType
import com.xd.sdk.common.bean.ADReportCompleteParams
import com.xd.sdk.common.entities.ADsPurchaseBean
import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.common.net.Api
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.GsonUtils
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 * The SDK's way into the CN ads-attribution SDK (XDADs). A missing or failing ads SDK never
 * breaks the caller: each call logs and gives an empty answer.
 */
object ADsSdkHelper {

    /**
     * The distribution channel written into the package; empty when unknown.
     */
    @JvmStatic
    fun getChannelName(context: Context): String =
        runCatching { XDADs.getChannelName(context) }.onFailure { XDLogger.w("ads getChannelName failed: ${it.message}") }.getOrNull() ?: ""

    /**
     * The ad click id of this install; empty when unknown.
     */
    @JvmStatic
    fun getClickId(activity: Activity): String? =
        runCatching { XDADs.getClickId(activity) }.onFailure { XDLogger.w("ads getClickId failed: ${it.message}") }.getOrNull()

    /**
     * Starts the ads SDK with the TapDB device id (tdid), which may be missing.
     */
    @JvmStatic
    fun initADsSDK(activity: Activity, tdid: String?) {
        runCatching { XDADs.init(activity, JSONObject().put("tdid", tdid ?: "")) }
            .onFailure { XDLogger.w("ads init failed: ${it.message}") }
    }

    @JvmStatic
    fun setLoggable(loggable: Boolean) {
        runCatching { XDADs.setDebuggable(loggable) }
    }

    /**
     * A signed-in user: their id becomes the ads user id, and the login is reported with its way.
     */
    @JvmStatic
    fun logRegisterLoginEventWithUniqueID(userId: String?, loginTypeName: String?) {
        if (userId.isNullOrEmpty()) {
            return
        }
        logPredefined(XDADsActionType.USER_UNIQUE_ID, JSONObject().put("userUniqueID", userId))
        logPredefined(XDADsActionType.LOGIN, JSONObject().put("method", loginTypeName ?: "").put("isSuccess", true))
    }

    @JvmStatic
    fun logPurchaseEvent(purchase: ADsPurchaseBean) {
        logPredefined(XDADsActionType.PURCHASE, JSONObject(GsonUtils.obj2Json(purchase)))
    }

    /**
     * After sign-in in CN: asks the TapDB callback service which ad events this user still has to
     * report, reports each one it confirms through the ads SDK, then marks them done.
     */
    @JvmStatic
    fun checkNeedReportEvents() {
        val userId = GlobalUserStore.getCurrentXDUser()?.id
        if (!XDConfigManager.getInstance().isRegionTypeCN || userId.isNullOrEmpty()) {
            return
        }
        val tClientId = XDConfigManager.getInstance().xdConfig?.tapSdkConfig?.clientId
        val api = Api.getInstance().dbApiService
        api.getNeedReportEvents(userId, tClientId)
            .flatMap { data -> Observable.fromIterable(data.events.orEmpty()) }
            .filter { !it.eventName.isNullOrEmpty() }
            .concatMap { event ->
                api.checkClientReportEvent(userId, event.eventName!!, tClientId)
                    .filter { it.needReport }
                    .map { event }
            }
            .doOnNext { event ->
                runCatching { XDADs.logCustomAction(event.eventName, JSONObject(event.paramsMap.orEmpty()).toString()) }
                    .onFailure { XDLogger.w("ads log ${event.eventName} failed: ${it.message}") }.getOrElse { throw RuntimeException(it) }
            }
            .toList()
            .filter { it.isNotEmpty() }
            .flatMapObservable {
                api.reportEventComplete(ADReportCompleteParams(userId, XDConfigManager.getInstance().getXDClientId(), tClientId))
            }
            .subscribeOn(Schedulers.io())
            .subscribe({ XDLogger.i("ads report events complete: ${it.count}") }, { XDLogger.w("ads report events failed: ${it.message}") })
    }

    private fun logPredefined(actionType: XDADsActionType, params: JSONObject) {
        runCatching { XDADs.logPredefinedAction(actionType, params.toString()) }
            .onFailure { XDLogger.w("ads log $actionType failed: ${it.message}") }
    }
}
