package com.taptap.sdk.moment

import android.content.Context
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.startup.task.InitializeTask

/**
 * Run by the TapTap startup runtime at SDK init: gives the moment module its region and client.
 */
internal class MomentInitializeTask : InitializeTask {
    override fun execute(context: Context, options: TapTapSdkOptions) {
        TapMomentInternal.init(options)
    }
}
