package jaldalix.common.host

import android.content.Context
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger

/**
 * Points the framework's log front at the host's logger.
 */
object ALoggerInitializer {
    fun init(context: Context) {
        ALogger.setLoggerWriter(LoggerWriterImpl())
    }
}
