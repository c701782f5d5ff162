/*
 * Holds an unread count from key unread_count, defaulting to 0.
 */
package com.taptap.sdk.moment.legacy.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NoticeInfo(

    @SerialName("unread_count")
    val unreadCount: Int = 0

)
