package com.xd.sdk.common.net

import D.a_2
import com.xd.sdk.common.bean.XDGRegionInfo
import com.xd.sdk.common.utils.LocalCacheManager

object IpApiManager {

    fun fetchIpRegionInfo(networkObserver: NetworkObserver<XDGRegionInfo>) {
        val areaInformation = Api.getInstance().ipApiService.getAreaInformation()
        areaInformation
            .B { data ->
                data.apply {
                    // Marks the result as IP-derived and saves it to the local cache.
                    locationInfoType = "ip"
                    LocalCacheManager.saveRegionInfo(this)
                }
            }
            .q()
            .r(S.a_2.b())
            .n(a_2.a())
            .a(
                networkObserver
            )
    }
}
