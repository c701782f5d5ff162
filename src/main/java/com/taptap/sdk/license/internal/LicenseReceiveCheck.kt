/*
 * Runs a silent license check on the fragment's CN service when isCheckingCNLicense is set, and on
 * its global service otherwise. In both branches, success clears isCheckingLicense and reports the
 * returned result, while failure clears it and reports false. The second argument to
 * notifyLicenseResult is false in all four callbacks.
 */
package com.taptap.sdk.license.internal

import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

internal class LicenseReceiveCheck(
    private val licenseFragment: TapLicenseFragment,
) {
    fun execute() {
        // Unlike ActivityResumedLicenseCheck, this does not test hasInstalled, so the chosen
        // service is queried even when it is not installed.
        if (licenseFragment.isCheckingCNLicense) {
            licenseFragment.checkLicenseInternal(
                service = licenseFragment.cnIabService,
                silence = true,
                callback = object : TapTapCallback<Boolean> {
                    override fun onSuccess(result: Boolean) {
                        licenseFragment.isCheckingLicense = false
                        licenseFragment.notifyLicenseResult(result, false)
                    }

                    override fun onFail(exception: TapTapException) {
                        licenseFragment.isCheckingLicense = false
                        // Any error is reported as unlicensed and is not passed on.
                        licenseFragment.notifyLicenseResult(false, false)
                    }
                },
            )
        } else {
            licenseFragment.checkLicenseInternal(
                service = licenseFragment.globalIabService,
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
}
