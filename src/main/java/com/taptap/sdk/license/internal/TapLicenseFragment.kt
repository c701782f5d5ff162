/*
 * Runs license checks and DLC query or purchase for the host activity from a fragment with no
 * layout, talking to the installed CN and global billing clients through two AbsIabService
 * instances. checkLicense either accepts the stored licensed flag or calls checkLicenseInternal,
 * which connects to a service, sends the request, and turns the result into tracking events,
 * stored dates, dialogs and a success notice to TapLicenseInternal. Dialog buttons, a broadcast
 * receiver and an activity-resume hook start further checks, and isCheckingLicense keeps them from
 * overlapping. DLC calls and intent-based license checks start an activity for result under a
 * random request code, and onActivityResult uses that code to route the answer. Get instances
 * through launch, so that one fragment per activity is reused under the same tag.
 */
package com.taptap.sdk.license.internal

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.Fragment
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleCallbacks
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleTracker
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.generateSessionId
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.license.TapTapDLCCallback
import com.taptap.sdk.license.TapTapLicenseCallback
import com.taptap.sdk.license.billingservice.AbsIabService
import com.taptap.sdk.license.billingservice.CNIabService
import com.taptap.sdk.license.billingservice.GlobalIabService
import com.taptap.sdk.license.billingservice.IBillingCallback
import com.taptap.sdk.license.extensions.runAsync
import com.taptap.sdk.license.extensions.runOnMain
import com.taptap.sdk.license.utils.LicenseSettings
import com.taptap.sdk.license.utils.UIUtil
import com.taptap.sdk.license.widget.OnDialogClickListener
import com.taptap.sdk.license.widget.TapIconTitle
import com.taptap.sdk.license.widget.TapLicenseAlertDialog
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.random.Random
import org.json.JSONObject

class TapLicenseFragment : Fragment(), TapTapLicenseCallback, TapTapDLCCallback {

    /**
     * Created on first access from the activity the fragment is attached to at that moment, then
     * reused.
     */
    internal val cnIabService by lazy { CNIabService(activity) }
    internal val globalIabService by lazy { GlobalIabService(activity) }
    /**
     * Held so that notifyLicenseResult can skip showing a second not-licensed dialog while this
     * one is still visible.
     */
    private var noLicenseDialog: TapLicenseAlertDialog? = null
    /**
     * Read on resume: while the chooser is showing, no automatic recheck starts.
     */
    private var licenseChooserDialog: TapLicenseAlertDialog? = null
    private var licenseCheckingDialog: TapLicenseAlertDialog? = null
    /**
     * Matches only the license broadcast action. Used when showLicenseCheckingDialog registers
     * licenseReceiver.
     */
    private val receiverFilter by lazy {
        IntentFilter().apply {
            addAction(BroadcastAction.ACTION_RECEIVE_TAPTAP_LICENSE)
        }
    }
    /**
     * Keeps the receiver registered at most once. Reset only when finishLicenseCheck unregisters
     * it.
     */
    private var hasReceiverRegistered = false
    /**
     * Overwritten by every checkLicenseInternal call that passes the install check, so it names
     * the service of the latest attempt. onNoLicense and getLicenseCheckIntent pick the CN service
     * when it is true.
     */
    internal var isCheckingCNLicense// 正在查询 cn 或者 global
            = false
    private var isCheckingDLC = false// 正在查询 dlc
    /**
     * Shared guard for the receiver and resume paths. It is set before they start a check chain
     * and cleared only from the last callback of that chain, so a second trigger in between is
     * ignored.
     */
    internal var isCheckingLicense = false // 是否正在查询

