/*
 * Supplies the registered OpenLogService from ServiceManager each time it is invoked.
 */
package com.taptap.sdk.compliance.internal

import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.servicemanager.ServiceManager

internal object OpenLogServiceLookup : () -> ServiceManager.Service {
    override fun invoke(): ServiceManager.Service {
        // The unchecked cast throws if no service or another type comes back.
        return ServiceManager.getService(OpenLogService::class.java) as OpenLogService
    }
}
