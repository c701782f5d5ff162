package com.taptap.sdk.license.internal

/**
 * Action names passed to reportBusinessLog, one for each tracking call.
 */
private const val ACTION_INIT = "init"

private const val ACTION_START = "start"

private const val ACTION_SUCCESS = "success"

private const val ACTION_CANCEL = "cancel"

private const val ACTION_FAIL = "fail"
