// Stand-in for the TapTap SDK startup runtime: one module's init task as the module's generated
// task factory (com.taptap.sdk.initialize.Sdk_tap_*_TaskFactory) lists it. The task class
// implements InitializeTask; TapTapSdk.init runs the tasks by priority once the core is up.
package com.taptap.sdk.startup.task

import android.content.Context
import com.taptap.sdk.core.TapTapSdkOptions

data class Task(
    val name: String,
    val clazz: Class<*>,
    val isMainThread: Boolean,
    val priority: Int,
    val allDependencies: Set<String>,
)

interface InitializeTask {
    fun execute(context: Context, options: TapTapSdkOptions)
}
