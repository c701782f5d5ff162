/*
 * Forwards plugin state changes to Glog's executor as PluginStateTask jobs, and drops events whose
 * package name is null.
 */
package jaldalix.common.host

import com.volcengine.zeus.ZeusPluginStateListener

/**
 * @Description 插件事件转发
 */
class PluginStateListener: ZeusPluginStateListener() {

    override fun onStateChangeOnCurThread(pkgName: String?, eventType: Int, vararg objects: Any?) {
        pkgName?.let {
            Glog.executor
                .submit(PluginStateTask(it, eventType, objects))
        }

    }

}
