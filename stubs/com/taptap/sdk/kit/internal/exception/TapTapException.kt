// Stand-in for the TapTap SDK kit: the exceptions its calls report.
package com.taptap.sdk.kit.internal.exception

open class TapTapException(message: String?) : Exception(message)

class TapSdkException(message: String?) : RuntimeException(message)
