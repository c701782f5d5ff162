package com.xd.sdk.common.bean

/**
 * The MAC access token of a signed-in user: kid identifies it and macKey signs each request's
 * Authorization header (SignHelper).
 */
class XDAccessToken {
    var kid: String? = null
    var tokenType: String? = null
    var macKey: String? = null
    var macAlgorithm: String? = null

    override fun toString(): String = "XDAccessToken(kid=$kid, tokenType=$tokenType, macAlgorithm=$macAlgorithm)"
}
