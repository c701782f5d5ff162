package jaldalix.common.host

import android.content.Context
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger

/**
 * Where a crash happened: the launch strategies and crash portraits match a crash by these fields.
 */
open class LaunchRecord {
    var processName: String? = null
    var clazzName: String? = null
    var methodName: String? = null
    var threadName: String? = null
    var detailMessage: String? = null
    var throwableClassName: String? = null
    var osVersion: String? = null
}

/** A crash that the server describes, with the app version it happened in. */
class CrashPortrait : LaunchRecord() {
    var updateVersion: String? = null
}

/**
 * A launch-protection task: for a crash like its record, it runs its strategy, trying again up to
 * retryCount times while the strategy fails. Without a strategy it does nothing.
 */
class LaunchTask<T>(
    val record: LaunchRecord,
    val handler: StrategyHandler?,
    val retryCount: Int,
    private val context: Context?
) : Runnable {
    override fun run() {
        val strategy = handler ?: return
        for (attempt in 1..retryCount + 1) {
            try {
                strategy.doHandle(context)
                return
            } catch (e: Exception) {
                ALogger.w("LaunchTask", "${strategy.getHandlerName()} failed, attempt $attempt", e)
            }
        }
    }
}
