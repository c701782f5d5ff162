/*
 * Builds a one-item startup task list: the share initialization task, run off the main thread at
 * priority zero, after the gid and database tasks.
 */
package com.taptap.sdk.initialize

import com.taptap.sdk.share.internal.ShareInitializeTask
import com.taptap.sdk.startup.task.Task

class Sdk_tap_share_TaskFactory {
	fun create(): List<Task> = mutableListOf<Task>().apply {
		add(Task(name = "ShareInitializeTask" ,clazz = ShareInitializeTask::class.java,isMainThread = false,priority = 0,allDependencies = setOf("com.taptap.sdk.gid.GidInitializeTask","com.taptap.sdk.db.DBInitializeTask")))    }
}
