package com.xd.sdk.enginebridge

interface IBridgeCallback {
    /**
     * The result arrives as serialized JSON text, not a typed object.
     */
    fun onResult(resultJson: String)
}
