package com.xd.sdk.taptap

/**
 * The game's side of XDTapUpdate.updateGame: told when the player cancels the update.
 */
interface XDUpdateCallback {
    fun onCancel()
}
