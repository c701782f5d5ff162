/*
 * Picks the base URL of the Moment web pages from two switches: the region held by
 * TapMomentInternal and whether TapTapKit.isRND() is true. GLOBAL selects the global hosts, and
 * every other region, CN included, gets the default ones.
 */
package com.taptap.sdk.moment.wrapper

import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.moment.TapMomentInternal

internal object MomentHostUtils {
    @JvmStatic
    fun getMomentUrl(): String {
        return when (TapMomentInternal.regionType) {
            RegionType.GLOBAL -> {
                if (TapTapKit.isRND()) {
                    "https://moment-global-rnd.example"
                } else {
                    "https://moment-global.example"
                }
            }
            else -> {
                if (TapTapKit.isRND()) {
                    "https://moment-rnd.example"
                } else {
                    "https://moment.example"
                }
            }
        }
    }
}
