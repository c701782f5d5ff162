/*
 * Passes a plugin event to Glog with only its first argument, or null if there is none, right away
 * when Glog's state is 3 and deferred otherwise.
 */
package jaldalix.common.host

class PluginStateTask(private val pkgName: String, private val eventType: Int, private val objects: Array<out Any?>) : Runnable {

    override fun run() {
        val manager = Glog
        if (manager.state == 3) {
            manager.dispatchEvent(pkgName, eventType, objects.firstOrNull())
        } else {
            manager.dispatchEventDeferred(pkgName, eventType, objects.firstOrNull())
        }
    }
}
