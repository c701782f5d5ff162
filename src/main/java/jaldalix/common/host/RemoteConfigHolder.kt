/*
 * Maps the launch-protection settings block onto Gson-annotated classes. fetchConfig asks
 * SettingsJsonParser for that block and always returns a non-null RemoteConfig, whose lists may
 * still be null. LaunchStrategy and CrashPortraitConfig inherit the same seven crash-matching
 * fields that LaunchRecord holds.
 */
package jaldalix.common.host

import com.bytedance.ttgame.tob.common.host.framework.cache.SettingsJsonParser
import com.google.gson.annotations.SerializedName

/**
 * The launch-protection config from the remote settings "launch_protect_config": the strategies,
 * the crash portraits, the retry count and the timeout (0 for unset, so the callers' defaults apply).
 */
object RemoteConfigHolder {
    private const val SETTINGS_NAME = "launch_protect_config"

    /**
     * A null parse result becomes a default RemoteConfig with null lists, a timeout of 0 and a
     * retry count of 0.
     */
    fun fetchConfig(): RemoteConfig {
        return SettingsJsonParser.parse(RemoteConfig::class.java, SETTINGS_NAME) ?: RemoteConfig()
    }

    class RemoteConfig {
        @SerializedName("launch_strategies")
        var launchStrategies: List<LaunchStrategy>? = null

        @SerializedName("timeout_millis")
        var timeoutMillis: Long = 0

        @SerializedName("retry_count")
        var retryCount: Int = 0

        @SerializedName("crash_portraits")
        var crashPortraits: List<CrashPortraitConfig>? = null
    }

    open class CrashRecordConfig {
        @SerializedName("process_name") var processName: String? = null
        @SerializedName("clazz_name") var clazzName: String? = null
        @SerializedName("method_name") var methodName: String? = null
        @SerializedName("thread_name") var threadName: String? = null
        @SerializedName("detail_message") var detailMessage: String? = null
        @SerializedName("throwable_class_name") var throwableClassName: String? = null
        @SerializedName("os_version") var osVersion: String? = null
    }

    class LaunchStrategy : CrashRecordConfig() {
        /**
         * Both fields start as empty strings, so a strategy whose JSON lacks them is built with ""
         * rather than null.
         */
        @SerializedName("strategy_type") var strategyType: String = ""
        @SerializedName("param") var param: String = ""
    }

    class CrashPortraitConfig : CrashRecordConfig() {
        @SerializedName("update_version") var updateVersion: String? = null
    }
}
