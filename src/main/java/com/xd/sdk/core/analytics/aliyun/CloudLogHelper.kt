package com.xd.sdk.core.analytics.aliyun

import android.app.Activity
import android.os.Build
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.xd.sdk.common.net.HostManager
import com.xd.sdk.common.net.config.ApiEndpoint
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.DeviceUtils
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.core.utils.LifeUtil
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * Sends SDK events to the Aliyun log service (the ALI_CLOUD endpoint of the configured region,
 * after HostManager's replacements) through its web-tracking API. Each event carries the common
 * fields set by init, the device fields once the agreement is accepted, its time and its own
 * fields, which win over the others. Events before init are dropped.
 */
object CloudLogHelper {

    private const val SDK_VERSION = "7.7.3"
    private const val API_VERSION = "0.6.0"

    /**
     * The login type of the last event that named one ("login_type"), read when a login completes.
     */
    @JvmStatic
    var tempLoginType: String = ""

    private val commonProperties = ConcurrentHashMap<String, String>()

    @Volatile
    private var initialized = false

    private val client by lazy { OkHttpClient() }

    /**
     * Called once the config is loaded: the client id and the app's identity.
     */
    @JvmStatic
    fun init(activity: Activity) {
        commonProperties["client_id"] = XDConfigManager.getInstance().xdConfig?.clientId ?: ""
        commonProperties["sdk_version"] = SDK_VERSION
        commonProperties["platform"] = "Android"
        commonProperties["package_name"] = activity.packageName
        initialized = true
    }

    /**
     * Called after the agreement is accepted: the device fields, which do not change while the
     * app runs.
     */
    @JvmStatic
    fun initImmutableDeviceProperties() {
        val app = LifeUtil.getApp()
        commonProperties["app_version"] = DeviceUtils.getPackageVersion(app)
        commonProperties["app_version_code"] = DeviceUtils.getPackageVersionCode(app)
        commonProperties["os_version"] = DeviceUtils.getOSVersion()
        commonProperties["device_brand"] = DeviceUtils.getDeviceName()
        commonProperties["device_model"] = Build.MODEL ?: ""
        commonProperties["resolution"] = DeviceUtils.getScreenResolution(app)
    }

    @JvmStatic
    fun logEvent(properties: CloudLogProperties) {
        send(properties.toMap())
    }

    /**
     * The engine's form: sends the map's entries as one event and returns the event as JSON, or ""
     * when it was dropped.
     */
    @JvmStatic
    fun logEvent(map: Map<String, Any?>): String {
        val properties = CloudLogProperties()
        map.forEach { (key, value) -> properties[key] = value }
        return send(properties.toMap())
    }

    private fun send(properties: Map<String, String>): String {
        if (!initialized) {
            XDLogger.w("CloudLogHelper is not initialized, drop event: ${properties["name"]}")
            return ""
        }
        properties["login_type"]?.takeIf { it.isNotEmpty() }?.let { tempLoginType = it }
        val log = JsonObject()
        commonProperties.forEach { (key, value) -> log.addProperty(key, value) }
        log.addProperty("client_ts", System.currentTimeMillis().toString())
        properties.forEach { (key, value) -> log.addProperty(key, value) }
        val body = JsonObject().apply {
            addProperty("__topic__", "")
            addProperty("__source__", "Android")
            add("__logs__", JsonArray().apply { add(log) })
            add("__tags__", JsonObject())
        }
        val bytes = GsonUtils.getGson().toJson(body).toByteArray()
        val request = Request.Builder()
            .url(HostManager.getReplacedHost(ApiEndpoint.ALI_CLOUD.getByRegionType()))
            .header("x-log-apiversion", API_VERSION)
            .header("x-log-bodyrawsize", bytes.size.toString())
            .post(bytes.toRequestBody("application/json".toMediaType()))
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                XDLogger.w("cloud log upload failed: ${e.message}")
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    if (!it.isSuccessful) XDLogger.w("cloud log upload failed: ${it.code}")
                }
            }
        })
        return GsonUtils.getGson().toJson(log)
    }
}
