/*
 * Adds and strips fields in each app log event's JSON params before the event is accepted. Callers
 * register fixed values, value-producing handlers or keys to remove through addParamsInfo and
 * removeParams. These are kept in three concurrent maps, and onReceive applies them to every event
 * in a fixed order: fixed values, then handler results, then removals. A replace flag stored with
 * each entry decides whether it overwrites a key the event already has. The init block registers a
 * launch id and an event id when the object is first used.
 */
package jaldalix.optional.applog

import com.bytedance.applog.event.EventBasicData
import com.bytedance.applog.event.EventPolicy
import com.bytedance.applog.event.IEventHandler
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.common.host.framework.util.UUIDUtils
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.applog.api.IAppLogEventHandler
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

object AppLogEventHandlerImpl : IEventHandler, IAppLogEventHandler {
    @JvmField
    var patchRedirect: ChangeQuickRedirect? = null
    private const val REMOVE_VALUE = "1"
    /**
     * Maps each key to its value and replace flag. With replace false, the value is only put if
     * the event lacks the key: with params {"a":1}, an entry (2,false) leaves 1, while (2,true)
     * gives 2.
     */
    private val paramValues: ConcurrentHashMap<String, Pair<Any, Boolean>> =
        ConcurrentHashMap<String, Pair<Any, Boolean>>()
    /**
     * Handlers are invoked during onReceive, once per event that needs them, so their values are
     * computed per event. A handler is not called when replace is false and the key is already
     * present.
     */
    private val handlerParams: ConcurrentHashMap<String, Pair<() -> Any, Boolean>> =
        ConcurrentHashMap<String, Pair<() -> Any, Boolean>>()
    /**
     * Works as a set of keys to strip from every later event, each key mapping to REMOVE_VALUE. No
     * code here clears an entry, and adding the key again does not undo the removal.
     */
    private val removedKeys: ConcurrentHashMap<String, String> = ConcurrentHashMap<String, String>()

    override fun addParamsInfo(key: String, value: Any, replace: Boolean) {
        if (PatchProxy.proxy(
                arrayOf<Any>(
                    key,
                    value,
                    (if (replace) 1 else 0).toByte()
                ),
                this,
                patchRedirect,
                false,
                "fb7603bd7609dae87d71846149a3281c"
            ) != null
        ) {
            return
        }
        // A later call with the same key overwrites the earlier value and flag.
        paramValues[key] = value to replace
    }

    override fun addParamsInfo(key: String, handler: () -> Any, replace: Boolean) {
        if (PatchProxy.proxy(
                arrayOf<Any>(
                    key,
                    handler,
                    (if (replace) 1 else 0).toByte()
                ),
                this,
                patchRedirect,
                false,
                "31a5ef28c55d61ae12847d29f4abf57d"
            ) != null
        ) {
            return
        }
        handlerParams[key] = handler to replace
    }

    override fun addParamsInfo(key: String, handler: IAppLogEventHandler.IParamsAddHandler, replace: Boolean) {
        if (PatchProxy.proxy(
                arrayOf<Any>(
                    key,
                    handler,
                    (if (replace) 1 else 0).toByte()
                ),
                this,
                patchRedirect,
                false,
                "2d168d2707ff2e35a11b628d28d61608"
            ) != null
        ) {
            return
        }
        // Storing getParamsValue as a function reference lets this handler share handlerParams and
        // be called per event, like a lambda.
        handlerParams[key] = handler::getParamsValue to replace
    }

    override fun addParamsInfo(map: Map<String, Any>, replace: Boolean) {
        if (PatchProxy.proxy(
                arrayOf<Any>(
                    map,
                    (if (replace) 1 else 0).toByte()
                ),
                this,
                patchRedirect,
                false,
                "5f7b5c6980480dc5f88b90bbcd4670e1"
            ) != null
        ) {
            return
        }
        if (map.isEmpty()) {
            return
        }
        // Every entry of the map gets the same replace flag.
        for ((key, value) in map) {
            paramValues[key] = value to replace
        }
    }

    override fun removeParams(key: String) {
        if (PatchProxy.proxy(
                arrayOf<Any>(key),
                this,
                patchRedirect,
                false,
                "2808b248ebc0ec74c4b52c24af84df93"
            ) != null
        ) {
            return
        }
        // Only marks the key. paramValues and handlerParams keep their entries, and onReceive
        // strips the key after both have been applied.
        removedKeys[key] = REMOVE_VALUE
    }

    override fun acceptType(): Int {
        return Int.MAX_VALUE
    }

    override fun onReceive(
        eventType: Int,
        eventName: String,
        params: JSONObject,
        basisData: EventBasicData
    ): EventPolicy {
        var patchResult = PatchProxy.proxy(
            arrayOf(eventType, eventName, params, basisData),
            this,
            patchRedirect,
            false,
            "d79a86dd9523ed6d7fac30d5114e9d04"
        )
        if (patchResult != null) {
            return patchResult.result as EventPolicy
        }

        try {
            //deal paramsValues
            if (!paramValues.isEmpty()) {
                // Iteration over a ConcurrentHashMap is weakly consistent, so entries added while
                // an event is handled may or may not reach that event.
                for (entry in paramValues.entries) {
                    val key = entry.key
                    val value = entry.value
                    if (value.second || !params.has(key)) {
                        try {
                            // Each put has its own try, so one rejected value is logged and the
                            // remaining keys are still added.
                            params.put(key, value.first)
                        } catch (t: Throwable) {
                            ALogger.w("AppLogEventHandler", "Could not add param $key", t)
                        }
                    }
                }
            }
        } catch (t: Throwable) {
        }
        // Each stage has its own try, so removals still run.
        try {
            //deal handlerValues
            if (!handlerParams.isEmpty()) {
                for (entry in handlerParams.entries) {
                    val key = entry.key
                    val value = entry.value
                    // This stage runs after the fixed values, so for a key in both maps, a handler
                    // with replace true overwrites the fixed value.
                    if (value.second || !params.has(key)) {
                        try {
                            // A handler that throws is logged and skipped for this event only.
                            params.put(key, value.first.invoke())
                        } catch (t: Throwable) {
                            ALogger.w("AppLogEventHandler", "Could not add param $key", t)
                        }
                    }
                }
            }
        } catch (t: Throwable) {
        }
        try {
            //deal removeValues
            if (!removedKeys.isEmpty()) {
                for ((key, value) in removedKeys) {
                    // Removal runs last, so a removed key is gone even if a fixed value or a
                    // handler above has just put it.
                    params.remove(key)
                }
            }
        } catch (t: Throwable) {
        }
        // params is changed in place, and the event is accepted whenever the proxy returns no
        // result.
        return EventPolicy.ACCEPT
    }

    // every event carries the launch id and a freshly generated event id
    init {
        // The map initializers above run before this block, so the maps already exist when
        // addParamsInfo is called here.
        val iCoreDataService =
            ServiceManager.getService(ICoreDataService::class.java) as ICoreDataService
        // launch_id is read once and stored as a fixed value, while event_id is stored as a
        // handler. Both use replace true, so they overwrite any launch_id or event_id the event
        // already carries.
        val launchId = iCoreDataService.launchId
        addParamsInfo("launch_id", launchId, true)
        addParamsInfo("event_id", { UUIDUtils.getUUID() }, true)
    }
}
