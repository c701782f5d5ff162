package com.xd.sdk.support.domain.model

import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * A support page request: the page type (the path the game asked for) and the game's parameters,
 * sent as one JSON body.
 */
data class CustomerServiceReqParams(
    val type: String,
    val params: JsonObject?
) {
    companion object {
        /**
         * A parameters text that is not a JSON object is sent as no parameters.
         */
        fun fromUserParamsJson(type: String, paramsJson: String?): CustomerServiceReqParams {
            val params = runCatching { JsonParser.parseString(paramsJson).asJsonObject }.getOrNull()
            return CustomerServiceReqParams(type, params)
        }
    }
}
