/*
 * Reports license-flow events to a business log channel. Each track method builds a string map
 * with "func_name" and, except for init, "session_id" plus caller args, then encodes it to JSON.
 * The result goes under the single key "args" to reportBizLog, tagged with one of the action
 * constants. The service and logger are resolved lazily, on the first report.
 */
package com.taptap.sdk.license.internal

import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.servicemanager.ServiceManager
import kotlinx.serialization.encodeToString

internal object LicenseTracker {

    /**
     * Resolved only when loggerHelper is first read, so building this object does not touch
     * ServiceManager.
     */
    private val openLogService: OpenLogService by lazy {
        ServiceManager.getService(OpenLogService::class.java) as OpenLogService
    }

    /**
     * Obtained once and cached; if this is null, every later report is silently skipped by the
     * safe call in reportBizLog.
     */
    private val loggerHelper: ITapOpenlog? by lazy {
        openLogService.obtainOpenlog("TapLicense", "4.10.4-beta.2")
    }

    /**
     * Record license initialization
     */
    internal fun trackInit() {
        val args = buildMap { put("func_name", "init") }
        // If encoding throws, the error is logged and the placeholder text is sent instead, so the
        // event is still reported.
        val argsStr: String? = try {
            TapJson.json.encodeToString(args)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
        reportBizLog(ACTION_INIT, mapOf("args" to (argsStr ?: "json convert error")))
    }

    /**
     * Record start request license
     */
    internal fun trackStart(funcName: String, sessionId: String, args: Map<String, String> = emptyMap()) {
        val allArgs = buildMap {
            put("func_name", funcName)
            put("session_id", sessionId)
            // Added after the fixed keys, so a caller arg named "func_name" or "session_id"
            // replaces the value set above.
            putAll(args)
        }
        val argsStr: String? = try {
            TapJson.json.encodeToString(allArgs)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
        reportBizLog(ACTION_START, mapOf("args" to (argsStr ?: "json convert error")))
    }

    /**
     * Record success request license
     */
    internal fun trackSuccess(funcName: String, sessionId: String, args: Map<String, String> = emptyMap()) {
        val allArgs = buildMap {
            put("func_name", funcName)
            put("session_id", sessionId)
            putAll(args)
        }
        val argsStr: String? = try {
            TapJson.json.encodeToString(allArgs)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
        reportBizLog(ACTION_SUCCESS, mapOf("args" to (argsStr ?: "json convert error")))
    }

    /**
     * Record cancel request license
     */
    internal fun trackCancel(funcName: String, sessionId: String, args: Map<String, String> = emptyMap()) {
        val allArgs = buildMap {
            put("func_name", funcName)
            put("session_id", sessionId)
            putAll(args)
        }
        val argsStr: String? = try {
            TapJson.json.encodeToString(allArgs)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
        reportBizLog(ACTION_CANCEL, mapOf("args" to (argsStr ?: "json convert error")))
    }

    /**
     * Record fail request license
     */
    internal fun trackFail(
        funcName: String,
        sessionId: String,
        args: Map<String, String> = emptyMap(),
        errorCode: Int? = null,
        errorMessage: String? = null
    ) {
        val allArgs = buildMap {
            put("func_name", funcName)
            put("session_id", sessionId)
            putAll(args)
            // Null error fields are left out; a code such as 404 is stored as the string "404",
            // and both error fields replace same-named caller args.
            errorCode?.let { put("error_code", it.toString()) }
            errorMessage?.let { put("error_msg", it) }
        }
        val argsStr: String? = try {
            TapJson.json.encodeToString(allArgs)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
        reportBizLog(ACTION_FAIL, mapOf("args" to (argsStr ?: "json convert error")))
    }

    private fun reportBizLog(
        action: String,
        paramMap: Map<String, String> = emptyMap()
    ) {
        // The parameters are logged locally even when loggerHelper is null and nothing is
        // reported.
        TapLogger.logi("TapLicense", "reportBizLog: action=$action, params=$paramMap")
        loggerHelper?.reportBusinessLog(
            action = action, properties = paramMap
        )
    }

}
