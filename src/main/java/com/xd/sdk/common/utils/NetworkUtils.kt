/*
 * Turns failed network calls into the SDK's error objects and reports the device's current network
 * type. Throwables and Retrofit error bodies are read as JSON into NetworkError or XDGError, with
 * nested "data" copied into plain maps and lists. When the business code is 40040 and that data
 * decodes into NetBlockTips, a dialog is shown on the top activity and the caller's continuation
 * is handed to its buttons. The network-type lookup tries connectivity capabilities first, then
 * falls back to telephony radio types.
 */
package com.xd.sdk.common.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.entities.NetBlockTips
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.widget.XDCommonDialog
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.core.utils.LifeUtil
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException
import kotlin.jvm.JvmStatic

object NetworkUtils {
    /**
     * The continuation runs at once unless bizCode is 40040 and the error data decodes into
     * NetBlockTips; in that case it is handed to the dialog's buttons.
     */
    fun checkNetworkBlock(networkError: NetworkError, continueFunc: () -> Unit) {
        if (networkError.bizCode == 40040) {
            var netBlockTips: NetBlockTips? = null
            var errorData = networkError.errorDataMap ?: return run { continueFunc() }
            // The map is serialized back to JSON and decoded, so only keys that match NetBlockTips
            // fields carry over.
            netBlockTips = GsonUtils.json2Obj(GsonUtils.obj2Json(errorData), NetBlockTips::class.java)
            if (netBlockTips != null) {
                showCommonBlockTipsDialog(netBlockTips, continueFunc)
                return
            }
        }
        continueFunc()
    }

    /**
     * Works like checkNetworkBlock, but builds the XDGError from the response body first and
     * passes that same error to the continuation on every path.
     */
    fun parseResponseErrorBody(response: Response<*>?, continueFunc: (XDGError) -> Unit) {
        val error = convertErrorBody2XDGError(response)
            if (error.code == 40040) {
                var netBlockTips: NetBlockTips? = null
                var errorData = error.errorDataMap ?: return run {
                    continueFunc(error)
                }
                netBlockTips = GsonUtils.json2Obj(GsonUtils.obj2Json(errorData), NetBlockTips::class.java)
                if (netBlockTips != null) {
                    showCommonBlockTipsDialog(netBlockTips){ continueFunc(error) }
                    return
                }
            }
        continueFunc(error)
    }

    /**
     * With no top activity, the continuation runs immediately so the caller still proceeds;
     * otherwise both the close button and the right button invoke it.
     */
    private fun showCommonBlockTipsDialog(netBlockTips: NetBlockTips, continueFunc: () -> Unit) {
        val topActivity = LifeUtil.getTopActivity()
        if (topActivity == null) {
            continueFunc()
            return
        }
        topActivity.let {
            val dialog = XDCommonDialog.newInstance(title = netBlockTips.title ?: "",
                content = netBlockTips.content ?: "",
                rightButtonText = netBlockTips.positiveButton ?: "",
                closeButtonClickFunc = continueFunc,
                rightButtonClickFunc = { continueFunc.invoke(); false })
            dialog.show(it.fragmentManager, "XDCommonDialog")
        }
    }

    /**
     * HttpException bodies are parsed for server codes; IOException maps to 1029 and every other
     * throwable to 1028, with the throwable's message kept.
     */
    fun throwableMap2NetworkError(throwable: Throwable): NetworkError {
        return when (throwable) {
            is HttpException -> {
                convertErrorBody2NetworkError(throwable.response())
            }

            is IOException -> {
                NetworkError(1029, 1029, throwable.message)
            }

            else -> {
                NetworkError(1028, 1028, throwable.message)
            }
        }
    }

    /**
     * Defaults are the HTTP status (or 1028 with no response), business code 1028, and the
     * resource string for both message and detail; each body field that is present overrides one
     * default. Example: HTTP 403 with body {"code":40040,"msg":"x"} gives NetworkError(403, 40040,
     * "x", default detail, null).
     */
    fun convertErrorBody2NetworkError(response: Response<*>?): NetworkError {
        var code = response?.code() ?: 1028
        var bizCode = 1028
        var errorData: Map<String, Any?>? = null
        var extraMsg = Res.getStringValue(LifeUtil.getApp(), "tds_network_error_safe_retry")
        var extraDetail: String = extraMsg
        response?.errorBody()?.let {
            val reader = GsonUtils.getGson().newJsonReader(it.charStream())
            // A parse failure is only logged; fields assigned before the failure keep their new
            // values, so a valid "code" followed by a non-string "msg" still updates bizCode.
            try {
                // An empty body makes fromJson return null, so the let block exits and all
                // defaults stay.
                val json = GsonUtils.getGson().fromJson<JsonObject>(reader, JsonObject::class.java) ?: return@let
                bizCode = json.get("code")?.asInt ?: bizCode
                extraMsg = json.get("msg")?.asString ?: extraMsg
                extraDetail = json.get("detail")?.asString ?: extraDetail
                // Only an object-valued "data" is parsed; an array or primitive "data" leaves
                // errorData null.
                val errorDataElement = json.get("data")?.let { if (it.isJsonObject) it.asJsonObject else null }
                errorDataElement?.let { data ->
                    errorData = parseErrorData(data)
                }
            } catch (t: Exception) {
                XDLogger.w("parseResponseBody error: $t")
            }
        }
        return NetworkError(code, bizCode, extraMsg, extraDetail, errorData as Map<String, Any>?)
    }

