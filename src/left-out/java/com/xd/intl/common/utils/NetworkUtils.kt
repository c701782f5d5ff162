/*
 * Turns failed Retrofit calls and thrown errors into NetworkError or XDGError values, and checks
 * device connectivity. An error body is read as JSON with Gson. Its code, msg and detail fields
 * override defaults, and a "data" object is converted recursively by parseErrorData into plain
 * maps, arrays and primitives. When the business code is 40040 and that map binds to NetBlockTips,
 * a single-option dialog is shown on the top activity, and the caller's continuation runs only
 * after the user confirms. Otherwise the continuation runs at once.
 */
package com.xd.intl.common.utils

import android.content.Context
import android.net.ConnectivityManager
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.stream.JsonReader
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.entities.NetBlockTips
import com.xd.intl.common.net.NetworkError
import com.xd.intl.common.widget.XDCommonDialog
import java.io.IOException
import kotlin.jvm.JvmStatic
import retrofit2.HttpException
import retrofit2.Response

/**
 * network utils
 */
object NetworkUtils {
    
    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean {
        // A null context is treated as connected, so callers without a context go ahead.
        if (context == null) {
            return true
        }
        
        // If the service is missing or is not a ConnectivityManager, this counts as no network. A
        // null active network also yields false.
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return connectivityManager.activeNetworkInfo?.isAvailable ?: false
    }
    
    /**
     * parse errorBody json data, covert data json to map object
     */
    private fun parseErrorData(jsonObject: JsonObject): Map<String, Any?>? {
        // Returns null for an empty object or for any exception during conversion. For example, an
        // array element that is not a JSON object throws, and the whole map at that level is
        // discarded.
        try {
            val entriesSet = jsonObject.entrySet()
            if (entriesSet.isNotEmpty()) {
                val map = HashMap<String, Any?>(entriesSet.size)
                for (entry in entriesSet) {
                    val key = entry.key
                    val value = entry.value
                    if (value.isJsonObject) {
                        // Nested objects recurse, so an empty nested object becomes a null entry.
                        map[key] = parseErrorData(value.asJsonObject)
                    } else if (value.isJsonArray) {
                        val asJsonArray = value.asJsonArray
                        // An empty array leaves its key out of the map entirely.
                        if (asJsonArray != null && asJsonArray.size() > 0) {
                            // Example: [{"a":1},{"b":"x"}] becomes a two-slot array holding the
                            // maps {a=1} and {b=x}.
                            val dataArray = arrayOfNulls<Any?>(asJsonArray.size())
                            for (i in 0 until asJsonArray.size()) {
                                val childJsonObject = asJsonArray[i].asJsonObject
                                dataArray[i] = parseErrorData(childJsonObject)
                            }
                            map[key] = dataArray
                        }
                    } else if (value.isJsonPrimitive) {
                        val jsonPrimitive = value.asJsonPrimitive
                        // Strings, numbers and booleans keep their kind. Any other primitive
                        // becomes null.
                        map[key] = parseJsonPrimitive(jsonPrimitive)
                    } else {
                        // Only JsonNull reaches this branch, so the key is kept with a JsonNull
                        // value.
                        map[key] = value.asJsonNull
                    }
                }
                return map
            }
        } catch (e: Exception) {
            XDLogger.w("parse error data failed: $e")
        }
        return null
    }
    
    private fun parseJsonPrimitive(jsonPrimitive: JsonPrimitive): Any? {
        if (jsonPrimitive.isString) {
            return jsonPrimitive.asString
        } else if (jsonPrimitive.isNumber) {
            return jsonPrimitive.asNumber
        } else if (jsonPrimitive.isBoolean) {
            return jsonPrimitive.asBoolean
        }
        return null
    }
    
    /**
     * show xd common dialog
     */
    private fun showCommonBlockTipsDialog(tips: NetBlockTips, continueFunc: () -> Unit) {
        // With no top activity, no dialog is shown and continueFunc is called at once.
        if (LifeUtil.getTopActivity() == null) {
            continueFunc()
            return
        }
        LifeUtil.getTopActivity()?.run {
            val dialog = XDCommonDialog.newInstance(
                    title = tips.title ?: "",
                    content = tips.content ?: "",
                    isSingleOption = true,
                    checkBoxText = "",
                    confirmText = tips.confirmText ?: ""
            ) {
                // execute process after confirming dialog
                continueFunc()
                false
            }
            dialog.show(fragmentManager, "XDCommonDialog")
        }
    }
    
    /**
     * check the block network throwable error
     */
    fun checkNetworkBlock(networkError: NetworkError, continueFunc: () -> Unit) {
        // network block error
        if (networkError.bizCode == 40040 && networkError.errorDataMap != null) {
            // The map round-trips through JSON so that Gson can bind it to NetBlockTips. If
            // binding yields null, the caller continues without a dialog.
            val tips = GsonUtils.json2Obj(GsonUtils.obj2Json(networkError.errorDataMap), NetBlockTips::class.java)
            if (tips != null) {
                showCommonBlockTipsDialog(tips) {
                    continueFunc()
                }
                // Returning here means continueFunc runs only from the dialog's confirm action.
                return
            }
        }
        continueFunc()
    }
    
