/*
 * Callback invoked with the string reply JavaScript returns for a native request.
 */
package com.xd.sdk.web.bridge

public interface WebBridgeCallback {
    fun callback(data: String)
}
