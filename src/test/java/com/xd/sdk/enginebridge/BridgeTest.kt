/*
 * Drives Bridge as a game engine does. setUp clears the singleton by reflection, inits it with a
 * Robolectric activity and registers TestBridgeImpl. Each test then sends a command JSON string
 * through registerHandler and parses the result JSON handed to the callback. command builds the
 * envelope with args as a JSON string, and send expects the result to be there as soon as
 * registerHandler returns on the test thread. The last two tests send from a HandlerThread with a
 * looper and from a plain thread, and idle the main looper, where the command runs. Success
 * answers code 0 with content, failure code -1 with a message.
 */
package com.xd.sdk.enginebridge

import android.app.Activity
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.xd.sdk.enginebridge.annotation.BridgeMethod
import com.xd.sdk.enginebridge.annotation.BridgeParam
import com.xd.sdk.enginebridge.annotation.BridgeService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The engine bridge as a game drives it: init with the game's activity, register a service, send
 * command JSON and read the result JSON.
 */
@RunWith(RobolectricTestRunner::class)
class BridgeTest {

    @BridgeService("TestBridge")
    interface TestBridge : IBridgeService {
        @BridgeMethod("echo")
        fun echo(activity: Activity?, @BridgeParam("text") text: String?, @BridgeParam("times") times: Int, callback: IBridgeCallback?)

        @BridgeMethod("count")
        fun count(@BridgeParam("items") items: Array<String>?, @BridgeParam("options") options: JSONObject?): Int
    }

    class TestBridgeImpl : TestBridge {
        override fun echo(activity: Activity?, text: String?, times: Int, callback: IBridgeCallback?) {
            // Text "hi", times 2 and the init activity give "hi hi from Activity".
            callback?.onResult(List(times) { text }.joinToString(" ") + " from " + activity?.javaClass?.simpleName)
        }

        override fun count(items: Array<String>?, options: JSONObject?): Int {
            // Three items and an extra of 2 give 5, which comes back as the content "5".
            return (items?.size ?: 0) + (options?.optInt("extra") ?: 0)
        }
    }

    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // A fresh bridge for each test: the singleton keeps the thread its engine handler runs on.
        Bridge::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        Bridge.getInstance().init(activity)
        // Registered by its implementation class: the bridge finds the annotated interface.
        Bridge.getInstance().register(TestBridgeImpl::class.java, TestBridgeImpl())
    }

    @After
    fun tearDown() {
        // And after it, so no later test meets an engine thread that this one quit.
        Bridge::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * args holds JSON as a string, not as a nested object.
     */
    private fun command(method: String, args: String, callbackId: String = "1", onceTime: Boolean = true, service: String = "TestBridge"): String {
        return JSONObject()
            .put("service", service)
            .put("method", method)
            .put("args", args)
            .put("callback", true)
            .put("callbackId", callbackId)
            .put("onceTime", onceTime)
            .toString()
    }

    /**
     * Called on the test thread, registerHandler answers before returning, so exactly one result
     * must be there.
     */
    private fun send(json: String): JSONObject {
        val results = mutableListOf<String>()
        Bridge.getInstance().registerHandler(json) { results.add(it) }
        assertEquals(1, results.size)
        return JSONObject(results[0])
    }

    @Test
    fun commandReachesServiceAndResultComesBack() {
        // The callbackId comes back unchanged in the result.
        val result = send(command("echo", """{"text":"hi","times":2}""", callbackId = "7"))
        assertEquals(0, result.getInt("code"))
        assertEquals("7", result.getString("callbackId"))
        assertEquals("hi hi from Activity", result.getString("content"))
        assertTrue(result.getBoolean("onceTime"))

        // A returned value is the content, as JSON.
        val counted = send(command("count", """{"items":["a","b","c"],"options":"{\"extra\":2}"}"""))
        assertEquals(0, counted.getInt("code"))
        assertEquals("5", counted.getString("content"))
    }

    @Test
    fun badCommandsGetErrorResults() {
        // An unknown method still answers with the command's callbackId.
        val unknownMethod = send(command("missing", "{}", callbackId = "2"))
        assertEquals(-1, unknownMethod.getInt("code"))
        assertEquals("2", unknownMethod.getString("callbackId"))
        assertTrue(unknownMethod.getString("message"), unknownMethod.getString("message").startsWith("Method"))

        val unknownService = send(command("echo", "{}", service = "NoSuchService"))
        assertEquals(-1, unknownService.getInt("code"))
        assertTrue(unknownService.getString("message").startsWith("Service"))

        // "times" is no number, and a missing primitive cannot be passed.
        assertEquals(-1, send(command("echo", """{"text":"hi","times":"x"}""")).getInt("code"))
        // A missing primitive "times" fails, and so do args that are not JSON.
        assertEquals(-1, send(command("echo", """{"text":"hi"}""")).getInt("code"))
        assertEquals(-1, send(command("echo", "not json")).getInt("code"))
    }

    @Test
    fun oneShotCallbackIsReleasedOnTheEngineThread() {
        // An engine thread with a looper: results come back on it, through the callback stored
        // for the callbackId. A one-shot result releases the id, so the next command with the
        // same id reaches its own callback.
        val engine = HandlerThread("engine").apply { start() }
        // Posting through this handler makes the engine thread the sender.
        val engineHandler = Handler(engine.looper)
        val first = CopyOnWriteArrayList<String>()
        val second = CopyOnWriteArrayList<String>()
        try {
            sendFromEngine(engineHandler, command("echo", """{"text":"one","times":1}""", callbackId = "same")) { first.add(it) }
            awaitSize(first, 1)
            sendFromEngine(engineHandler, command("echo", """{"text":"two","times":1}""", callbackId = "same")) { second.add(it) }
            awaitSize(second, 1)
            // first still holds one result, so the second answer under the same id went to the
            // second callback.
            assertEquals(1, first.size)
            assertTrue(JSONObject(second[0]).getString("content").startsWith("two"))
        } finally {
            engine.quitSafely()
        }
    }

    @Test
    fun aCommandFromAThreadWithoutALooperRunsAndTheThreadGoesOn() {
        val results = CopyOnWriteArrayList<String>()
        // The thread has no looper; it is a daemon so it cannot keep the JVM running if it hangs.
        val sender = Thread {
            Bridge.getInstance().registerHandler(command("echo", """{"text":"plain","times":1}""")) { results.add(it) }
        }.apply { isDaemon = true }
        sender.start()
        // Once the join returns, a thread that is no longer alive shows that registerHandler
        // returned without blocking it.
        sender.join(5000)
        assertFalse(sender.isAlive)
        // The command is queued on the main looper, and idling runs it.
        shadowOf(Looper.getMainLooper()).idle()
        awaitSize(results, 1)
        assertTrue(JSONObject(results[0]).getString("content").startsWith("plain"))
    }

    private fun sendFromEngine(handler: Handler, json: String, callback: IBridgeCallback) {
        val sent = CountDownLatch(1)
        handler.post {
            Bridge.getInstance().registerHandler(json, callback)
            sent.countDown()
        }
        // Waiting for the post first keeps the main looper from being idled before the command is
        // queued.
        assertTrue(sent.await(5, TimeUnit.SECONDS))
        // The command runs on the main thread.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Polls every 10 ms for up to 5 s, then fails if the element at size - 1 is still missing.
     */
    private fun awaitSize(list: List<String>, size: Int) {
        val end = System.currentTimeMillis() + 5000
        while (list.size < size && System.currentTimeMillis() < end) {
            Thread.sleep(10)
        }
        assertNotNull(list.getOrNull(size - 1))
    }
}
