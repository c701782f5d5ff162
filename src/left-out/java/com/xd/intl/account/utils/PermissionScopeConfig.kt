/*
 * One permission scope's key, optional description and flags; only isSelected is mutable.
 */
package com.xd.intl.account.utils

data class PermissionScopeConfig(
    val permissionKey: String,
    val permissionDescription: String?,
    val isSupportShowDescription: Boolean = true,
    val isEnable: Boolean = true,
    var isSelected: Boolean = true,
)
