/*
 * Used as the callback for an earlier license check. When that check reports unlicensed or fails,
 * it falls back to a silent check on the fragment's global service. The chooser dialog appears
 * only if that global check also returns false or fails. A true result from either check shows
 * nothing.
 */
package com.taptap.sdk.license.internal

import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

internal class BothRegionLicenseCallback(
    private val licenseFragment: TapLicenseFragment,
) : TapTapCallback<Boolean> {
    override fun onSuccess(result: Boolean) {
        // A true result stops here, with no further check and no dialog.
        if (!result) {
            licenseFragment.checkLicenseInternal(
                service = licenseFragment.globalIabService,
                silence = true,
                callback = object : TapTapCallback<Boolean> {
                    override fun onSuccess(result: Boolean) {
                        if (!result) {
                            licenseFragment.showLicenseChooserDialog()
                        }
                    }

                    override fun onFail(exception: TapTapException) {
                        licenseFragment.showLicenseChooserDialog()
                    }
                },
            )
        }
    }

    /**
     * An error from the earlier check takes the same fallback path as a false result, so both lead
     * to the global check and possibly the chooser.
     */
    override fun onFail(exception: TapTapException) {
        licenseFragment.checkLicenseInternal(
            service = licenseFragment.globalIabService,
            silence = true,
            callback = object : TapTapCallback<Boolean> {
                override fun onSuccess(result: Boolean) {
                    if (!result) {
                        licenseFragment.showLicenseChooserDialog()
                    }
                }

                override fun onFail(exception: TapTapException) {
                    licenseFragment.showLicenseChooserDialog()
                }
            },
        )
    }
}
