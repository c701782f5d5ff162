/*
 * Sends monitoring events and logs to an SDK monitor under one app id, and holds them back until
 * that monitor is initialized. Each public event or log call is wrapped in a task and passed to
 * runOrQueue: before initMonitor it is queued, and afterward it runs on the calling thread.
 * initMonitor builds the config, initializes the provider, then sets the flag and drains the
 * queue. The API error and SLA helpers split the request URL into path and host categories, add
 * request details to the extra JSON, and send one event under a fixed service name.
 */
package jaldalix.common.host

import android.content.Context
import android.net.Uri
import com.apmplus.sdk.event.SDKEventInitConfig
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.common.host.framework.util.AppInfoUtil
import com.apm.applog.AppLog
import com.apmplus.sdk.event.SDKEventIDynamicParams
import com.bytedance.ttgame.tob.common.host.framework.util.StringUtil
import org.json.JSONObject
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

object SdkMonitorManager {

    private val TAG = "SdkMonitorManager"

    private val initialized = AtomicBoolean(false)
    /**
     * Read and replaced only under synchronized(this) together with initialized, so no task can be
     * added after the drain and then be missed.
     */
    private var pendingTasks = ConcurrentLinkedQueue<Runnable>()

    private const val SLA_SERVICE_NAME = "network_api_sla"
    private const val ERROR_SERVICE_NAME = "network_api_error"
    private const val APP_ID = "YOUR_APM_AID"
    private const val APP_TOKEN = "YOUR_APM_TOKEN"

    // Runs the task right away once the monitor is initialized, otherwise keeps it until initMonitor.
    private fun runOrQueue(runnable: Runnable) {
        synchronized(this) {
            if (!initialized.get()) {
                pendingTasks.add(runnable)
                return
            }
        }
        // Runs outside the lock, so a slow monitor call does not block other threads from queueing
        // or initializing.
        runnable.run()
    }

    fun getLogTypeSwitch(logType: String): Boolean {
        // Not queued, so this reaches the provider even when initMonitor has not been called.
        return SdkMonitorProvider.getMonitor(APP_ID).getLogTypeSwitch(logType)
    }

    fun initMonitor(context: Context) {
        // When applicationContext is null, the core data's app context is used; otherwise the
        // given context itself is passed, not its applicationContext.
        val config = SDKEventInitConfig.builder()
            .context(if (context.applicationContext == null) CommonCoreData.getInstance().appContext else context)
            .aid(APP_ID)
            .token(APP_TOKEN)
            .channel(AppEnvUtil.channel(context))
            .debugMode(AppEnvUtil.isDebug(context))
            .hostAid(CommonCoreData.getInstance().config.appId)
            .appVersion(CommonCoreData.getInstance().hostVersion.first)
            .updateVersionCode(AppInfoUtil.getAppVersionName(context))
            .setDynamicParams(MonitorDynamicParams())
            .build()
        // Initialized before the flag is set, so no task runs against an uninitialized provider.
        SdkMonitorProvider.initialize(config)
        synchronized(this) {
            initialized.set(true)
            // The pending tasks are copied and the queue replaced inside the lock, then run
            // outside it in the order they were queued, on this thread.
            ArrayList<Runnable>().apply {
                addAll(pendingTasks)
                pendingTasks = ConcurrentLinkedQueue()
            }
        }.forEach {
            it.run()
        }
    }

    fun monitorApiError(duration: Long, sendTime: Long, sendUrl: String?, sendIp: String?, traceCode: String?, status: Int, extJson: JSONObject?) {
        // Stays the raw URL only if Uri.parse throws; then host stays empty and the put calls
        // after the throw are skipped.
        var serviceName = sendUrl ?: ""
        var hostName = ""
        val jsonExtra = extJson ?: JSONObject()
        try {
            val uri = Uri.parse(sendUrl)
            serviceName = uri.path ?: ""
            hostName = uri.host ?: ""
            // Writes into the caller's extJson when one is given; putting a null traceCode or
            // sendIp removes that key instead of storing it.
            jsonExtra.put("send_url", sendUrl)
            jsonExtra.put("trace_code", traceCode)
            jsonExtra.put("send_ip", sendIp)
            jsonExtra.put("send_time", sendTime)
        } catch (ignore: Throwable) {}
        val finalServiceName = serviceName
        // A URL with host h and path /a/b, status 500 and duration 120 gives categories status
        // "500", url_path "/a/b", url_host "h" and metric duration 120.0.
        monitorEvent(ERROR_SERVICE_NAME,
            mapOf(
                Pair("status", status.toString()),
                Pair("url_path", finalServiceName),
                Pair("url_host", hostName),
            ),
            mapOf(
                Pair("duration", duration.toDouble())
            )
            , jsonExtra
        )
    }

