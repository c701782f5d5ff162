/*
 * Wraps a single non-null XDConfig in a data class.
 */
package com.xd.sdk.common.entities

import com.xd.sdk.common.XDConfig

data class UploadConfigWrapper(
    val xdConfig: XDConfig,
)
