package com.xd.sdk.taptap.wrapper.model

/**
 * The language handed to the TapTap SDK; each impl maps it to the SDK's own enum.
 */
enum class LanguageWrapper {
    AUTO, DE, EN, ES, FR, ID, JP, KR, PT, RU, TH, TR, VI, ZH_CN, ZH_TW
}
