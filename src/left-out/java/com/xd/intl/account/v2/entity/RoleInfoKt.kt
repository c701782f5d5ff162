/*
 * Flattens a RoleInfo into string query parameters, turning each null field into an empty string.
 */
package com.xd.intl.account.v2.entity

internal fun RoleInfo.toQueryParameterMap(): Map<String, String> = mapOf(
    "roleId" to (this.roleId ?: ""),
    "roleName" to (this.roleName ?: ""),
    "serverId" to (this.serverId ?: ""),
    "extra" to (this.extra ?: "")
)
