/*
 * Action names that LicenseTracker passes to reportBizLog, one for each tracked license event.
 */
package com.taptap.sdk.license.internal

internal const val ACTION_INIT = "init"

internal const val ACTION_START = "start"

internal const val ACTION_SUCCESS = "success"

internal const val ACTION_CANCEL = "cancel"

internal const val ACTION_FAIL = "fail"
