/*
 * Handles the license check in two stages. Its own onSuccess means the service is reachable, and
 * it then calls service.checkLicense. That result is written to the shared licensed ref and passed
 * to the caller's callback before any UI work happens. An unlicensed, non-silent result opens
 * TapTap and shows the checking dialog on the main thread. A licensed result tracks success,
 * finishes the fragment's check, notifies TapLicenseInternal and then destroys the service. If the
 * license query itself fails, the fragment's pending fields are filled in and an intent-based
 * check is started instead.
 */
package com.taptap.sdk.license.internal

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.license.billingservice.AbsIabService
import com.taptap.sdk.license.extensions.runOnMain
import kotlin.jvm.internal.Ref

internal class InternalLicenseCheckCallback(
    private val service: AbsIabService,
    private val licensed: Ref.BooleanRef,
    private val callback: TapTapCallback<Boolean>?,
    private val silence: Boolean,
    private val licenseFragment: TapLicenseFragment,
) : TapTapCallback<Boolean> {
    override fun onSuccess(result: Boolean) {
        // Service is available, now query the license itself
        service.checkLicense(object : TapTapCallback<Boolean> {
            override fun onSuccess(result: Boolean) {
                licensed.element = result
                callback?.onSuccess(result)

                TapLogger.logi("TapLicense", "checkLicenseInternal result: success=$result, service=$service, licensed=${licensed.element}")

                // A silent unlicensed result changes no UI, because the callback has already
                // received false.
                if (!licensed.element && !silence) {
                    runOnMain {
                        service.openTapTap()
                        licenseFragment.showLicenseCheckingDialog()
                    }
                } else if (licensed.element) {
                    LicenseTracker.trackSuccess(
                        "checkLicense",
                        licenseFragment.currentLicenseSessionId,
                        mapOf("license_type" to "tap_license"),
                    )
                    licenseFragment.finishLicenseCheck(licenseFragment.activity)
                    TapLicenseInternal.notifyLicenseSuccess("licensed")
                    service.destroy()
                }
            }

            override fun onFail(exception: TapTapException) {
                TapLogger.logi("TapLicense", "checkLicenseInternal aidl service failed, so try startActivityForResult")
                // All four pending fields are set before checkLicenseWithIntent is posted to the
                // main thread, so they are already stored when it runs.
                licenseFragment.isLicenseResultFromCheckLicenseInternal = true
                licenseFragment.pendingLicenseCheckCallback = callback
                licenseFragment.pendingLicenseCheckSilence = silence
                licenseFragment.pendingLicenseCheckService = service
                runOnMain { licenseFragment.checkLicenseWithIntent(licenseFragment.getLicenseCheckIntent()) }
            }
        })
    }

    /**
     * No callback is invoked here. The caller's callback gets no answer, and licensed keeps its
     * previous value.
     */
    override fun onFail(exception: TapTapException) {
        // Failure to reach the service is ignored here
    }
}
