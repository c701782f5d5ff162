/*
 * Maps the four string fields to query parameters, nulls as empty strings; roleLevel is left out.
 */
@file:JvmName("RoleInfoKt")

package com.xd.sdk.common.entities

fun RoleInfo.toQueryParameterMap(): Map<String, String> {
    return mapOf(
        "roleId" to (roleId ?: ""),
        "roleName" to (roleName ?: ""),
        "serverId" to (serverId ?: ""),
        "extra" to (extra ?: "")
    )
}
