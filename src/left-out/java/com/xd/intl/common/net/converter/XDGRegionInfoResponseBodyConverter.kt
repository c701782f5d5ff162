/*
 * Turns a Retrofit response body into one XDGRegionInfo through the given Gson adapter, closes the
 * body afterwards, and rejects any payload that has data left over after that single object.
 */
package com.xd.intl.common.net.converter

import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.xd.intl.common.bean.XDGRegionInfo
import okhttp3.ResponseBody
import retrofit2.Converter

/**
 * 地区信息解析
 */
class XDGRegionInfoResponseBodyConverter(private val gson: Gson, private val adapter: TypeAdapter<XDGRegionInfo>)
    : Converter<ResponseBody, XDGRegionInfo> {
    override fun convert(value: ResponseBody): XDGRegionInfo? {
        value.use {
            val reader: JsonReader = gson.newJsonReader(value.charStream())
            val info = adapter.read(reader)
            val peek = reader.peek()
            // Trailing content, such as a second JSON value after the object, throws here instead
            // of being silently dropped.
            if (peek != JsonToken.END_DOCUMENT) throw JsonIOException("JSON document was not fully consumed.")
            return info
        }
    }
}