    fun monitorSLA(sendDuration: Long, sendTime: Long, sendUrl: String?, sendIp: String?, traceCode: String?, status: Int, extJson: JSONObject?) {
        var serviceName = sendUrl ?: ""
        var hostName = ""
        val jsonExtra = extJson ?: JSONObject()
        try {
            val uri = Uri.parse(sendUrl)
            serviceName = uri.path ?: ""
            hostName = uri.host ?: ""

            jsonExtra.put("send_url", sendUrl)
            jsonExtra.put("trace_code", traceCode)
            jsonExtra.put("send_ip", sendIp)
            jsonExtra.put("send_time", sendTime)
        } catch (ignore: Throwable) {
        }
        val finalServiceName = serviceName
        monitorEvent(SLA_SERVICE_NAME,
            mapOf(
                Pair("status", status.toString()),
                Pair("url_path", finalServiceName),
                Pair("url_host", hostName),
            ),
            mapOf(
                Pair("duration", sendDuration.toDouble())
            ),
            jsonExtra)
        // The debug log is written only when an app context exists and the app is in debug mode.
        if (CommonCoreData.getInstance().appContext != null &&
            AppEnvUtil.isDebug(CommonCoreData.getInstance().appContext)) {
            ALogger.d(TAG, "monitorSLA status $status logid $traceCode url $hostName $serviceName")
        }
    }

    fun monitorCommonLog(logType: String?, logExtr: JSONObject?) {
        runOrQueue(CommonLogTask(logType, logExtr))
    }

    fun monitorEvent(serviceName: String?, category: Map<String, String>?, metric: Map<String, Double>?, logExtr: JSONObject?) {
        runOrQueue(MonitorEventTask(serviceName, category, metric, logExtr))
    }

    fun monitorEvent(serviceName: String?, category: JSONObject?, metric: JSONObject?, logExtr: JSONObject?) {
        runOrQueue(JsonEventTask(serviceName, category, metric, logExtr))
    }

    class CommonLogTask(val logType: String?, val logExtr: JSONObject?): Runnable {
        override fun run() {
            SdkMonitorProvider.getMonitor(APP_ID).monitorCommonLog(logType, logExtr)
        }
    }

    class MonitorEventTask(val serviceName: String?, val category: Map<String, String>?, val metric: Map<String, Double>?, val logExtr: JSONObject?): Runnable {
        override fun run() {
            // Null arguments become an empty map or an empty JSON object, unlike JsonEventTask,
            // which passes nulls through.
            SdkMonitorProvider.getMonitor(APP_ID).monitorEvent(serviceName, category ?: emptyMap(), metric ?: emptyMap(), logExtr ?: JSONObject())
        }
    }

    class JsonEventTask(val serviceName: String?, val category: JSONObject?, val metric: JSONObject?, val logExtr: JSONObject?): Runnable {
        override fun run() {
            SdkMonitorProvider.getMonitor(APP_ID).monitorEvent(serviceName, category, metric, logExtr)
        }
    }

    class MonitorDynamicParams : SDKEventIDynamicParams() {
        override fun getDid(): String {
            var did = AppLog.getInstance(APP_ID)?.did
            // Falls back to the install id when AppLog has no device id yet.
            if (StringUtil.isNullOrEmpty(did)) {
                // Used when AppLog has no instance or returns a null or empty id.
                did = CommonCoreData.getInstance().installRandomId.toString()
            }
            // The fallback makes did non-null here, so the cast does not fail.
            return did as String
        }

        override fun getUserId(): String {
            return CommonCoreData.getInstance().userUniqueId
        }
    }
}
