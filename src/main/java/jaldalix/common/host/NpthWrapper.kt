package jaldalix.common.host

import android.content.Context
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import java.util.concurrent.ConcurrentHashMap

/**
 * Crash reporting for the host: the tags go with every report; after init an uncaught crash is
 * reported before the previous handler gets it.
 */
internal object NpthWrapper {
    private const val TAG = "NpthWrapper"
    private val tags = ConcurrentHashMap<String, String>()

    @Volatile
    private var initialized = false

    fun addOrReplaceTag(key: String, value: String) {
        tags[key] = value
    }

    @Synchronized
    fun init(context: Context) {
        if (initialized) return
        initialized = true
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            ALogger.e(TAG, "crash in ${thread.name} of ${context.packageName}, tags $tags", throwable)
            previous?.uncaughtException(thread, throwable)
        }
    }

    fun reportCustomError(message: String, type: String, throwable: Throwable) {
        ALogger.e(TAG, "custom error [$type] $message, tags $tags", throwable)
    }
}
