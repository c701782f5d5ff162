/*
 * Region and area-code entry in which every field may be null except isSelected; isSelected is the
 * only mutable field, defaults to false, and is the only one marked with Gson's Expose.
 */
package com.xd.sdk.account.v2.bean

import com.google.gson.annotations.Expose

data class AreaCodeInfo(
    val region: String?,
    val regionName: String?,
    val areaCode: String?,
    val areaCodeName: String?,
    @Expose var isSelected: Boolean = false
)
