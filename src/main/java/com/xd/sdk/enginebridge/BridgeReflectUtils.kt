package com.xd.sdk.enginebridge

import android.app.Activity
import com.google.gson.Gson
import com.xd.sdk.enginebridge.annotation.BridgeMethod
import com.xd.sdk.enginebridge.annotation.BridgeParam
import com.xd.sdk.enginebridge.annotation.BridgeService
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.Method

/**
 * The reflection behind the bridge: which class is a service, which registered service a command
 * names, and how a command's args become a method's arguments.
 */
object BridgeReflectUtils {

    private const val UNREAL_GAME_ACTIVITY = "com.epicgames.ue4.GameActivity"

    /**
     * True when the activity the bridge was initialised with is the Unreal Engine's GameActivity.
     */
    @JvmStatic
    fun isUnrealEngine(): Boolean {
        val activity = Bridge.getInstance().getActivity() ?: return false
        return try {
            Class.forName(UNREAL_GAME_ACTIVITY).isInstance(activity)
        } catch (e: ClassNotFoundException) {
            false
        }
    }

    /**
     * A legal service class carries @BridgeService, so the bridge can find it by that name.
     */
    @JvmStatic
    fun checkServiceLegal(clz: Class<*>): Boolean {
        return clz.getAnnotation(BridgeService::class.java) != null
    }

    /**
     * For an implementation class: the first interface it implements, directly or through its
     * superclasses and interfaces, that is a legal bridge service; null when there is none.
     */
    @JvmStatic
    fun getLegalService(clz: Class<*>): Class<out IBridgeService>? {
        var current: Class<*>? = clz
        while (current != null) {
            for (itf in current.interfaces) {
                if (checkServiceLegal(itf) && IBridgeService::class.java.isAssignableFrom(itf)) {
                    @Suppress("UNCHECKED_CAST")
                    return itf as Class<out IBridgeService>
                }
                getLegalService(itf)?.let { return it }
            }
            current = current.superclass
        }
        return null
    }

    /**
     * The service class registered under the command's service name; its @BridgeMethod methods
     * are the ones the command may call.
     */
    @JvmStatic
    @Throws(BridgeException::class)
    fun getRegisterService(command: BridgeCommand): Class<*> {
        return BridgeHolder.getBridgeService(command.service).key
    }

    /**
     * A command needs a service and a method name, the service must be registered, and it must
     * have a @BridgeMethod of that name. Gson leaves missing fields null, so they are read as
     * nullable.
     */
    @JvmStatic
    @Throws(BridgeException::class)
    fun checkCommand(command: BridgeCommand) {
        val service: String? = command.service
        if (service.isNullOrEmpty()) {
            throw BridgeException.ServiceError("service is empty")
        }
        val method: String? = command.method
        if (method.isNullOrEmpty()) {
            throw BridgeException.MethodError("method is empty")
        }
        val clz = getRegisterService(command)
        if (clz.methods.none { it.getAnnotation(BridgeMethod::class.java)?.value == method }) {
            throw BridgeException.MethodError("$service.$method")
        }
    }

    /**
     * The arguments for method, in order: the bridge's Activity for an Activity parameter, the
     * callback for an IBridgeCallback one, and for a @BridgeParam one the value under its name in
     * the command's args, converted to the parameter's type (null when absent). It stops at the
     * first parameter it cannot fill, an unnamed one or an absent primitive, so the array is then
     * shorter than the parameter list and the method does not match.
     */
    @JvmStatic
    @Throws(BridgeException::class)
    fun constructorCommandArgs(method: Method, command: BridgeCommand, callback: IBridgeCallback?): Array<Any?> {
        val argsJson = parseArgs(command)
        val args = mutableListOf<Any?>()
        method.parameterTypes.forEachIndexed { index, type ->
            when (type) {
                Activity::class.java -> args.add(Bridge.getInstance().getActivity())
                IBridgeCallback::class.java -> args.add(callback)
                else -> {
                    val key = method.parameterAnnotations[index].filterIsInstance<BridgeParam>().firstOrNull()?.value
                        ?: return args.toTypedArray()
                    if (argsJson.isNull(key)) {
                        if (type.isPrimitive) return args.toTypedArray()
                        args.add(null)
                    } else {
                        args.add(convert(argsJson.get(key), type, key))
                    }
                }
            }
        }
        return args.toTypedArray()
    }

    private fun parseArgs(command: BridgeCommand): JSONObject {
        val args: String? = command.args
        if (args.isNullOrEmpty()) {
            return JSONObject()
        }
        return try {
            JSONObject(args)
        } catch (e: JSONException) {
            throw BridgeException.ParseError("args: ${e.message}")
        }
    }

    private fun convert(value: Any, type: Class<*>, key: String): Any? {
        return try {
            when (type) {
                String::class.java -> value as? String ?: value.toString()
                Int::class.javaPrimitiveType, Int::class.javaObjectType -> (value as? Number)?.toInt() ?: value.toString().toInt()
                Long::class.javaPrimitiveType, Long::class.javaObjectType -> (value as? Number)?.toLong() ?: value.toString().toLong()
                Double::class.javaPrimitiveType, Double::class.javaObjectType -> (value as? Number)?.toDouble() ?: value.toString().toDouble()
                Float::class.javaPrimitiveType, Float::class.javaObjectType -> (value as? Number)?.toFloat() ?: value.toString().toFloat()
                Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> value as? Boolean ?: value.toString().toBooleanStrict()
                JSONObject::class.java -> value as? JSONObject ?: JSONObject(value.toString())
                JSONArray::class.java -> value as? JSONArray ?: JSONArray(value.toString())
                Array<String>::class.java -> {
                    val array = value as? JSONArray ?: JSONArray(value.toString())
                    Array(array.length()) { array.getString(it) }
                }
                else -> if (type.isInstance(value)) value else Gson().fromJson(value.toString(), type)
            }
        } catch (e: Exception) {
            throw BridgeException.ArgsError("$key: ${e.message}")
        }
    }
}
