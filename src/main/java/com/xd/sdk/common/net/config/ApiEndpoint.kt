/*
 * Maps each backend service to a pair of base URLs, one for the CN region and one for Global, and
 * returns the one for the chosen region.
 */
package com.xd.sdk.common.net.config

import com.xd.sdk.common.base.RegionType
import com.xd.sdk.common.utils.XDConfigManager

internal enum class ApiEndpoint(val cn: String, val global: String) {
    MAJOR(
        "https://gamesdk-cn-prod-gateway.studio-cn.example",
        "https://gamesdk-os-prod-gateway.studio-global.example"
    ),
    BACKUP(
        "https://gamesdk-cn-prod-gateway2.studio-cn.example",
        "https://gamesdk-os-prod-gateway2.studio-global.example"
    ),
    REDIRECT_URI(
        "https://gamesdk-6.studio-cn.example",
        "https://gamesdk-intnl-6.studio-global.example"
    ),
    ALI_CLOUD(
        "https://event-tracking-cn.cn-beijing.log.aliyuncs.com/logstores/sdk6-prod/track",
        "https://event-tracking-global.ap-southeast-1.log.aliyuncs.com/logstores/sdk6-prod/track"
    ),
    LOGIN(
        "https://login-gamesdk.studio-cn.example",
        "https://login-gamesdk.studio-global.example"
    ),
    LOGOUT(
        "https://logout-gamesdk.studio-cn.example",
        "https://logout-gamesdk.studio-global.example"
    ),
    WEB_PAY(
        "https://sdkpay.studio-cn.example",
        "https://sdkpay.studio-global.example"
    ),
    /**
     * USER_DASHBOARD, DB and IP use the same address for both regions, so getByRegionType returns
     * the same string whichever region is set.
     */
    USER_DASHBOARD(
        "https://accounts.studio-cn.example",
        "https://accounts.studio-cn.example"
    ),
    DB(
        "https://api.tapdb.net",
        "https://api.tapdb.net"
    ),
    IP(
        "https://ip.studio-corp.example",
        "https://ip.studio-corp.example"
    ),
    ANNOUNCEMENT(
        "https://poster.studio-cn.example",
        "https://poster.studio-global.example"
    );

    /**
     * The default argument reads XDConfigManager on every call, so a region change there applies
     * to the next lookup. JvmOverloads gives Java callers a no-argument overload. Because this
     * when is an expression, a new RegionType value will not compile until it gets a branch.
     */
    @JvmOverloads
    fun getByRegionType(regionType: RegionType = XDConfigManager.getInstance().regionType): String = when (regionType) {
        RegionType.CN -> cn
        RegionType.Global -> global
    }
}
