/*
 * Holds one region's calling-code entry. Only isSelected is mutable, so a list can mark the chosen
 * entry in place.
 */
package com.xd.intl.account.v2.bean

import com.google.gson.annotations.Expose

data class AreaCodeInfo(
    val region: String?, //区域缩写： 如：CN
    val regionName: String?, //区域名称： 如：中国大陆
    val areaCode: String?, // 区号： 如：86
    val areaCodeName: String?, // 区号全称： 如：中国大陆（+86）
    @Expose var isSelected: Boolean = false, //区号是否被选中
)
