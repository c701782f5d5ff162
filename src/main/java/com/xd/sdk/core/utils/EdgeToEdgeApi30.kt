package com.xd.sdk.core.utils

import androidx.annotation.RequiresApi

/**
 * desc: Edge to edge helper class for devices running
 *  [R (API 30)][Build.VERSION_CODES.R] or later: the API 29 set-up.
 */
@RequiresApi(30)
internal open class EdgeToEdgeApi30 : EdgeToEdgeApi29()
