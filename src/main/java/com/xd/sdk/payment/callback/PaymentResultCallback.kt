/*
 * Defines a callback that receives either a successful result of type DATA or an XDGError.
 */
package com.xd.sdk.payment.callback

import com.xd.sdk.common.base.XDGError

interface PaymentResultCallback<in DATA> {
    fun onSuccess(data: DATA)

    fun onError(xdgError: XDGError)
}
