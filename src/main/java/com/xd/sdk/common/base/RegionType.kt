package com.xd.sdk.common.base

/**
 * Region of the build, from XDConfig's regionType: it picks the CN or the global host of each
 * ApiEndpoint. typeName is the value written in the config file.
 */
enum class RegionType(val typeName: String) {
    CN("CN"),
    Global("Global")
}
