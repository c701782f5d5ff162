package com.xd.sdk.common.data.model

/**
 * How the game is distributed, given in InitParams; value is the name the engines pass.
 */
enum class PackageType(val value: String) {
    Normal("Normal"),
    GooglePlay("GooglePlay")
}