    /**
     * Same parsing as convertErrorBody2NetworkError but without the HTTP status, since XDGError
     * carries only the business code.
     */
    private fun convertErrorBody2XDGError(response: Response<*>?): XDGError {
        var bizCode = 1028
        var errorData: Map<String, Any?>? = null
        var extraMsg = Res.getStringValue(LifeUtil.getApp(), "tds_network_error_safe_retry")
        var extraDetail: String = extraMsg
        response?.errorBody()?.let {
            val reader = GsonUtils.getGson().newJsonReader(it.charStream())
            try {
                val json = GsonUtils.getGson().fromJson<JsonObject>(reader, JsonObject::class.java) ?: return@let
                bizCode = json.get("code")?.asInt ?: bizCode
                extraMsg = json.get("msg")?.asString ?: extraMsg
                extraDetail = json.get("detail")?.asString ?: extraDetail
                val errorDataElement = json.get("data")?.let { if (it.isJsonObject) it.asJsonObject else null }
                errorDataElement?.let { data ->
                    errorData = parseErrorData(data)
                }
            } catch (t: Exception) {
                XDLogger.w("parseResponseBody error: $t")
            }
        }
        return XDGError(bizCode, extraMsg, extraDetail).apply { this.errorDataMap = errorData as Map<String, Any>? }
    }

    /**
     * Recursively copies a JSON object into maps, arrays and primitives; an empty object yields
     * null, and any exception anywhere discards the whole result.
     */
    private fun parseErrorData(dataObj: JsonObject): Map<String, Any?>? {
        return try {
            val entrySet = dataObj.entrySet()
            if (entrySet.isNullOrEmpty()) return null
            val map: MutableMap<String, Any?> = HashMap(entrySet.size)
            for (entry in entrySet) {
                val key = entry.key
                val value = entry.value
                if (value.isJsonObject) {
                    val obj = value.asJsonObject
                    map[key] = parseErrorData(obj)
                } else if (value.isJsonArray) {
                    // Empty arrays are skipped, so their key is missing from the map instead of
                    // being mapped to an empty list.
                    val arr = value.asJsonArray ?: continue
                    if (arr.size() > 0) {
                        val list = arrayOfNulls<Any>(arr.size())
                        for (i in 0 until arr.size()) {
                            // Every element must be a JSON object; a primitive element throws,
                            // which makes the whole parseErrorData call return null.
                            list[i] = parseErrorData(arr[i].asJsonObject)
                        }
                        map[key] = list
                    }
                } else if (value.isJsonPrimitive) {
                    val primitive = value.asJsonPrimitive
                    map[key] = parseJsonPrimitive(primitive)
                } else {
                    // Explicit JSON nulls are stored as the JsonNull instance, not as a Kotlin
                    // null.
                    map[key] = value.asJsonNull
                }
            }
            map
        } catch (t: Exception) {
            XDLogger.w("parse error data failed: $t")
            null
        }
    }

    private fun parseJsonPrimitive(primitive: JsonPrimitive): Any? {
        return when {
            primitive.isString -> primitive.asString
            // Numbers are kept as Gson's Number rather than converted to Int or Double.
            primitive.isNumber -> primitive.asNumber
            primitive.isBoolean -> primitive.asBoolean
            else -> null
        }
    }

    @SuppressLint("WrongConstant")
    fun getNetworkType(context: Context): String {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED
        ) {
            return "unknown"
        }
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return "unknown"
        // With no active network, capabilities are skipped and the telephony lookup decides.
        connectivityManager.activeNetwork?.let { network ->
            val capabilities = connectivityManager.getNetworkCapabilities(network)
            // Gives up only when capabilities exist, none of the listed transports is present and
            // the network is not validated.
            if (capabilities != null && !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                && !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                && !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                && !capabilities.hasTransport(7 /*TRANSPORT_TEST*/)
                && !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                && !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            ) {
                return "unknown"
            }
            // Wi-Fi and Ethernet are named as such; only other networks read the radio's type.
            if (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true) return "WIFI"
            if (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true) return "ETHERNET"
        }
        // Cellular, VPN and other networks that pass the check above reach the radio lookup.
        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return "unknown"
        return matchMobileNetworkType(context, manager, connectivityManager)
    }

    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean {
        if (context == null) {
            return true
        }
        val connectivityMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val networkInfo = connectivityMgr.activeNetworkInfo
        return networkInfo != null && networkInfo.isAvailable
    }

    @SuppressLint("MissingPermission")
    private fun matchMobileNetworkType(
        context: Context,
        telephonyManager: TelephonyManager,
        connectivityManager: ConnectivityManager
    ): String {
        // Zero means no radio type was found yet and triggers the fallback below.
        var networkType = 0
        //Android R及以上且有读取手机状态权限或运营商权限时，使用dataNetworkType
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
            (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED ||
                telephonyManager.hasCarrierPrivileges())
        ) {
            networkType = telephonyManager.dataNetworkType
        } else {
            // Any exception from networkType becomes 0 instead of escaping.
            networkType = runCatching { telephonyManager.networkType }.getOrElse { 0 }
        }
        // Example: below Android R, networkType 0 with an active LTE network takes its subtype and
        // returns "4G"; on R and above, 0 returns "unknown" straight away.
        if (networkType == 0) {
            //小于Android R，获取active network info
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return "unknown"
            }
            connectivityManager.activeNetworkInfo?.let {
                networkType = it.subtype
            }
        }
        return when (networkType) {
            TelephonyManager.NETWORK_TYPE_GPRS,
            TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_IDEN
            -> "2G"

            TelephonyManager.NETWORK_TYPE_UMTS,
            TelephonyManager.NETWORK_TYPE_EHRPD,
            TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_EVDO_B,
            TelephonyManager.NETWORK_TYPE_HSPAP -> "3G"

            TelephonyManager.NETWORK_TYPE_LTE,
            18 /*NETWORK_TYPE_IWLAN*/,
            19 -> "4G"

            TelephonyManager.NETWORK_TYPE_NR -> "5G"
            else -> "unknown"
        }
    }
}
