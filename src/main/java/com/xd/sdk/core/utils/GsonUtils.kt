package com.xd.sdk.core.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.xd.sdk.core.log.XDLogger
import kotlin.jvm.JvmStatic

/**
 * Wraps one shared default Gson instance. The parse helpers log a warning and return null or an
 * empty list on malformed JSON; only JsonSyntaxException is caught, so other Gson failures still
 * propagate.
 */
object GsonUtils {
    private val gson: Gson = GsonBuilder().create()

    @JvmStatic
    fun getGson(): Gson = gson

    @JvmStatic
    fun  <T>json2Obj(json: String?, clazz: Class<T>): T? {
        return try {
            gson.fromJson(json, clazz)
        } catch (e: JsonSyntaxException) {
            XDLogger.w("json2Obj error: ${e.message}")
            null
        }
    }
    @JvmStatic
    fun  <T>json2List(json: String?, clz: Class<Array<T>>): List<T> {
        return try {
            gson.fromJson(json, clz)?.asList() ?: emptyList()
        } catch (e: JsonSyntaxException) {
            XDLogger.w("json2List error: ${e.message}")
            emptyList()
        }
    }
    @JvmStatic
    fun obj2Json(obj: Any?): String {
        // A null object gives an empty string rather than the text null.
        return if (obj == null) "" else gson.toJson(obj)
    }
}
