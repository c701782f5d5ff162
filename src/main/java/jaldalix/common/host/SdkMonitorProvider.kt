package jaldalix.common.host

import com.apmplus.sdk.event.SDKEventInitConfig
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * One APM monitor per app id. A monitor follows the APM settings (the defaults merged by
 * MonitorSettingsParser): a common log goes out only when its log type is allowed, an event only
 * when its service name is allowed. What goes out is written to the log with the monitor's app id
 * and channel.
 */
object SdkMonitorProvider {
    private const val TAG = "SdkMonitor"
    private val monitors = ConcurrentHashMap<String, Monitor>()

    fun initialize(config: SDKEventInitConfig) {
        monitors[config.aid] = Monitor(config.aid, config.channel ?: "")
    }

    fun getMonitor(aid: String): Monitor = monitors.getOrPut(aid) { Monitor(aid, "") }

    class Monitor(private val aid: String, private val channel: String) {
        private val customEventSettings: JSONObject by lazy {
            MonitorSettingsParser.applySettings(null, aid)
                .optJSONObject(MonitorSettingsParser.resultKey)
                ?.optJSONObject("custom_event_settings") ?: JSONObject()
        }

        fun getLogTypeSwitch(logType: String): Boolean {
            return customEventSettings.optJSONObject("allow_log_type")?.optInt(logType) == 1
        }

        private fun serviceAllowed(serviceName: String?): Boolean {
            return serviceName != null &&
                customEventSettings.optJSONObject("allow_service_name")?.optInt(serviceName) == 1
        }

        fun monitorCommonLog(logType: String?, logExtr: JSONObject?) {
            if (logType == null || !getLogTypeSwitch(logType)) return
            ALogger.i(TAG, "[$aid/$channel] log $logType $logExtr")
        }

        fun monitorEvent(serviceName: String?, category: Map<String, String>, metric: Map<String, Double>, logExtr: JSONObject) {
            if (!serviceAllowed(serviceName)) return
            ALogger.i(TAG, "[$aid/$channel] event $serviceName category $category metric $metric extra $logExtr")
        }

        fun monitorEvent(serviceName: String?, category: JSONObject?, metric: JSONObject?, logExtr: JSONObject?) {
            if (!serviceAllowed(serviceName)) return
            ALogger.i(TAG, "[$aid/$channel] event $serviceName category $category metric $metric extra $logExtr")
        }
    }
}
