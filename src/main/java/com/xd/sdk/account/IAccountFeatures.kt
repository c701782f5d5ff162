/*
 * Declares the account operations an implementation must supply. These cover login and binding
 * chosen by LoginEntryType, lookup of the current user, logout, account cancellation, and opening
 * customer service, the user center and the dashboard. Listeners for user status changes are
 * registered here too.
 */
package com.xd.sdk.account

import android.app.Activity
import android.content.Context
import com.xd.sdk.common.bean.XDGUser
import com.xd.sdk.common.callback.Callback
import com.xd.sdk.common.callback.XDGBindResultCallback
import com.xd.sdk.common.callback.XDGUserStatusChangeCallback
import com.xd.sdk.common.entities.LoginEntryType
import com.xd.sdk.common.entities.RoleInfo

interface IAccountFeatures {
    fun bindByType(activity: Activity, loginEntryType: LoginEntryType, callback: XDGBindResultCallback?)

    fun getCurrentUser(): XDGUser?

    fun loginByType(activity: Activity, loginEntryType: LoginEntryType, callback: Callback<XDGUser>?)

    fun logout(activity: Activity)

    fun accountCancellation(activity: Activity)

    /**
     * roleInfo must not be null here, while path and params may be null.
     */
    fun openCustomerService(
        activity: Activity,
        roleInfo: RoleInfo,
        path: String?,
        params: Map<String, Any>?
    )

    fun addUserStatusChangeCallback(callback: XDGUserStatusChangeCallback)

    fun openUserCenter(activity: Activity)

    fun openUserDashboard(context: Context, roleInfo: RoleInfo)

}
