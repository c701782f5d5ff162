package com.xd.sdk.announcement.bean

import com.google.gson.annotations.SerializedName

/**
 * The announcement host's answer to the unread request.
 */
data class UnreadBean(
    @SerializedName("hasUnread")
    val hasUnread: Boolean
)
