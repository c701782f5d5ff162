/*
 * Builds a one-item startup task list: the license initialization task, run off the main thread at
 * priority zero, after the gid and database tasks.
 */
package com.taptap.sdk.initialize

import com.taptap.sdk.license.internal.LicenseInitializeTask
import com.taptap.sdk.startup.task.Task

class Sdk_tap_license_TaskFactory {
	fun create(): List<Task> = mutableListOf<Task>().apply {
		add(Task(name = "LicenseInitializeTask" ,clazz = LicenseInitializeTask::class.java,isMainThread = false,priority = 0,allDependencies = setOf("com.taptap.sdk.gid.GidInitializeTask","com.taptap.sdk.db.DBInitializeTask")))    }
}
