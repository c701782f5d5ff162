/*
 * Holds one permission scope's key, optional description, display and enable flags, and mutable
 * selection state.
 */
package com.xd.sdk.account.utils

data class PermissionScopeConfig(
    val permissionKey: String,
    val permissionDescription: String?,
    val isSupportShowDescription: Boolean = true,
    val isEnable: Boolean = true,
    var isSelected: Boolean = true
)
