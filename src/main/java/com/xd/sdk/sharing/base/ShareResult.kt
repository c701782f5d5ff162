/*
 * Outcome of one share: success, a user cancel, or a failure with a code and a message.
 */
package com.xd.sdk.sharing.base

sealed class ShareResult {
    class Success(val deleteCacheFile: Boolean = true) : ShareResult()
    object Cancel : ShareResult()
    class Failed(val code: Int, val message: String) : ShareResult()
}
