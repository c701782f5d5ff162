package jaldalix.common.host

import android.content.Context
import com.bytedance.ttgame.tob.common.host.framework.FrameworkInit
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The plug-in host's manager: it follows the plug-in install (state 0 idle, 1 preparing, 2
 * installing the plug-in list, 3 installed), dispatches the plug-ins' state events to the log
 * (events that arrive before the install finishes are held and dispatched in order once it does), runs plug-in
 * work on its own thread and is the plug-in framework's log front. Disabled, it neither logs nor
 * dispatches.
 */
object Glog {
    private const val TAG = "Glog"
    const val STATE_IDLE = 0
    const val STATE_PREPARING = 1
    const val STATE_INSTALLING = 2
    const val STATE_INSTALLED = 3

    @Volatile
    var state: Int = STATE_IDLE
        private set

    @Volatile
    private var enabled = true

    val executor: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "glog-plugin").apply { isDaemon = true }
    }

    /** The host application, for the plug-in work that shows something. */
    val contextRef: WeakReference<Context>?
        get() = FrameworkInit.app?.let { WeakReference<Context>(it) }

    private val pluginList = CopyOnWriteArrayList<String>()
    private val deferredEvents = ConcurrentLinkedQueue<Triple<String, Int, Any?>>()

    fun setEnabled(enable: Boolean) {
        enabled = enable
    }

    fun reset() {
        state = STATE_IDLE
        pluginList.clear()
        deferredEvents.clear()
    }

    fun releaseResources() {
        deferredEvents.clear()
    }

    fun prepareInstall() {
        state = STATE_PREPARING
    }

    fun setPluginList(list: List<String>) {
        pluginList.clear()
        pluginList.addAll(list)
        state = STATE_INSTALLING
    }

    fun finishInstall() {
        state = STATE_INSTALLED
        while (true) {
            val event = deferredEvents.poll() ?: break
            dispatchEvent(event.first, event.second, event.third)
        }
    }

    fun dispatchEvent(pkgName: String, eventType: Int, extra: Any?) {
        if (!enabled) return
        logI(TAG, "plugin $pkgName event $eventType ${extra ?: ""}")
    }

    fun dispatchEventDeferred(pkgName: String, eventType: Int, extra: Any?) {
        if (!enabled) return
        deferredEvents.add(Triple(pkgName, eventType, extra))
        if (state == STATE_INSTALLED) {
            while (true) {
                val event = deferredEvents.poll() ?: break
                dispatchEvent(event.first, event.second, event.third)
            }
        }
    }

    fun logE(tag: String, msg: String, tr: Throwable?) {
        if (enabled) ALogger.e(tag, msg, tr)
    }

    fun logI(tag: String, msg: String) {
        if (enabled) ALogger.i(tag, msg)
    }

    fun logV(tag: String, msg: String) {
        if (enabled) ALogger.v(tag, msg, null)
    }

    fun logW(tag: String, msg: String) {
        if (enabled) ALogger.w(tag, msg)
    }

    fun logW(tag: String, msg: String, tr: Throwable?) {
        if (enabled) ALogger.w(tag, msg, tr)
    }
}