    /**
     * parse errorBody data to NetworkError object
     */
    fun convertErrorBody2NetworkError(response: Response<*>?): NetworkError {
        // The defaults are 1028 for the codes and the localized retry text for msg and detail.
        // They stand when the body is missing or cannot be parsed.
        var code = 1028
        // httpCode comes from the response status, not from the body.
        var httpCode = response?.code() ?: 1028
        var msg = Res.getStringValue(LifeUtil.getApp(), "tds_network_error_safe_retry")
        var detail = msg
        var errorDataMap: Map<String, Any?>? = null
        
        response?.errorBody()?.let { errorBody ->
            val reader: JsonReader = GsonUtils.getGson().newJsonReader(errorBody.charStream())
            try {
                // fromJson can return null for an empty body, which leaves all defaults in place.
                val jsonResultObj: JsonObject? = GsonUtils.getGson().fromJson(reader, JsonObject::class.java)
                jsonResultObj?.run {
                    // A non-numeric "code" throws into the outer catch, which skips msg, detail
                    // and data.
                    code = this.get("code")?.asInt ?: 1028
                    msg = this.get("msg")?.asString ?: msg
                    try {
                        // The inner try keeps code and msg when detail or data fail to parse.
                        // Example: {"code":40040,"msg":"m","detail":[]} gives code 40040, msg m,
                        // and the default text as detail.
                        detail = this.get("detail")?.asString ?: detail
                        this.get("data")?.run {
                            // Data that is not an object, such as an array or a string, leaves
                            // errorDataMap null.
                            if (this.isJsonObject) {
                                this.asJsonObject
                            } else {
                                null
                            }
                        }?.let { jsonObj ->
                            errorDataMap = parseErrorData(jsonObj)
                        }
                    } catch (e: Exception) {
                        XDLogger.w("parseResponseBody error: $e")
                    }
                }
            } catch (e: Exception) {
                XDLogger.w("parseResponseBody error: $e")
            }
        }
        
        return NetworkError(httpCode = httpCode, bizCode = code, msg = msg, detail = detail, errorDataMap = errorDataMap)
    }
    
    /**
     * parse errorBody data to XDGError object and pass it to continueFunc, showing block tips first when blocked
     */
    fun parseResponseErrorBody(response: Response<*>?, continueFunc: (XDGError) -> Unit) {
        // Uses the same parsing as convertErrorBody2NetworkError, but the result is an XDGError,
        // which carries no HTTP status.
        val xdgError = convertErrorBody2XDGError(response)
        
        // network block error
        if (xdgError.code == 40040 && xdgError.errorDataMap != null) {
            val tips = GsonUtils.json2Obj(GsonUtils.obj2Json(xdgError.errorDataMap), NetBlockTips::class.java)
            if (tips != null) {
                showCommonBlockTipsDialog(tips) {
                    continueFunc(xdgError)
                }
                return
            }
        }
        continueFunc(xdgError)
    }
    
    /**
     * parse errorBody data to XDGError object
     */
    private fun convertErrorBody2XDGError(response: Response<*>?): XDGError {
        var code = 1028
        var msg = Res.getStringValue(LifeUtil.getApp(), "tds_network_error_safe_retry")
        var detail = msg
        var errorDataMap: Map<String, Any?>? = null
        
        response?.errorBody()?.let { errorBody ->
            val reader: JsonReader = GsonUtils.getGson().newJsonReader(errorBody.charStream())
            try {
                val jsonResultObj: JsonObject? = GsonUtils.getGson().fromJson(reader, JsonObject::class.java)
                jsonResultObj?.run {
                    // Works like the NetworkError path. A bad code keeps 1028 and the default msg,
                    // while a bad detail or data keeps the code and msg already read.
                    code = this.get("code")?.asInt ?: 1028
                    msg = this.get("msg")?.asString ?: msg
                    try {
                        detail = this.get("detail")?.asString ?: detail
                        this.get("data")?.run {
                            if (this.isJsonObject) {
                                this.asJsonObject
                            } else {
                                null
                            }
                        }?.let { jsonObj ->
                            errorDataMap = parseErrorData(jsonObj)
                        }
                    } catch (e: Exception) {
                        XDLogger.w("parseResponseBody error: $e")
                    }
                }
            } catch (e: Exception) {
                XDLogger.w("parseResponseBody error: $e")
            }
        }
        // errorDataMap is assigned after construction because it is not a constructor argument
        // here.
        val xdgError = XDGError(code, msg, detail)
        xdgError.errorDataMap = errorDataMap
        return xdgError
    }
    
    /**
     * convert Throwable to Network Error object
     */
    fun throwableMap2NetworkError(throwable: Throwable): NetworkError {
        return when (throwable) {
            is HttpException -> {
                // For HTTP failures, the codes and text come from the response's error body.
                convertErrorBody2NetworkError(throwable.response())
            }
            else -> {
                when (throwable) {
                    is IOException -> {
                        // I/O failures map to 1029 and every other throwable to 1028. In both
                        // cases the throwable's message becomes msg, and no error data is
                        // attached.
                        NetworkError(1029, 1029, throwable.message)
                    }
                    else -> {
                        NetworkError(1028, 1028, throwable.message)
                    }
                }
            }
        }
    }
}
