/*
 * Each helper runs its action only for the matching case and returns the same result, so calls can
 * be chained.
 */
@file:JvmName("XDResultKt")

package com.xd.sdk.core.base

import com.xd.sdk.common.base.XDGError

fun <T> XDResult<T>.onSuccess(action: (T) -> Unit): XDResult<T> {
    if (this is XDResult.Success) action(data)
    return this
}

fun <T> XDResult<T>.onFailure(action: (XDGError) -> Unit): XDResult<T> {
    if (this is XDResult.Failure) action(error)
    return this
}
