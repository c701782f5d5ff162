// Stand-in for the TapTap SDK compliance module: its init options.
package com.taptap.sdk.compliance.option

import com.taptap.sdk.core.TapTapSdkBaseOptions

data class TapTapComplianceOptions(val showSwitchAccount: Boolean, val useAgeRange: Boolean) : TapTapSdkBaseOptions
