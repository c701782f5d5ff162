/*
 * Handles the result of fetching the real-name configuration for the held activity. Both paths
 * dismiss the loading UI first. Success then moves on to user identification, while failure logs
 * the error and reports code 1200.
 */
package com.taptap.sdk.compliance.internal

import android.app.Activity
import com.taptap.sdk.compliance.bean.RealNameConfig
import com.taptap.sdk.compliance.widget.ComplianceUIHelper
import com.taptap.sdk.kit.internal.logError
import com.taptap.sdk.kit.internal.logInfo
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

internal class StartupCallback(private val activity: Activity) : TapTapCallback<RealNameConfig> {
    override fun onSuccess(result: RealNameConfig) {
        ComplianceUIHelper.dismissLoading()
        TapComplianceInternal.checkUserIdentification(activity = activity)
        logInfo("fetchRealNameConfig success: result=$result")
    }

    override fun onFail(exception: TapTapException) {
        ComplianceUIHelper.dismissLoading()
        logError("fetchRealNameConfig fail: cause ${exception.message}", exception)
        // On failure, identification is never started; the caller sees only code 1200 with a fixed
        // description, and the exception itself is not passed on.
        TapComplianceInternal.notifyMessageInternal(
            1200,
            mapOf("description" to "应用配置参数无效")
        )
    }
}
