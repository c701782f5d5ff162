package com.xd.sdk.core.utils

import androidx.annotation.RequiresApi

/**
 * desc: Edge to edge helper class for devices running
 *  [P (API 28)][Build.VERSION_CODES.P] or later: the API 26 set-up.
 */
@RequiresApi(28)
internal open class EdgeToEdgeApi28 : EdgeToEdgeApi26()
