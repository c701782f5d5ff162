package com.xd.sdk.taptap.wrapper.model

/**
 * The outcome of a TapTap share, from the SDK's return code.
 */
enum class ShareResultCode {
    Success, NotInstalled, Unsupported, Unknown
}
