/*
 * Fetches the notice summary for a client from the feed reminder endpoint and parses it into
 * NoticeInfo. getNoticeInfo builds a GET request, appends a URL-encoded X-UA description of
 * region, SDK version and device locale to the client_id query value, and suspends until the call
 * finishes. The Result holds either the parsed NoticeInfo or the failure reported by TapHttpCall.
 */
package com.taptap.sdk.moment.wrapper

import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.moment.TapMomentApi
import com.taptap.sdk.moment.TapMomentInternal
import com.taptap.sdk.moment.legacy.entity.NoticeInfo
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Locale

internal class NoticeUtils private constructor() {

    companion object {

        /**
         * URLEncoder.encode with a charset name declares this exception; getNoticeInfo then drops
         * the X-UA part.
         */
        @Throws(UnsupportedEncodingException::class)
        private fun encodeXua(): String {
            // CN gets one product name; every other region gets the international one.
            val xua = when (TapMomentInternal.regionType) {
                RegionType.CN -> "itkMoments"
                else -> "itkMomentsIntl"
            }
            val builder = StringBuilder()
            builder.append("V=1")
            builder.append("&PN=").append(xua)
            builder.append("&VN_CODE=").append("410040002")
            builder.append("&VN=").append("4.10.4-beta.2")
            // Language and country come from the default locale at call time, for example en and
            // US.
            builder.append("&LANG=").append(Locale.getDefault().language)
            builder.append("&LOC=").append(Locale.getDefault().country)
            // The whole key=value string is encoded once, so its & and = become %26 and %3D and
            // stay inside the single client_id value.
            return URLEncoder.encode(builder.toString(), "UTF-8")
        }

        suspend fun getNoticeInfo(clientId: String): Result<NoticeInfo> {
            val xua = try {
                "&X-UA=${encodeXua()}"
            } catch (e: UnsupportedEncodingException) {
                ""
            }
            // The encoded X-UA is carried inside the client_id query value
            val params = mapOf(
                "client_id" to "$clientId$xua"
            )
            // Empty, so the header loop below adds nothing.
            val headers = emptyMap<String, String>()

            val param = TapMomentApi.netApi.get("/feed/v1/reminder-with-user")
            for ((key, value) in params) {
                param.addQuery(key, value)
            }
            for ((key, value) in headers) {
                param.addHeader(key, value)
            }
            val call = TapHttpCall(
                param,
                TapHttpParser.SdkDefaultParser<NoticeInfo> { jsonObject: JsonObject? ->
                    if (jsonObject == null) {
                        // A missing body parses to null rather than throwing here.
                        null
                    } else {
                        try {
                            val json = TapJson.json
                            json.decodeFromJsonElement(
                                json.serializersModule.serializer<NoticeInfo?>(),
                                jsonObject
                            )
                        } catch (e: Exception) {
                            // Decoding errors are logged under the TapJson tag and also yield
                            // null.
                            TapLogger.loge("TapJson", throwable = e)
                            null
                        }
                    }
                },
                TapHttpRetry.SdkDefault(param.backoffHandler)
            )
            // Retries follow TapHttpRetry.SdkDefault with the request's own backoffHandler.
            return call.enqueueResult()
        }
    }
}
