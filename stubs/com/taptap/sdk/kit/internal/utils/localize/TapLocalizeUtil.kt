// Stand-in for the TapTap SDK kit: localized strings of the TapTap modules, read from the app's
// resources through the context the stand-in TapTapSdk.init keeps.
package com.taptap.sdk.kit.internal.utils.localize

import com.taptap.sdk.core.TapTapSdk

object TapLocalizeUtil {
    @JvmStatic
    fun getLocalizedString(resId: Int): String =
        TapTapSdk.context?.let { runCatching { it.getString(resId) }.getOrNull() }.orEmpty()
}
