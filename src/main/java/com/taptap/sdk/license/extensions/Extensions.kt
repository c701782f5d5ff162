package com.taptap.sdk.license.extensions

import com.taptap.sdk.license.internal.licenseScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Runs block off the main thread. */
fun runAsync(block: () -> Unit): Job = licenseScope.launch(Dispatchers.IO) { block() }

/** Runs block on the main thread. */
fun runOnMain(block: () -> Unit): Job = licenseScope.launch(Dispatchers.Main) { block() }

/** Upper-case hex, colon-separated: [0x0a, 0xff] gives "0A:FF". */
fun byte2HexFormatted(bytes: ByteArray): String = bytes.joinToString(":") { "%02X".format(it) }
