/*
 * Declares the service contract that returns a locally held license string, or null.
 */
package com.taptap.sdk.license.api

import com.taptap.sdk.servicemanager.ServiceManager

interface LicenseService : ServiceManager.Service {
    fun getLocalLicense(): String?
}
