/*
 * Implements MonitorDelegate by passing every call except ensureNotReachHere straight to
 * SdkMonitorManager, which queues event and log calls until its initMonitor has run.
 * ensureNotReachHere instead reports a custom error through the npthDelegate of the HostService
 * that ServiceManager returns.
 */
package jaldalix.common.host

import android.content.Context
import com.bytedance.ttgame.tob.common.host.delegate.api.HostService
import com.bytedance.ttgame.tob.common.host.delegate.api.delegate.MonitorDelegate
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import org.json.JSONObject

/**
 * Forwards monitor calls to [SdkMonitorManager].
 */
class MonitorDelegateImpl : MonitorDelegate {
    override fun ensureNotReachHere(tag: String, msg: String?, throwable: Throwable) {
        // If the service or its npthDelegate is null, the safe calls drop the error silently, and
        // a null msg is sent as an empty string.
        ServiceManager.getService(HostService::class.java)?.npthDelegate?.reportCustomError(tag, msg ?: "", throwable)
    }

    /**
     * Read directly from the monitor rather than deferred, so callers get an answer even before
     * initMonitor.
     */
    override fun getLogTypeSwitch(name: String): Boolean {
        return SdkMonitorManager.getLogTypeSwitch(name)
    }

    /**
     * Until this runs, events and common logs sent through the other methods are held in
     * SdkMonitorManager's queue.
     */
    override fun initMonitor(context: Context) {
        SdkMonitorManager.initMonitor(context)
    }

    override fun monitorApiError(duration: Long, sendTime: Long, sendUrl: String?, sendIp: String?, traceCode: String?, status: Int, extJson: JSONObject?) {
        SdkMonitorManager.monitorApiError(duration, sendTime, sendUrl, sendIp, traceCode, status, extJson)
    }

    override fun monitorCommonLog(logType: String?, logExtr: JSONObject?) {
        SdkMonitorManager.monitorCommonLog(logType, logExtr)
    }

    override fun monitorEvent(serviceName: String?, category: Map<String, String>?, metric: Map<String, Double>?, logExtr: JSONObject?) {
        SdkMonitorManager.monitorEvent(serviceName, category, metric, logExtr)
    }

    /**
     * extJson is non-null here, although the manager accepts null.
     */
    override fun monitorSLA(sendDuration: Long, sendTime: Long, sendUrl: String?, sendIp: String?, traceCode: String?, status: Int, extJson: JSONObject) {
        SdkMonitorManager.monitorSLA(sendDuration, sendTime, sendUrl, sendIp, traceCode, status, extJson)
    }

    override fun monitorEvent(serviceName: String?, category: JSONObject?, metric: JSONObject?, logExtr: JSONObject?) {
        SdkMonitorManager.monitorEvent(serviceName, category, metric, logExtr)
    }
}
