// Stand-in for the TapTap SDK common services: the device id (tdid) service and the business log
// service, as the modules look them up through ServiceManager. The stand-in core
// (com.taptap.sdk.core.TapTapSdk) registers its implementations at init.
package com.taptap.sdk.common.services

import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.servicemanager.ServiceManager

interface GidService : ServiceManager.Service {
    fun registerTdidCallback(callback: TdidCallback)

    interface TdidCallback {
        fun onTdidUpdated(tdid: String)
    }
}

interface OpenLogService : ServiceManager.Service {
    fun obtainOpenlog(module: String, version: String): ITapOpenlog?
}
