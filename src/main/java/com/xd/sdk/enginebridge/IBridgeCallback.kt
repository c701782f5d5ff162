/*
 * Takes one result as a JSON string and can be written as a lambda.
 */
package com.xd.sdk.enginebridge

fun interface IBridgeCallback {
    fun onResult(resultJson: String)
}
