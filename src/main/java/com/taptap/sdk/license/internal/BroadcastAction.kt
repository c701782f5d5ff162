package com.taptap.sdk.license.internal

/**
 * The broadcast the TapTap client sends once it has granted the license, so the game checks again.
 */
object BroadcastAction {
    const val ACTION_RECEIVE_TAPTAP_LICENSE = "com.taptap.sdk.license.action.RECEIVE_TAPTAP_LICENSE"
}
