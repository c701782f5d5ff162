package com.xd.sdk.common.bean

/**
 * Where the player is: from the IP lookup ("ip"), else from the SIM ("sim") or the locale
 * ("locale"), as locationInfoType says.
 */
class XDGRegionInfo {
    var countryCode: String? = null
    var locationInfoType: String? = null
    var timeZone: String? = null

    override fun toString(): String = "XDGRegionInfo(countryCode=$countryCode, locationInfoType=$locationInfoType, timeZone=$timeZone)"
}
