/*
 * checkLicense, queryDLC and purchaseDLC each record the activity, then pass the request to the
 * fragment launched for it. Results come back through the notify methods, which call every
 * registered callback of the matching kind. Because licenseScope uses a SupervisorJob, one failed
 * coroutine does not cancel the others.
 */
package com.taptap.sdk.license.internal

import android.app.Activity
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.license.TapTapDLCCallback
import com.taptap.sdk.license.TapTapLicenseCallback
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

/**
 * The scope of the license module's background and main-thread work.
 */
internal val licenseScope: CoroutineScope = CoroutineScope(SupervisorJob())

/**
 * Holds the game activity a check runs for, the registered callbacks and the DLC inventory, and
 * starts each request on the activity's headless TapLicenseFragment.
 */
object TapLicenseInternal {
    // Held weakly so it does not keep a finished activity alive; currentActivity then returns
    // null.
    private var activityRef: WeakReference<Activity>? = null
    // A callback added twice is stored once, and callbacks can register or unregister during a
    // notify loop without disturbing it.
    private val licenseCallbacks = CopyOnWriteArraySet<TapTapLicenseCallback>()
    private val dlcCallbacks = CopyOnWriteArraySet<TapTapDLCCallback>()
    private val dlcInventory = DLCInventory()

    val currentActivity: Activity?
        get() = activityRef?.get()

    fun checkLicense(activity: Activity, forceCheck: Boolean) {
        // Replaces any earlier activity; the last caller wins.
        activityRef = WeakReference(activity)
        TapLicenseFragment.launch(activity).checkLicense(forceCheck)
    }

    fun queryDLC(activity: Activity, skuList: List<String>) {
        activityRef = WeakReference(activity)
        TapLicenseFragment.launch(activity).queryDLC(skuList)
    }

    fun purchaseDLC(activity: Activity, skuId: String) {
        activityRef = WeakReference(activity)
        TapLicenseFragment.launch(activity).purchaseDLC(skuId)
    }

    fun registerLicenseCallback(callback: TapTapLicenseCallback) {
        licenseCallbacks.add(callback)
    }

    fun unregisterLicenseCallback(callback: TapTapLicenseCallback) {
        licenseCallbacks.remove(callback)
    }

    fun registerDLCCallback(callback: TapTapDLCCallback) {
        dlcCallbacks.add(callback)
    }

    fun unregisterDLCCallback(callback: TapTapDLCCallback) {
        dlcCallbacks.remove(callback)
    }

    fun notifyLicenseSuccess(reason: String) {
        TapLogger.logi("TapLicense", "license success: $reason")
        // Callbacks run on the caller's thread, and reason is only logged.
        licenseCallbacks.forEach { it.onLicenseSuccess() }
    }

    fun notifyQueryDLCResult(resultCode: Int, resultList: HashMap<String, Int>?) {
        // resultList is passed on unchanged, null included.
        dlcCallbacks.forEach { it.onQueryResult(resultCode, resultList) }
    }

    fun notifyPurchaseDLCResult(skuId: String, status: Int) {
        dlcCallbacks.forEach { it.onPurchaseResult(skuId, status) }
    }

    fun getDLCInventory(): DLCInventory = dlcInventory

    /**
     * The DLCs the TapTap client last reported as bought, by SKU.
     */
    class DLCInventory {
        /**
         * Keyed by skuId; a ConcurrentHashMap rejects null keys and values.
         */
        private val purchases = ConcurrentHashMap<String, PurchaseInfo>()

        fun clear() = purchases.clear()

        fun addPurchaseInfo(info: PurchaseInfo?) {
            // A null info is ignored, and a later info with the same skuId replaces the earlier
            // one.
            info?.let { purchases[it.skuId] = it }
        }

        /**
         * Tests presence only; after clear() every SKU returns false.
         */
        fun hasPurchased(skuId: String): Boolean = purchases.containsKey(skuId)
    }
}
