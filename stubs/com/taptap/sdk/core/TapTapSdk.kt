// Stand-in for the TapTap SDK core (com.taptap.sdk.core): init, options and the preferred
// language. init keeps the options, installs the activity tracker, registers the stand-in
// services (device id, business log, login) and then runs the init tasks of the TapTap modules
// that are present, found by their generated factory names as the real startup runtime does.
package com.taptap.sdk.core

import android.app.Activity
import android.content.Context
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleTracker
import com.taptap.sdk.common.services.GidService
import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.login.StandInLoginService
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.servicemanager.ServiceManager
import com.taptap.sdk.startup.task.InitializeTask
import com.taptap.sdk.startup.task.Task
import java.util.UUID

object TapTapSdk {
    /** The module names whose task factories com.taptap.sdk.initialize.Sdk_tap_<name>_TaskFactory lists. */
    private val MODULES = listOf("license", "moment", "share")

    @Volatile
    internal var initialized = false
        private set
    internal var context: Context? = null
        private set
    internal var options: TapTapSdkOptions? = null
        private set
    internal var baseOptions: List<TapTapSdkBaseOptions> = emptyList()
        private set

    @JvmStatic
    fun init(activity: Activity, options: TapTapSdkOptions, vararg baseOptions: TapTapSdkBaseOptions) {
        context = activity.applicationContext
        this.options = options
        this.baseOptions = baseOptions.toList()
        TapActivityLifecycleTracker.install(activity)
        ServiceManager.registerService(GidService::class.java, StandInGidService)
        ServiceManager.registerService(OpenLogService::class.java, StandInOpenLogService)
        ServiceManager.registerService(LoginService::class.java, StandInLoginService)
        initialized = true
        TapLogger.logi("TapSdk", "init: clientId=${options.clientId}, serviceType=${options.serviceType}")
        runModuleTasks(activity.applicationContext, options)
    }

    @JvmStatic
    fun setPreferredLanguage(language: TapTapLanguage) {
        options = options?.copy(preferredLanguage = language)
    }

    private fun runModuleTasks(context: Context, options: TapTapSdkOptions) {
        val tasks = MODULES.flatMap { module ->
            try {
                val factory = Class.forName("com.taptap.sdk.initialize.Sdk_tap_${module}_TaskFactory")
                @Suppress("UNCHECKED_CAST")
                factory.getMethod("create").invoke(factory.getDeclaredConstructor().newInstance()) as List<Task>
            } catch (e: ClassNotFoundException) {
                emptyList()
            }
        }
        tasks.sortedBy { it.priority }.forEach { task ->
            val instance = task.clazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
            if (instance is InitializeTask) {
                TapLogger.logi("TapSdk", "run init task ${task.name}")
                instance.execute(context, options)
            }
        }
    }

    /** A value kept in the app's private preferences, created once. */
    internal fun persistentId(key: String): String? {
        val prefs = context?.getSharedPreferences("tapsdk_standin", Context.MODE_PRIVATE) ?: return null
        return prefs.getString(key, null) ?: UUID.randomUUID().toString().also { prefs.edit().putString(key, it).apply() }
    }
}

/** The device id service: a random id made on first use and kept by the app. */
private object StandInGidService : GidService {
    override fun registerTdidCallback(callback: GidService.TdidCallback) {
        TapTapSdk.persistentId("tdid")?.let { callback.onTdidUpdated(it) }
    }
}

/** The business log service: each report is written to the log. */
private object StandInOpenLogService : OpenLogService {
    override fun obtainOpenlog(module: String, version: String): ITapOpenlog = object : ITapOpenlog {
        override fun reportBusinessLog(action: String, properties: Map<String, String>) {
            TapLogger.logi("TapOpenlog", "$module/$version $action $properties")
        }
    }
}