    // 从 checkLicenseInternal 接口发起的 checkLicense 请求标记
    internal var isLicenseResultFromCheckLicenseInternal = false
    /**
     * Consumed in onCheckLicenseActivityResult when isLicenseResultFromCheckLicenseInternal is
     * set. The callback gets the intent result, silence decides whether a dialog appears, and the
     * service is destroyed on success. All three are reset to defaults before they are used.
     */
    internal var pendingLicenseCheckCallback: TapTapCallback<Boolean>? = null
    internal var pendingLicenseCheckSilence = false
    internal var pendingLicenseCheckService: AbsIabService? = null
    /**
     * Shared by every dialog this fragment shows. Each button either opens the client or the store
     * page, or starts another check.
     */
    private val dialogClickListener: OnDialogClickListener = object : OnDialogClickListener {
        // NEW_TASK is set so that the view intent opens in its own task. This dialog is left open.
        override fun onDownloadTapTap(dialog: TapLicenseAlertDialog) {
            val intent = Intent().apply {
                action = Intent.ACTION_VIEW
                data = Uri.parse("https://www.taptap.com/mobile")
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            activity.startActivity(intent)
        }

        // Shows the checking dialog first, which also registers licenseReceiver. A license granted
        // inside the client and announced by broadcast then triggers a silent recheck.
        override fun onNoLicense(dialog: TapLicenseAlertDialog) {
            dialog.dismiss()
            showLicenseCheckingDialog()
            if (isCheckingCNLicense) {
                // 触发去 TapTap 国内端获取授权
                cnIabService.openTapTap()
            } else {
                globalIabService.openTapTap()
            }
        }

        // Chooser choice: runs a non-silent check against only the chosen service, on the thread
        // delivering the click. A not-licensed answer therefore shows a dialog again.
        override fun onOpenTapTapCN(dialog: TapLicenseAlertDialog) {
            dialog.dismiss()
            checkLicenseInternal(cnIabService)
        }

        override fun onOpenTapTapGlobal(dialog: TapLicenseAlertDialog) {
            dialog.dismiss()
            checkLicenseInternal(globalIabService)
        }
    }

    /**
     * Triggered by the license broadcast once showLicenseCheckingDialog has registered the
     * receiver. It runs silent checks on CN and then global, so a not-licensed answer from either
     * shows no dialog.
     */
    private val licenseReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Drops broadcasts that arrive while an earlier chain is still running.
            if (isCheckingLicense) {
                return
            }
            isCheckingLicense = true
            runAsync {
                // Runs only while TapLicenseInternal reports a current activity.
                TapLicenseInternal.currentActivity?.let {
                    // The global check runs after CN in both branches, whether the CN check
                    // succeeded or failed. isCheckingLicense is cleared only when the global check
                    // reports back.
                    checkLicenseInternal(cnIabService, true, object : TapTapCallback<Boolean> {
                        override fun onSuccess(result: Boolean) {
                            runAsync {
                                checkLicenseInternal(globalIabService, true,
                                    object : TapTapCallback<Boolean> {
                                        override fun onSuccess(result: Boolean) {
                                            isCheckingLicense = false
                                        }

                                        override fun onFail(e: TapTapException) {
                                            isCheckingLicense = false
                                        }
                                    })
                            }
                        }

                        override fun onFail(e: TapTapException) {
                            runAsync {
                                checkLicenseInternal(
                                    globalIabService,
                                    true,
                                    object : TapTapCallback<Boolean> {
                                        override fun onSuccess(result: Boolean) {
                                            isCheckingLicense = false
                                        }

                                        override fun onFail(e: TapTapException) {
                                            isCheckingLicense = false
                                        }
                                    })
                            }
                        }
                    })
                }
            }
        }
    }
    /**
     * Registered by checkLicense and removed by finishLicenseCheck. It rechecks the license when
     * the user returns to the current activity, for example after switching to the client app.
     */
    private val activityLifecycleCallback: TapActivityLifecycleCallbacks =
        object : TapActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                // Only the activity TapLicenseInternal treats as current counts. Resumes of other
                // activities are ignored.
                if (activity != TapLicenseInternal.currentActivity) {
                    return
                }
                // The user is still choosing a client, so no automatic check starts underneath the
                // chooser.
                if (licenseChooserDialog != null && licenseChooserDialog!!.isShowing) {
                    return
                }
                // Status 1 means an intent launched by checkLicenseWithIntent is still waiting for
                // its result, so no check starts. Status 2 means onCheckLicenseActivityResult has
                // just handled a result. That single resume is skipped and the status returns to
                // 0, so the next resume checks again.
                if (activityResultStatus != 1 && !isCheckingLicense && !isCheckingDLC) { // 检查授权回退
                    if (activityResultStatus == 2) {
                        activityResultStatus = 0
                        return
                    }
                    // The CN check runs silently first, so a not-licensed CN result shows no
                    // dialog before global is tried.
                    isCheckingLicense = true
                    runAsync {
                        checkLicenseInternal(
                            cnIabService,
                            false,
                            object : TapTapCallback<Boolean> {
                                override fun onSuccess(result: Boolean) {
                                    // Runs a non-silent global check only when CN reports
                                    // onSuccess(false). In this class that value is delivered only
                                    // by onCheckLicenseActivityResult. A CN failure ends the chain
                                    // without trying global.
                                    if (!result) {
                                        checkLicenseInternal(
                                            globalIabService,
                                            callback = object : TapTapCallback<Boolean> {
                                                override fun onSuccess(result: Boolean) {
                                                    isCheckingLicense = false
                                                }

                                                override fun onFail(e: TapTapException) {
                                                    isCheckingLicense = false
                                                }
                                            })
                                    } else {
                                        isCheckingLicense = false
                                    }
                                }

                                override fun onFail(e: TapTapException) {
                                    isCheckingLicense = false
                                }
                            })
                    }
                }
            }

            // Returning the status to 0 on stop means a leftover 1 or 2 cannot block the resume
            // check after the user leaves and comes back.
            override fun onActivityStopped(activity: Activity) {
                super.onActivityStopped(activity)
                activityResultStatus = 0
            }

            // Until a license has been granted through notifyLicenseResult, the callbacks stay
            // registered. finishLicenseCheck itself acts only for the current activity.
            override fun onActivityDestroyed(activity: Activity) {
                if (hasLicensed.get()) { // 授权成功后再注销回调
                    finishLicenseCheck(activity)
                }
            }
        }

    /**
     * Connects to the given service, sends the license request and handles the outcome through
     * IBillingCallback. A licensed result saves dates, tracks success, finishes the check,
     * notifies TapLicenseInternal and reports onSuccess(true). A not-licensed result shows a
     * dialog unless silence is set and reaches no callback here. Connect, send, local and thrown
     * failures each go to onFail. silence suppresses only dialogs, never the callback.
     */
    internal fun checkLicenseInternal(
        service: AbsIabService,
        silence: Boolean = false,
        callback: TapTapCallback<Boolean>? = null
    ) {
        // An uninstalled service makes this return at once, with no log, tracking or callback.
        if (!service.hasInstalled) {
            return
        }
        TapLogger.logi("TapLicense", "start checkLicenseInternal: service=$service, silence=$silence")
        // 保存服务类型
        isCheckingCNLicense = service is CNIabService

        // Local to this call and captured by the callback. It is set on a successful connect and
        // cleared by a result or by the first send failure, so at most one send failure per
        // connection is reported.
        var connectSuccess = false

        try {
            // 连接到 Tap 客户端
            service.connect(object : IBillingCallback {
                override fun onConnected(success: Boolean) {
                    if (success) {
                        connectSuccess = true
                        // The request is sent only after the connection is confirmed. Its answer
                        // arrives later through onCheckLicenseResult or onSendRequestFailed.
                        service.sendRequest()
                    } else {
                        callback?.onFail(TapTapException("connect tap client failed"))
                        TapLogger.loge("TapLicense", "checkLicenseInternal failed: no cause found")
                        LicenseTracker.trackFail(
                            "checkLicense",
                            currentLicenseSessionId,
                            mapOf("license_type" to "tap_license"),
                            -1,
                            "connect tap client failed"
                        )
                    }
                }

                override fun onSendRequestFailed(cause: Throwable?) {
                    // Ignored unless the connection succeeded and no result or earlier failure has
                    // been handled yet.
                    if (connectSuccess) {
                        connectSuccess = false
                        TapLogger.loge("TapLicense", "send check license request failed: ${cause?.message}", cause)
                        // In silent mode the failure reaches only the callback and the tracker.
                        // Otherwise the checking dialog is replaced by the not-licensed dialog.
                        if (!silence) {
                            runOnMain {
                                hideLicenseCheckingDialog()
                                UIUtil.showNotLicensedDialog(activity, dialogClickListener)
                            }
                        }

                        callback?.onFail(TapTapException("send check license request to tap failed: msg=${cause?.message}"))
                        LicenseTracker.trackFail(
                            "checkLicense",
                            currentLicenseSessionId,
                            mapOf("license_type" to "tap_license"),
                            -1,
                            "send check license request failed"
                        )
                    }
                }

                override fun onCheckLicenseResult(isLicensed: Boolean) {
                    TapLogger.logi("TapLicense", "onCheckLicenseResult: licensed=$isLicensed, service=$service")
                    // Clearing the flag makes any later send-failure report for this connection do
                    // nothing.
                    connectSuccess = false
                    if (isLicensed) {
                        // The first success stores licensedDate. A later success stores
                        // licenseAfterFiveDays once, and after both are set nothing more is
                        // written. The same two-step update appears in
                        // onCheckLicenseActivityResult.
                        if (LicenseSettings.licensedDate == 0L) {
                            LicenseSettings.saveLicensedDate()
                        } else if (LicenseSettings.licenseAfterFiveDays == 0L) {
                            LicenseSettings.saveLicenseAfterFiveDays()
                        }
                    }
                    // A not-licensed result in silent mode falls into neither branch: no dialog,
                    // no tracking and no callback.
                    if (!isLicensed && !silence) {
                        runOnMain {
                            hideLicenseCheckingDialog()
                            // With both clients installed, the user chooses which one to ask.
                            // Otherwise the single not-licensed dialog is shown.
                            if (cnIabService.hasInstalled && globalIabService.hasInstalled) { // 国内 国际 都安装了 TapTap
                                showLicenseChooserDialog()
                            } else {
                                UIUtil.showNotLicensedDialog(activity, dialogClickListener)
                            }
                        }
                    } else if (isLicensed) {
                        LicenseTracker.trackSuccess(
                            "checkLicense",
                            currentLicenseSessionId,
                            mapOf("license_type" to "tap_license")
                        )
                        // finishLicenseCheck acts only when the fragment's activity is the current
                        // one. The success notice is sent either way.
                        finishLicenseCheck(activity)
                        TapLicenseInternal.notifyLicenseSuccess("licensed")
                        // onSuccess returns Unit, which is never null. The service is therefore
                        // destroyed here only when no callback was passed.
                        callback?.onSuccess(true) ?: run {
                            service.destroy()
                        }
                    }
                }

                // Local errors reported by the service skip dialogs even when silence is false.
                override fun onBillingLocalException(message: String) {
                    callback?.onFail(TapTapException("checkLicenseInternal failed: cause=$message, service=$service"))
                    TapLogger.loge("TapLicense", "checkLicenseInternal failed: cause=$message, service=$service")
                    LicenseTracker.trackFail(
                        "checkLicense",
                        currentLicenseSessionId,
                        mapOf("license_type" to "tap_license"),
                        -1,
                        message
                    )
                }
            })
        } catch (e: Throwable) {
            // Anything thrown while starting the connection is reported like a connect failure,
            // with the exception message.
            callback?.onFail(TapTapException("checkLicenseInternal failed: cause=${e.message}"))
            TapLogger.loge("TapLicense", "checkLicenseInternal failed: cause=${e.message}", e)
            LicenseTracker.trackFail(
                "checkLicense",
                currentLicenseSessionId,
                mapOf("license_type" to "tap_license"),
                -1,
                e.message
            )
        }
    }

    /**
     * Read by the lifecycle callback's onActivityDestroyed. Set only by notifyLicenseResult.
     */
    private val hasLicensed = AtomicBoolean(false)
    /**
     * Request code of the latest intent-based license check, in the range 1000..1999.
     * onActivityResult compares against it. It is -1 until the first launch.
     */
    private var licenseRandomRequestCode = -1 // 检查授权的随机数
    internal var currentLicenseSessionId = ""
    /**
     * Intent and request code of the latest startActivityForResultCached launch. They are kept so
     * onResume can launch once more if no result has arrived, and are cleared by a matching
     * result, onStop or a failed launch.
     */
    private var cachedResultIntent: Intent? = null
    private var cachedResultRequestCode: Int = -1
    private var hasRetriedCachedResult = false
    /**
     * SKUs of the current query; getCurrentSkuList answers for exactly these. purchaseDLC empties
     * the list.
     */
    private val dlcSkuList = mutableListOf<String>()
    internal var dlcRandomRequestCode = -1 // 查询 dlc 的随机数
    internal var currentDlcCmd = -1 // 当前查询的命令：0 查询 1 购买
    private var purchasingSkuId = "" // 查询中的 skuId
    private var currentPurchaseSessionId = ""
    /**
     * Set to 1 by checkLicenseWithIntent and to 2 when its result is handled. It goes back to 0 on
     * a launch failure, a retry failure, an activity stop, or the skipped resume.
     */
    private var activityResultStatus = 0 // activity result 状态：0 初始状态 1 SENT_INTENT状态 2 activity回调

    /**
     * Resets all three fields together, so onResume finds nothing to retry.
     */
    private fun clearCachedResult() {
        cachedResultIntent = null
        cachedResultRequestCode = -1
        hasRetriedCachedResult = false
    }

    // 检查授权
    fun checkLicense(forceCheck: Boolean) {
        // A new session id per call ties the start, success and fail tracking events of this check
        // together. The tracked type is local_license unless forceCheck is set.
        currentLicenseSessionId = generateSessionId()
        LicenseTracker.trackStart(
            "checkLicense",
            currentLicenseSessionId,
            mapOf("license_type" to if (forceCheck) "tap_license" else "local_license")
        )
        // Registration happens before the install check, so both callbacks are active even when no
        // client is installed.
        TapLicenseInternal.registerLicenseCallback(this)
        TapActivityLifecycleTracker.registerActivityLifecycleCallbacks(activityLifecycleCallback)
        // With neither client installed, only the not-installed dialog is shown and no check runs.
        if (!cnIabService.hasInstalled && !globalIabService.hasInstalled) {
            UIUtil.showNotInstalledDialog(activity, dialogClickListener)
            return
        }
        // 优先判断本地授权状态，再进行下一步检查授权
        if (!forceCheck && LicenseSettings.licensed) {
            // The stored licensed flag is accepted without contacting a client, unless forceCheck
            // asks for a fresh check.
            TapLicenseInternal.notifyLicenseSuccess("settings licensed")
            LicenseTracker.trackSuccess(
                "checkLicense",
                currentLicenseSessionId,
                mapOf("license_type" to "local_license")
            )
            return
        }

        // With both clients installed, the CN check runs silently first, then global. With one
        // installed, that one runs with dialogs.
        if (cnIabService.hasInstalled && globalIabService.hasInstalled) {
            // 国内外都安装
            // 双地区请求
            checkLicenseBothRegion()
        } else {
            if (cnIabService.hasInstalled) {
                // 只有 cn 请求
                runAsync {
                    checkLicenseInternal(cnIabService)
                }
            } else if (globalIabService.hasInstalled) {
                // 只有 global 请求
                runAsync {
                    checkLicenseInternal(globalIabService)
                }
            }
        }
    }

    /**
     * Chains CN, then global. CN is silent, so its not-licensed answer shows no dialog; global is
     * not silent. Global starts from both CN's onSuccess and onFail, so it runs even after a CN
     * success.
     */
    private fun checkLicenseBothRegion() {
        runAsync {
            checkLicenseInternal(cnIabService, true, object : TapTapCallback<Boolean> {
                override fun onSuccess(cnLicensed: Boolean) {
                    runAsync {
                        checkLicenseInternal(globalIabService)
                    }
                }

                override fun onFail(e: TapTapException) {
                    runAsync {
                        checkLicenseInternal(globalIabService)
                    }
                }
            })
        }
    }

    /**
     * Undoes what checkLicense and showLicenseCheckingDialog set up: both callbacks, both service
     * connections and the receiver. A call for any activity other than the current one does
     * nothing.
     */
    internal fun finishLicenseCheck(activity: Activity?) {
        if (activity != null && activity == TapLicenseInternal.currentActivity) {
            TapLicenseInternal.unregisterLicenseCallback(this)
            TapActivityLifecycleTracker.unregisterActivityLifecycleCallbacks(activityLifecycleCallback)
            cnIabService.destroy()
            globalIabService.destroy()
            if (hasReceiverRegistered) {
                try {
                    // Unregistering can throw. The exception is printed and the flag is cleared
                    // anyway.
                    activity.unregisterReceiver(licenseReceiver)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                hasReceiverRegistered = false
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        TapLogger.logi("TapLicense", "checkLicenseWithIntent onActivityResult resultCode : $resultCode ")
        // The two random ranges do not overlap, so the request code alone tells license results
        // from DLC results. Any other request code is ignored.
        when (requestCode) {
            licenseRandomRequestCode -> {
                clearCachedResult()
                onCheckLicenseActivityResult(resultCode, data)
            }
            dlcRandomRequestCode -> {
                clearCachedResult()
                onDlcActivityResult(resultCode, data)
            }
            else -> {
            }
        }
    }

    internal fun checkLicenseWithIntent(licenseIntent: Intent) {
        activityResultStatus = 1
        // Random.nextInt(0, 1000) gives 0..999, so the code lies in 1000..1999. For example, 437
        // gives 1437.
        licenseRandomRequestCode =
            Random.nextInt(0, 1000) + REQUEST_CODE_LICENSE_BASE
        // After a failed launch the status returns to 0, so resume checks are not blocked, and
        // nothing is left cached for a retry.
        try {
            startActivityForResultCached(licenseIntent, licenseRandomRequestCode)
        } catch (t: Throwable) {
            TapLogger.logi("TapLicense", "checkLicenseWithIntent error : ${t.message} ")
            t.printStackTrace()
            activityResultStatus = 0
            clearCachedResult()
        }
    }

    private fun onCheckLicenseActivityResult(resultCode: Int, data: Intent?) {
        // Status 2 makes the next matching resume skip its automatic check, because this result is
        // already handled.
        activityResultStatus = 2
        hideLicenseCheckingDialog()
        // Licensed only with RESULT_OK and RESPONSE_CODE 0. A missing extra falls back to 6, and
        // null data gives null; both count as not licensed, as does any other resultCode.
        val isLicensed = if (resultCode == Activity.RESULT_OK) { // 授权成功
            val responseCode = data?.getIntExtra("RESPONSE_CODE", 6)
            responseCode != null && responseCode == 0
        } else {
            false
        }
        // Results of intents started for checkLicenseInternal go back to its saved callback and
        // silence setting instead of the general path below.
        if (isLicenseResultFromCheckLicenseInternal) {
            // 来自 checkLicenseInternal 接口
            isLicenseResultFromCheckLicenseInternal = false
            val callback = pendingLicenseCheckCallback
            val silence = pendingLicenseCheckSilence
            val service = pendingLicenseCheckService
            pendingLicenseCheckCallback = null
            pendingLicenseCheckSilence = false
            pendingLicenseCheckService = null

            TapLogger.logi(
                "TapLicense",
                "checkLicenseInternal intent result: licensed=$isLicensed, service=$service"
            )
            // Unlike the connection path, this callback receives false through onSuccess rather
            // than through onFail.
            callback?.onSuccess(isLicensed)

            if (!isLicensed && !silence) {
                runOnMain {
                    // 未授权提示
                    if (cnIabService.hasInstalled && globalIabService.hasInstalled) {
                        // 国内外都安装
                        if (activity.isFinishing || activity.isDestroyed) {
                            // The chooser needs a live activity, so a finishing or destroyed
                            // activity gets no dialog.
                            return@runOnMain
                        }
                        showLicenseChooserDialog()
                    } else {
                        UIUtil.showNotLicensedDialog(activity, dialogClickListener)
                    }
                }
            } else if (isLicensed) {
                // 授权成功
                if (LicenseSettings.licensedDate == 0L) {
                    // Same two-step date storage as in checkLicenseInternal.
                    LicenseSettings.saveLicensedDate()
                } else if (LicenseSettings.licenseAfterFiveDays == 0L) {
                    LicenseSettings.saveLicenseAfterFiveDays()
                }
                LicenseTracker.trackSuccess(
                    "checkLicense",
                    currentLicenseSessionId,
                    mapOf("license_type" to "tap_license")
                )
                finishLicenseCheck(activity)
                TapLicenseInternal.notifyLicenseSuccess("licensed")
                // Destroys the service that started the intent. finishLicenseCheck above has
                // already run for the current activity.
                service?.destroy()
            }

            return
        }

        // General path: success goes through notifyLicenseResult, which also tracks and notifies.
        // Failure shows the not-licensed dialog directly rather than through notifyLicenseResult.
        if (isLicensed) {
            // 授权成功
            if (LicenseSettings.licensedDate == 0L) {
                LicenseSettings.saveLicensedDate()
            } else if (LicenseSettings.licenseAfterFiveDays == 0L) {
                LicenseSettings.saveLicenseAfterFiveDays()
            }
            notifyLicenseResult(isSuccess = true, needNotifyUser = true)
        } else {
            // 未授权提示
            UIUtil.showNotLicensedDialog(activity, dialogClickListener)
        }
    }

    /**
     * Maps the DLC result to the codes handed to TapLicenseInternal. A query yields 0 with the SKU
     * map, or 2 with null. A purchase yields status 1, 0 or -1. When currentDlcCmd is neither 0
     * nor 1, nothing is reported.
     */
    private fun onDlcActivityResult(resultCode: Int, data: Intent?) {
        when {
            resultCode == Activity.RESULT_OK -> {
                // 处理授权成功
                val responseCode = data?.getIntExtra("RESPONSE_CODE", 6)
                // Purchase data is stored whenever it is present, even if RESPONSE_CODE is not 0.
                val purchaseData = data?.getStringExtra("INAPP_PURCHASE_DATA")
                purchaseData?.also {
                    LicenseSettings.savePurchaseData(it)
                }

                // Same RESPONSE_CODE rule as for license results: only 0 counts, and a missing
                // extra defaults to 6.
                if (responseCode != null && responseCode == 0) {
                    initInventory(purchaseData)
                    if (currentDlcCmd == 0) {
                        notifyQueryDLCResult(0, getCurrentSkuList())
                    } else if (currentDlcCmd == 1) {
                        val status =
                            if (TapLicenseInternal.getDLCInventory().hasPurchased(purchasingSkuId)) 1 else 0
                        notifyPurchaseDLCResult(purchasingSkuId, status)
                    }
                } else {
                    if (currentDlcCmd == 0) {
                        notifyQueryDLCResult(2, null)
                    } else if (currentDlcCmd == 1) {
                        notifyPurchaseDLCResult(
                            purchasingSkuId,
                            -1
                        )
                    }
                }
            }
            // The result was not OK, for example because the user backed out, so the pending query
            // or purchase is reported as failed.
            currentDlcCmd == 0 -> {
                notifyQueryDLCResult(2, null)
            }
            currentDlcCmd == 1 -> {
                notifyPurchaseDLCResult(
                    purchasingSkuId,
                    -1
                )
            }
        }
    }

    /**
     * Records the outcome in hasLicensed, then either finishes the check or shows the not-licensed
     * dialog. needNotifyUser false skips tracking and the success notice, but still hides the
     * dialog, moves the task forward and finishes.
     */
    internal fun notifyLicenseResult(isSuccess: Boolean, needNotifyUser: Boolean) {
        hasLicensed.set(isSuccess)
        if (isSuccess) {
            if (needNotifyUser) {
                LicenseTracker.trackSuccess(
                    "checkLicense",
                    currentLicenseSessionId,
                    mapOf("license_type" to "tap_license")
                )
                TapLicenseInternal.notifyLicenseSuccess("license success")
            }
            runOnMain {
                hideLicenseCheckingDialog()
                // Brings the game's task forward, since the result may arrive while the client app
                // is in front.
                moveGameToFront()
                finishLicenseCheck(activity)
            }
        } else {
            // 未授权提示
            runOnMain {
                hideLicenseCheckingDialog()
                // A new dialog is shown only when none exists or the previous one is closed, so
                // dialogs do not stack.
                if (noLicenseDialog == null || noLicenseDialog?.isShowing == false) {
                    noLicenseDialog =
                        UIUtil.showNotLicensedDialog(activity, dialogClickListener)
                }
            }
        }
    }

    private fun hideLicenseCheckingDialog() {
        licenseCheckingDialog?.dismiss()
        licenseCheckingDialog = null
    }

    /**
     * Uses the activity's task id and does nothing when the fragment is detached.
     * MOVE_TASK_WITH_HOME also brings the home screen in behind the task.
     */
    private fun moveGameToFront() {
        activity?.also {
            val id = it.taskId
            val activityManager = it.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            activityManager.moveTaskToFront(id, ActivityManager.MOVE_TASK_WITH_HOME)
        }
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    internal fun showLicenseCheckingDialog() {
        licenseCheckingDialog = UIUtil.showLicenseCheckingDialog(this.activity)
        // Registers the receiver once, so the broadcast can restart the check while this dialog is
        // up. From API 33 the exported flag is passed so that broadcasts from the client app's
        // process are delivered.
        if (!hasReceiverRegistered) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity?.registerReceiver(
                    licenseReceiver,
                    receiverFilter,
                    Context.RECEIVER_EXPORTED
                )
            } else {
                activity?.registerReceiver(licenseReceiver, receiverFilter)
            }
            hasReceiverRegistered = true
        }
    }

    /**
     * Posted through runOnMain because callers include result callbacks. Each entry uses the icon
     * and label its service supplies, and the buttons route to onOpenTapTapCN or
     * onOpenTapTapGlobal.
     */
    internal fun showLicenseChooserDialog() {
        runOnMain {
            val iconTitleCn = TapIconTitle(cnIabService.drawable, cnIabService.label)
            val iconTitleGlobal = TapIconTitle(globalIabService.drawable, globalIabService.label)
            licenseChooserDialog = UIUtil.showLicenseChooserDialog(
                this.activity,
                dialogClickListener,
                iconTitleCn,
                iconTitleGlobal
            )
        }
    }

    /**
     * Every activity-for-result launch in this class goes through here, so onResume can relaunch
     * it once. The retry flag is reset for each new launch.
     */
    internal fun startActivityForResultCached(intent: Intent, requestCode: Int) {
        cachedResultIntent = intent
        cachedResultRequestCode = requestCode
        hasRetriedCachedResult = false
        startActivityForResult(intent, requestCode)
    }

    override fun onResume() {
        super.onResume()
        TapLogger.logi("TapLicense", "LicenseFragment Resume ")
        // A cached intent that is still present on resume means no result has come back for the
        // last launch.
        if (cachedResultIntent != null && cachedResultRequestCode >= 0) {
            retryCachedStartActivityForResultOnce()
        }
    }

    private fun retryCachedStartActivityForResultOnce() {
        // At most one retry per launch. startActivityForResultCached resets this flag.
        if (hasRetriedCachedResult) return

        val cachedIntent = cachedResultIntent
        val requestCode = cachedResultRequestCode
        // There is nothing to retry, or the fragment is no longer added and cannot start
        // activities.
        if (cachedIntent == null || requestCode < 0 || !isAdded) return

        hasRetriedCachedResult = true
        TapLogger.logw(
            "TapLicense",
            "Fragment onResume with SENT, retry startActivityForResult once requestCode=$requestCode"
        )
        try {
            // Reuses the same request code, so onActivityResult routes the answer just as for the
            // first launch.
            startActivityForResult(cachedIntent, requestCode)
        } catch (t: Throwable) {
            TapLogger.loge("TapLicense", "retry startActivityForResult failed", t)
            // After a failed retry, the cache is dropped and the status reset, so resume checks
            // can run again.
            clearCachedResult()
            activityResultStatus = 0
        }
    }

    /**
     * Clearing on stop means only a resume reached without passing through onStop retries the
     * cached launch.
     */
    override fun onStop() {
        super.onStop()
        clearCachedResult()
    }

    /**
     * Called through the license callback registered in checkLicense. The work is done, so the
     * fragment removes itself.
     */
    override fun onLicenseSuccess() {
        removeSelf()
    }

    /**
     * Query and purchase outcomes both end the DLC session: the fragment removes itself and stops
     * listening for DLC results.
     */
    override fun onQueryResult(resultCode: Int, resultList: HashMap<String, Int>?) {
        removeSelf()
        TapLicenseInternal.unregisterDLCCallback(this)
    }

    override fun onPurchaseResult(skuId: String, status: Int) {
        removeSelf()
        TapLicenseInternal.unregisterDLCCallback(this)
    }

    /**
     * Starts a DLC query. It registers for the result, stores the SKUs, tracks the start under a
     * new session id, and launches the client's billing activity with cmd query; the answer
     * arrives in onDlcActivityResult. Synchronized on the fragment, so two callers cannot
     * interleave their updates to the SKU list.
     */
    @Synchronized
    @SuppressLint("QueryPermissionsNeeded")
    fun queryDLC(skuList: List<String>) {
        isCheckingDLC = true
        TapLicenseInternal.registerDLCCallback(this)
        dlcSkuList.run {
            clear()
            addAll(skuList)
        }
        TapLogger.logi("TapLicense", "queryDLC start ")
        currentPurchaseSessionId = generateSessionId()
        // The tracking parameter is the comma-joined list; for example, ["a","b"] gives "a,b".
        val apiParams = mapOf("sku_ids" to dlcSkuList.joinToString(","))
        LicenseTracker.trackStart("queryDLC", currentPurchaseSessionId, apiParams)
        runOnMain {
            val intent = Intent().apply {
                action = "com.play.taptap.billing.InAppBillingAct"
                putExtra("cmd", "query")
                putExtra("pkg", activity.packageName)
            }
            var hasError = false
            try {
                // Only activities from the installed CN or global client package are accepted.
                // Other packages handling the same action are not used.
                val targetPackage = resolveBillingPackage(intent)
                if (targetPackage != null) {
                    // 存在
                    intent.`package` = targetPackage
                    // From here on, true means the launch was attempted. A throw after this point
                    // is tracked as a send failure. A missing package, or a throw during
                    // resolution, leads to the not-installed branch below.
                    hasError = true
                    dlcRandomRequestCode =
                        Random.nextInt(0, 1000) + REQUEST_CODE_DLC_BASE
                    currentDlcCmd = 0
                    startActivityForResultCached(intent, dlcRandomRequestCode)
                }
            } catch (t: Throwable) {
                TapLogger.logi("TapLicense", "queryDLC startActivity failed ")
                t.printStackTrace()
                if (hasError) {
                    LicenseTracker.trackFail(
                        "queryDLC",
                        currentPurchaseSessionId,
                        apiParams,
                        -1,
                        "send request failed :${t.message}"
                    )
                }
            }

            // Reached when no known client package resolves the billing action or resolution
            // threw. The user sees the not-installed dialog.
            if (!hasError) {
                LicenseTracker.trackFail(
                    "queryDLC",
                    currentPurchaseSessionId,
                    apiParams,
                    -1,
                    "tap client not installed"
                )
                UIUtil.showNotInstalledDialog(activity, dialogClickListener)
            }
        }
    }

    /**
     * Detaches this fragment. It falls back to the activity's manager when fragmentManager is
     * null, and does nothing if both are missing.
     */
    private fun removeSelf() {
        runOnMain {
            var manager = this.fragmentManager
            if (manager == null) {
                activity?.also {  manager = it.fragmentManager }
            }
            manager?.also {
                // From API 24 the removal runs immediately, so a launch call right after will not
                // find this fragment; older versions queue it. State loss is allowed because
                // results may arrive after the activity has saved its state.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    it.beginTransaction()
                        .remove(this)
                        .commitNowAllowingStateLoss()
                } else {
                    it.beginTransaction().remove(this).commitAllowingStateLoss()
                }
            }
        }
    }

    /**
     * Rebuilds the shared DLC inventory from the "list" array of the purchase JSON. Null or empty
     * text, or JSON that fails to parse, leaves the inventory untouched. Valid JSON with a missing
     * or empty list clears it.
     */
    private fun initInventory(purchasedData: String?) {
        purchasedData?.takeIf { it.isNotEmpty() }?.also {
            try {
                val jsonObject = JSONObject(it)
                val dataList = jsonObject.optJSONArray("list")?.takeIf { array -> array.length() > 0 }
                // Cleared before adding, so the inventory reflects only the latest purchase data.
                TapLicenseInternal.getDLCInventory().clear()
                dataList?.let { list ->
                    val len = list.length()
                    // Each array entry is turned back into text and parsed into PurchaseInfo. If
                    // an entry throws, the catch below ends the loop, and the entries already
                    // added remain.
                    repeat(len) { index: Int ->
                        val dlcData: PurchaseInfo? =
                            TapJson.fromJson(list.optJSONObject(index).toString())
                        TapLicenseInternal.getDLCInventory().addPurchaseInfo(dlcData)
                    }
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }

    /**
     * resultCode 0 is tracked as success and any other value as failure. isCheckingDLC is cleared
     * before the result goes to TapLicenseInternal.
     */
    private fun notifyQueryDLCResult(resultCode: Int, resultList: HashMap<String, Int>?) {
        val apiParams = mapOf("sku_ids" to dlcSkuList.joinToString(","))
        if (resultCode == 0) {
            LicenseTracker.trackSuccess("queryDLC", currentPurchaseSessionId, apiParams)
        } else {
            LicenseTracker.trackFail("queryDLC", currentPurchaseSessionId, apiParams, -1, "query dlc failed")
        }
        isCheckingDLC = false
        TapLicenseInternal.notifyQueryDLCResult(resultCode, resultList)
    }

    /**
     * Status 1 is tracked as success; 0 and -1 both count as failure.
     */
    internal fun notifyPurchaseDLCResult(skuId: String, skuStatus: Int) {
        isCheckingDLC = false
        TapLicenseInternal.notifyPurchaseDLCResult(skuId, skuStatus)
        if (skuStatus == 1) {
            LicenseTracker.trackSuccess(
                "purchaseDLC",
                currentPurchaseSessionId,
                mapOf("sku_id" to skuId)
            )
        } else {
            LicenseTracker.trackFail(
                "purchaseDLC",
                currentPurchaseSessionId,
                mapOf("sku_id" to skuId),
                -1,
                "purchase dlc failed"
            )
        }
    }

    /**
     * Starts a DLC purchase for one SKU. It clears the query list so getCurrentSkuList does not
     * answer for old SKUs, stores the SKU for onDlcActivityResult, and launches the billing
     * activity with cmd purchase.
     */
    @Synchronized
    fun purchaseDLC(skuId: String) {
        isCheckingDLC = true
        dlcSkuList.clear()
        purchasingSkuId = skuId
        currentPurchaseSessionId = generateSessionId()
        LicenseTracker.trackStart(
            "purchaseDLC",
            currentPurchaseSessionId,
            mapOf("sku_id" to skuId)
        )
        runOnMain {
            // Registration happens inside the posted block, before resolution, so an immediate
            // failure still reaches the registered callback.
            TapLicenseInternal.registerDLCCallback(this)
            val intent = Intent().apply {
                action = "com.play.taptap.billing.InAppBillingAct"
                putExtra("cmd", "purchase")
                putExtra("pkg", activity.packageName)
                putExtra("skuId", skuId)
            }
            try {
                // When no known client resolves the action, the purchase fails at once with status
                // -1 and nothing is launched.
                intent.`package` = resolveBillingPackage(intent) ?: run {
                    notifyPurchaseDLCResult(skuId, -1)
                    return@runOnMain
                }
                dlcRandomRequestCode = Random.nextInt(0, 1000) + REQUEST_CODE_DLC_BASE
                currentDlcCmd = 1
                startActivityForResultCached(intent, dlcRandomRequestCode)
            } catch (t: Throwable) {
                t.printStackTrace()
                notifyPurchaseDLCResult(skuId, -1)
            }
        }
    }

    /**
     * Returns the first package that belongs to an installed CN or global service, in the order
     * the package manager lists the resolving activities; null when none match. With both clients
     * installed, that order decides which client is used.
     */
    private fun resolveBillingPackage(intent: Intent): String? {
        val ras: List<ResolveInfo> = activity.packageManager.queryIntentActivities(intent, 0)
        val knownPackages = listOf(cnIabService, globalIabService)
            .filter { it.hasInstalled }
            .map { it.packageName }
        return ras.mapNotNull { it.activityInfo?.packageName }.firstOrNull { it in knownPackages }
    }

    /**
     * One entry per distinct requested SKU: 1 when the inventory lists it as purchased, otherwise
     * 0. For example, ["a","b"] with only "a" bought gives {a=1, b=0}.
     */
    private fun getCurrentSkuList(): HashMap<String, Int> {
        val purchasedMap = hashMapOf<String, Int>()
        dlcSkuList.forEach { skuId ->
            purchasedMap[skuId] =
                if (TapLicenseInternal.getDLCInventory().hasPurchased(skuId)) 1 else 0
        }
        return purchasedMap
    }

    /**
     * Targets the CN client when the latest check was for CN, otherwise the global client if it is
     * installed. If neither applies, the intent has no package.
     */
    internal fun getLicenseCheckIntent(): Intent {
        val intent = Intent().apply {
            action = "com.play.taptap.billing.CheckLicenseAct"
            putExtra("apiVersion", 3)
            putExtra("packageName", activity?.packageName)
            putExtra("wakeUp", 0)
        }
        when {
            isCheckingCNLicense -> intent.`package` = cnIabService.packageName
            globalIabService.hasInstalled -> intent.`package` = globalIabService.packageName
        }
        return intent
    }

    companion object {
        /**
         * Used both to find and to add the fragment, which keeps one instance per activity's
         * fragment manager.
         */
        private const val TAG = "LICENSE_FRAGMENT_TAG"

        private const val REQUEST_CODE_LICENSE_BASE = 1000
        private const val REQUEST_CODE_DLC_BASE = 2000

        /**
         * Returns the fragment already added under TAG to this activity, or creates and adds a new
         * one.
         */
        fun launch(activity: Activity): TapLicenseFragment {
            var instance: TapLicenseFragment? = null

            // 调用系统API获取 TapLicenseFragment
            val fm = activity.fragmentManager
            fm.findFragmentByTag(TAG)?.also {
                // A fragment under this tag that is of another type is treated as absent, and a
                // new one is added.
                instance = it as? TapLicenseFragment
            }

            when (instance) {
                null -> {
                    instance = TapLicenseFragment()
                    // From API 24, commitNow attaches the fragment before returning. Older
                    // versions queue the add, so the fragment is attached later.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        fm.beginTransaction().add(instance, TAG).commitNowAllowingStateLoss()
                    } else {
                        fm.beginTransaction().add(instance, TAG).commitAllowingStateLoss()
                    }
                }
            }

            // Non-null here, since the null branch assigns it.
            return instance!!
        }
    }
}
