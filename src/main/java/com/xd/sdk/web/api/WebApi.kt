package com.xd.sdk.web.api

import com.google.gson.JsonObject
import f0.Body
import f0.GET
import f0.HeaderMap
import f0.POST
import f0.QueryMap
import f0.Url
import io.reactivex.Single
import okhttp3.RequestBody

/**
 * Each call carries its full URL and headers, and the Single emits the reply as one JsonObject.
 */
interface WebApi {

    @POST
    fun post(@Url url: String, @HeaderMap headersMap: Map<String, String>, @Body body: RequestBody?): Single<JsonObject>

    @GET
    fun get(@Url url: String, @HeaderMap headersMap: Map<String, String>, @QueryMap map: Map<String, String>): Single<JsonObject>

}
