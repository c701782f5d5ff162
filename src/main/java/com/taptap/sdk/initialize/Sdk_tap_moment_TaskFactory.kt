/*
 * Builds a one-item startup task list: the moment initialization task, run off the main thread at
 * priority zero, after the gid, database and login tasks.
 */
package com.taptap.sdk.initialize

import com.taptap.sdk.moment.MomentInitializeTask
import com.taptap.sdk.startup.task.Task

class Sdk_tap_moment_TaskFactory {
	fun create(): List<Task> = mutableListOf<Task>().apply {
		add(Task(name = "MomentInitializeTask" ,clazz = MomentInitializeTask::class.java,isMainThread = false,priority = 0,allDependencies = setOf("com.taptap.sdk.gid.GidInitializeTask","com.taptap.sdk.db.DBInitializeTask","com.taptap.sdk.login.LoginInitializeTask")))    }
}
