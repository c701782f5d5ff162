/*
 * Retrofit interface that sends a POST or GET to a full URL given per call, with caller-supplied
 * headers, and parses the reply as a Gson JsonObject inside a Single.
 */
package com.xd.sdk.web.api

import com.google.gson.JsonObject
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url
import io.reactivex.Single
import okhttp3.RequestBody

interface WebApi {

    @POST
    fun post(@Url url: String, @HeaderMap headersMap: Map<String, String>, @Body body: RequestBody?): Single<JsonObject>

    @GET
    fun get(@Url url: String, @HeaderMap headersMap: Map<String, String>, @QueryMap map: Map<String, String>): Single<JsonObject>

}
