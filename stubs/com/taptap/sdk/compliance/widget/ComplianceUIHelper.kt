// Stand-in for the TapTap SDK compliance module: its loading indicator.
package com.taptap.sdk.compliance.widget

import android.app.Dialog

object ComplianceUIHelper {
    private var loading: Dialog? = null

    @JvmStatic
    fun dismissLoading() {
        loading?.dismiss()
        loading = null
    }
}
