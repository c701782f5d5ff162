/*
 * Plugs the SDK's Gson into Retrofit in both directions. The factory accepts every type, and each
 * converter uses the Gson TypeAdapter of the declared type. Requests are written as JSON text with
 * a UTF-8 JSON media type, and responses are read from the body's character stream.
 */
package com.xd.sdk.common.net.converter

import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonToken
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Converts request bodies to JSON and response bodies from JSON with the SDK's Gson. A response
 * body is the whole JSON document (the gateway sends the object itself); data left after it is an
 * error.
 */
class GsonConverterFactory private constructor(private val gson: Gson) : Converter.Factory() {

    companion object {
        @JvmStatic
        fun create(gson: Gson): GsonConverterFactory = GsonConverterFactory(gson)

        private val MEDIA_TYPE = "application/json; charset=UTF-8".toMediaType()
    }

    override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> =
        GsonResponseBodyConverter(gson, gson.getAdapter(TypeToken.get(type)))

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody> {
        // The adapter is looked up once for each declared parameter type and reused for every
        // call's value; the cast is needed because its type is known only at runtime.
        val adapter = gson.getAdapter(TypeToken.get(type))
        return Converter<Any?, RequestBody> { value ->
            @Suppress("UNCHECKED_CAST")
            (adapter as TypeAdapter<Any?>).toJson(value).toRequestBody(MEDIA_TYPE)
        }
    }

    private class GsonResponseBodyConverter<T>(private val gson: Gson, private val adapter: TypeAdapter<T>) : Converter<ResponseBody, T> {
        override fun convert(value: ResponseBody): T? {
            // use closes the body whether reading succeeds or throws.
            value.use {
                val reader = gson.newJsonReader(value.charStream())
                val result = adapter.read(reader)
                // Example: for a body of {"a":1}{"b":2}, the first object is read, then peek does
                // not find the end of the document and the call fails with an exception.
                if (reader.peek() != JsonToken.END_DOCUMENT) throw JsonIOException("JSON document was not fully consumed.")
                return result
            }
        }
    }
}
