package com.taptap.sdk.license.internal

import android.content.Context
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.license.utils.LicenseSettings
import com.taptap.sdk.startup.task.InitializeTask

/**
 * Run by the TapTap startup runtime at SDK init: gives the settings their storage and records the
 * module's init.
 */
internal class LicenseInitializeTask : InitializeTask {
    override fun execute(context: Context, options: TapTapSdkOptions) {
        LicenseSettings.init(context)
        LicenseTracker.trackInit()
    }
}
