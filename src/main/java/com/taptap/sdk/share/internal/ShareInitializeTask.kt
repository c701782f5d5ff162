package com.taptap.sdk.share.internal

import android.content.Context
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.share.utils.TapTapShareUtil
import com.taptap.sdk.startup.task.InitializeTask

/**
 * Run by the TapTap startup runtime at SDK init: reports whether a TapTap client can take shares.
 */
internal class ShareInitializeTask : InitializeTask {
    override fun execute(context: Context, options: TapTapSdkOptions) {
        TapLogger.logi("TapShare", "init: clientId=${options.clientId}, client installed=${TapTapShareUtil.checkTapTapInstall(context)}")
    }
}
