/*
 * Holds one nullable channel name, mapped by Gson from channel_name_android.
 */
package com.xd.sdk.common.entities

import com.google.gson.annotations.SerializedName

data class PushConfig(@SerializedName("channel_name_android")val channelName:String?)
