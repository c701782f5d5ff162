package com.xd.sdk.account.utils

/** 已绑定账号时返回的信息 */
data class EmailExistsErrorInfo (
    val loginTypeName:String ,
    val email:String ,
    val conflicts :String
)
