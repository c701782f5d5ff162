// Stand-in for the TapTap SDK kit: the session id that ties the log events of one call together.
package com.taptap.sdk.kit.internal.extensions

import java.util.UUID

fun generateSessionId(): String = UUID.randomUUID().toString()
