package jaldalix.optional.applog

import android.os.Handler
import android.os.Looper

/**
 * A task that schedules its work on the main thread's handler; subclasses decide how often.
 */
abstract class HandlerTask {
    @JvmField
    val handler: Handler = Handler(Looper.getMainLooper())

    abstract fun schedule()
}
