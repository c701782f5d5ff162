/*
 * Registers an ISC service named XDBridgeCommon whose single method hands the web bridge a list
 * holding one InterceptorWebFunction.
 */
package com.xd.sdk.common.isc

import androidx.annotation.Keep
import com.xd.sdk.common.web.function.InterceptorWebFunction
import com.xd.sdk.core.isc.IscMethod
import com.xd.sdk.core.isc.IscService
import com.xd.sdk.web.bridge.IWebFunction
import kotlin.jvm.JvmStatic

@Keep
@IscService("XDBridgeCommon")
object IscBridgeCommonService {

    @JvmStatic
    @IscMethod("providerWebFunctions")
    fun providerWebFunctions(): List<IWebFunction> {
        // A new InterceptorWebFunction is built on each call, so callers never share one instance.
        return listOf(InterceptorWebFunction())
    }

}
