package com.taptap.sdk.moment

import com.taptap.sdk.kit.internal.http.TapNetApi
import com.taptap.sdk.moment.wrapper.MomentHostUtils

/**
 * The moment API host of the region.
 */
internal object TapMomentApi {
    val netApi = TapNetApi { MomentHostUtils.getMomentUrl() }
}
