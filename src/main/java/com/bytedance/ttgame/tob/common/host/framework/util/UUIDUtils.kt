/*
 * Builds random UUID strings, optionally followed by a hyphen and either the wall-clock
 * milliseconds or the JVM nanoTime counter.
 */
package com.bytedance.ttgame.tob.common.host.framework.util

import java.util.UUID

/**
 * 唯一 UUID 工具
 */
object UUIDUtils {

    /**
     * @return  "08cb67ed-c64c-4151-9661-ec3485f3d4a0"
     */
    fun getUUID(): String {
        // randomUUID gives a random version-4 UUID, rendered as 36 lowercase hex-and-hyphen
        // characters.
        return UUID.randomUUID().toString()
    }

    /**
     * @return  "08cb67ed-c64c-4151-9661-ec3485f3d4a0-<currentTimeMillis>"
     */
    fun getUUIDEndsWithMillis(): String {
        // currentTimeMillis counts from the epoch, so this suffix can be compared across
        // processes.
        return "${getUUID()}-${System.currentTimeMillis()}"
    }

    /**
     * @return "08cb67ed-c64c-4151-9661-ec3485f3d4a0-<nanoTime>"
     */
    fun getUUIDEndsWithNanoTime(): String {
        // nanoTime has an arbitrary origin, so this suffix only orders values produced within the
        // same JVM run.
        return "${getUUID()}-${System.nanoTime()}"
    }

}
