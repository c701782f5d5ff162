/*
 * When the activity resumes, runs a silent license check on the billing service the fragment is
 * currently using: the CN service if isCheckingCNLicense is set, otherwise the global one. Either
 * outcome clears isCheckingLicense and reports the result, and a failure is reported as
 * unlicensed.
 */
package com.taptap.sdk.license.internal

import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

internal class ActivityResumedLicenseCheck(
    private val licenseFragment: TapLicenseFragment,
) {
    fun execute() {
        val service = if (licenseFragment.isCheckingCNLicense) {
            licenseFragment.cnIabService
        } else {
            licenseFragment.globalIabService
        }

        // If the service is not installed, nothing is checked or reported, and isCheckingLicense
        // keeps whatever value it already had.
        if (!service.hasInstalled) {
            return
        }

        licenseFragment.checkLicenseInternal(
            service = service,
            silence = true,
            callback = object : TapTapCallback<Boolean> {
                override fun onSuccess(result: Boolean) {
                    licenseFragment.isCheckingLicense = false
                    licenseFragment.notifyLicenseResult(result, false)
                }

                override fun onFail(exception: TapTapException) {
                    licenseFragment.isCheckingLicense = false
                    licenseFragment.notifyLicenseResult(false, false)
                }
            },
        )
    }
}
