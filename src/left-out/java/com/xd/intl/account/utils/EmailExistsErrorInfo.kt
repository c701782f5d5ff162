/*
 * Holds a login type name, an email and a conflicts string together.
 */
package com.xd.intl.account.utils

data class EmailExistsErrorInfo(
        val loginTypeName: String,
        val email: String,
        val conflicts: String
)
