/*
 * Declares the actions a user dashboard can dispatch; LoadData is an object, so it is the only
 * value of its kind.
 */
package com.xd.sdk.account.v2.ui.userdashboard

/**
 * The defined user action.
 */
sealed interface UserDashboardAction {

    /**
     * 加载数据动作
     */
    object LoadData : UserDashboardAction
}
