// Stand-in for the TapTap SDK initializer: the guard every public TapTap module call passes
// first. True once the stand-in TapTapSdk.init has run.
package com.taptap.sdk.initializer.api.check

import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.kit.internal.TapLogger

object TapSdkChecker {
    @JvmStatic
    fun checkInitialize(): Boolean {
        if (!TapTapSdk.initialized) TapLogger.loge("TapSdk", "TapTap SDK is not initialized, call TapTapSdk.init first")
        return TapTapSdk.initialized
    }
}
