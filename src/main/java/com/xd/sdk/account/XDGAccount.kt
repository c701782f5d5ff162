/*
 * Exposes account operations to Java callers as static methods through @JvmStatic. Each method
 * forwards at once to the shared XDAccountCore.instance, so every call acts on that one instance's
 * state. The only logic added here replaces a null RoleInfo with a default one.
 */
package com.xd.sdk.account

import android.app.Activity
import com.xd.sdk.common.bean.XDGUser
import com.xd.sdk.common.callback.Callback
import com.xd.sdk.common.callback.XDGBindResultCallback
import com.xd.sdk.common.callback.XDGUserStatusChangeCallback
import com.xd.sdk.common.entities.LoginEntryType
import com.xd.sdk.common.entities.RoleInfo

object XDGAccount {
    @JvmStatic
    fun addUserStatusChangeCallback(callback: XDGUserStatusChangeCallback) {
        XDAccountCore.instance.addUserStatusChangeCallback(callback)
    }

    @JvmStatic
    fun bindByType(activity: Activity, loginEntryType: LoginEntryType, callback: XDGBindResultCallback?) {
        XDAccountCore.instance.bindByType(activity, loginEntryType, callback)
    }

    @JvmStatic
    fun getCurrentUser(): XDGUser? {
        return XDAccountCore.instance.getCurrentUser()
    }

    @JvmStatic
    fun loginByType(activity: Activity, loginEntryType: LoginEntryType, callback: Callback<XDGUser>?) {
        XDAccountCore.instance.loginByType(activity, loginEntryType, callback)
    }

    @JvmStatic
    fun logout(activity: Activity) {
        XDAccountCore.instance.logout(activity)
    }

    /**
     * 注销账号
     */
    @JvmStatic
    fun openAccountDeletion(activity: Activity) {
        // The public name is openAccountDeletion, but the method calls the core's
        // accountCancellation.
        XDAccountCore.instance.accountCancellation(activity)
    }

    @JvmStatic
    fun openCustomerService(activity: Activity, roleInfo: RoleInfo?, path: String?, params: Map<String, Any>?) {
        // A null roleInfo becomes RoleInfo.newBuilder().build() with no fields set, because the
        // core call is given a non-null RoleInfo.
        XDAccountCore.instance.openCustomerService(activity, roleInfo ?: RoleInfo.newBuilder().build(), path, params)
    }

    @JvmStatic
    fun openUserCenter(activity: Activity) {
        XDAccountCore.instance.openUserCenter(activity)
    }

    @JvmStatic
    fun openUserDashboard(activity: Activity, roleInfo: RoleInfo?) {
        // Uses the same null substitution as openCustomerService, so callers may pass null role
        // info.
        XDAccountCore.instance.openUserDashboard(activity, roleInfo ?: RoleInfo.newBuilder().build())
    }
}
