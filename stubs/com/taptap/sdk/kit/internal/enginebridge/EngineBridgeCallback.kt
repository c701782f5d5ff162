// Stand-in for the TapTap SDK kit: the callback through which a TapTap module answers a game
// engine's bridge command, as a JSON string. TapTap's engine bridge is the same thing as this
// program's com.xd.sdk.enginebridge, so its callback is that bridge's IBridgeCallback.
package com.taptap.sdk.kit.internal.enginebridge

typealias EngineBridgeCallback = com.xd.sdk.enginebridge.IBridgeCallback
