/*
 * Routes JSON commands from a game engine to registered services and returns their results.
 * registerHandler needs init to have stored an activity first. It parses a BridgeCommand, keeps
 * the callback under its callbackId, prepares a handler for a caller that is not on the main
 * thread, and runs the command on the UI thread. execute turns the executor's output, or a
 * BridgeException, into a BridgeResult. sendMessage either calls the given callback directly or
 * posts the result to the engine handler, which calls the stored callback and drops it after a
 * one-shot result.
 */
package com.xd.sdk.enginebridge

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.RejectedExecutionException

/**
 * Bridge implementation.
 */
class Bridge private constructor() : IBridge {

    /**
     * Held weakly so the bridge does not keep the activity alive; getActivity returns null once
     * the activity is collected.
     */
    private var atyWeakRef: WeakReference<Activity>? = null

    private var engineHandler: Handler? = null
    private val bridgeCallbackMaps by lazy { ConcurrentHashMap<String, IBridgeCallback>() }

    fun getActivity(): Activity? = atyWeakRef?.get()

    private fun constructorEngineHandler() {
        Looper.myLooper()?.let {
            // Results are delivered on this looper's thread; returning false also lets the
            // Handler's own handleMessage run.
            engineHandler = Handler(it) { msg ->
                BridgeLogger.info("EngineHandler Thread: ${Thread.currentThread().name}\nMessage: ${msg.obj}")

                if(msg.obj is BridgeResult) {
                    val data = msg.obj as BridgeResult
                    bridgeCallbackMaps[data.callbackId]?.onResult(data.toJson())
                    if(data.onceTime) {
                        BridgeLogger.info("CallbackHolder remove currentCallback: ${data.callbackId}")
                        bridgeCallbackMaps.remove(data.callbackId)
                    }
                    BridgeLogger.info("CallbackHolder Last: ${bridgeCallbackMaps.size}")
                }
                return@Handler false
            }
        }
    }

    /**
     * Does nothing on the main thread or once a handler exists, so the first caller that is not on
     * the main thread fixes the thread results come back on.
     */
    private fun createEngineHandler() {
        val mainLooper = Looper.getMainLooper()

        // 1. On Std Thread(Maybe no Looper)
        // 2. On Std Thread(Has Looper Maybe a LooperThread)

        if(Thread.currentThread() != mainLooper.thread && engineHandler == null) {
            // has Looper Prepared
            if(Looper.myLooper() != null) {
                constructorEngineHandler()
            }
            // No Looper Prepared
            else {
                // The handler gets a looper thread of its own, so the caller returns and results
                // come back on that thread.
                Thread {
                    // Looper.loop blocks until the looper quits, so the handler has to be built
                    // between prepare and loop.
                    Looper.prepare()
                    constructorEngineHandler()
                    Looper.loop()
                }.start()
            }
        }
    }

    private fun execute(command: BridgeCommand, callback: IBridgeCallback?) {
        try {
            BridgeLogger.info("BridgeExecutor execute command")
            // Success yields code 0 and the message Success; a BridgeException yields code -1, its
            // message or an empty string, and empty data.
            BridgeExecutor().execute(command) { s ->
                sendMessage(BridgeResult(0, "Success", command.callbackId, s, command.onceTime), callback)
            }
        } catch (e: BridgeException) {
            BridgeLogger.info("BridgeExecutor execute error: ${e.message}")
            sendMessage(BridgeResult(-1, e.message ?: "", command.callbackId, "", command.onceTime), callback)
        }
    }

    private fun sendMessage(result: BridgeResult, callback: IBridgeCallback?) {
        // On Unreal Engine, or while no engine handler exists (e.g. commands so far came only from
        // the main thread, or the new looper thread has not built it yet), the callback passed in
        // gets the JSON directly.
        if(BridgeReflectUtils.isUnrealEngine() || engineHandler == null) {
            callback?.onResult(result.toJson())
        } else {
            val msg = Message.obtain()
            msg.obj = result
            BridgeLogger.info("EngineHandler send message to Engine")

            engineHandler?.let{
               // Handler.sendMessage returns false when its looper is quitting; that surfaces as a
               // RejectedExecutionException, which execute does not catch.
               if(!it.sendMessage(msg)) {
                   throw RejectedExecutionException("Current Thread is Shutting Down")
               }
            }
        }
    }

    @Synchronized
    @Throws(BridgeException::class)
    external fun nativeOnResult(json: String?)

    override fun callHandler(json: String?) {
        // The callback forwards results to native code only on Unreal Engine and does nothing
        // otherwise; a missing native library is logged.
        registerHandler(json) { s ->
            try {
                if(BridgeReflectUtils.isUnrealEngine()) {
                    BridgeLogger.info("BridgeCallback send Message to Unreal Engine")
                    nativeOnResult(s)
                }

            } catch (e: UnsatisfiedLinkError) {
                e.printStackTrace()
                BridgeLogger.error("BridgeCallback callHandler error: ${e.message}")
            }
        }
    }

    override fun init(activity: Activity?) {
        BridgeLogger.info("init!")
        this.atyWeakRef = WeakReference(activity)
    }

    override fun register(clz: Class<out IBridgeService>, service: IBridgeService) {
        // An illegal class is replaced by the legal one that getLegalService finds; if none is
        // found, ServiceError is thrown and nothing is registered.
        if(BridgeReflectUtils.checkServiceLegal(clz)) {
            BridgeHolder.register(clz, service)
        } else {
            BridgeReflectUtils.getLegalService(clz)?.let {
                BridgeHolder.register(it, service)
            } ?: throw BridgeException.ServiceError()
        }
    }

    override fun registerHandler(json: String?, callback: IBridgeCallback?) {
        BridgeLogger.info("Command from Engine Bridge: $json")
        // Without init, commands are ignored and no callback is stored.
        if(getActivity() == null) {
            BridgeLogger.info("Bridge must be init first!")
            return
        }
        val command = BridgeCommand.fromJson(json)
        if(command != null) {
            // The first callback for a callbackId is kept until a one-shot (onceTime) result
            // releases the id; later ones with the same id are not stored meanwhile.
            if(callback != null && command.callback && !bridgeCallbackMaps.containsKey(command.callbackId)) {
                bridgeCallbackMaps[command.callbackId] = callback
            }
        }
        if(command != null) {
            createEngineHandler()

            // Commands run on the UI thread; from any other thread they go through runOnUiThread,
            // which is skipped silently if the activity has been collected meanwhile.
            if(Thread.currentThread() != Looper.getMainLooper().thread) {
                getActivity()?.runOnUiThread {
                    execute(command, callback)
                }
            } else {
                execute(command, callback)
            }
        } else {
            BridgeLogger.error("Parse command error, command is null")
        }
    }

    companion object {

        const val TAG = "EngineBridge"

        @Volatile
        private var _instance : Bridge? = null

        @JvmStatic
        fun getInstance() : Bridge {

            return _instance ?: synchronized(Bridge::class) {
                _instance ?: Bridge().also { _instance = it }
            }
        }
    }
}
