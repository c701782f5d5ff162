package com.xd.sdk.core.utils

import androidx.annotation.RequiresApi

/**
 * desc: Edge to edge helper class for devices running
 *  [Vanilla Ice Cream (API 35)][Build.VERSION_CODES.VANILLA_ICE_CREAM] or later. The system already
 *  lays apps targeting API 35 out edge to edge; the API 30 set-up serves both cases.
 */
@RequiresApi(35)
internal class EdgeToEdgeApi35 : EdgeToEdgeApi30()
