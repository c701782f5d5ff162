package com.xd.sdk.web

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.util.Log
import com.google.gson.JsonObject
import com.xd.example.Host
import com.xd.example.WebPage
import com.xd.sdk.common.XDGCommon
import com.xd.sdk.common.utils.XDConfigManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** Job W5: the page's calls through xd_jsbridge and what the program answers. */
@RunWith(RobolectricTestRunner::class)
class WebBridgeFunctionsTest {

    private lateinit var activity: Activity
    private lateinit var webView: XDBridgeWebView
    /**
     * seq is incremented before use, so the first callback id is JS_CB_1; it is an instance field,
     * and JUnit makes a new instance for each test.
     */
    private var seq = 0

    @Before
    fun setUp() {
        activity = Host.activity(Activity::class.java)
        // The game is started before the web view exists; later tests rely on XDGCommon being
        // initialized, and the config it loads holds the white list that admits 127.0.0.1.
        WebPage.startGame(activity)
        webView = XDBridgeWebView(activity)
        webView.loadUrl(WebPage.url(Host.server(), "127.0.0.1", "", emptyList()))
    }

    /** The page's call, and the responseData that the program sent back to it (null if none). */
    private fun call(name: String, data: String = "{}", waitMs: Long = 0): JsonObject? =
        WebPage.call(webView, name, data, "JS_CB_${++seq}", waitMs)?.getAsJsonObject("responseData")

    @Test
    fun putThenGetReturnsTheStoredValueAndGetFallsBackToTheDefault() {
        assertNull(call("put", """{"key":"color","value":"blue"}"""))

        val stored = call("get", """{"key":"color","defaultValue":"none"}""")!!
        // The key size was never put, so the answer is the defaultValue from the call.
        val missing = call("get", """{"key":"size","defaultValue":"none"}""")!!

        assertEquals("METHOD_INVOKE_SUCCESS", stored["code"].asString)
        assertEquals("blue", stored.getAsJsonObject("data")["value"].asString)
        assertEquals("none", missing.getAsJsonObject("data")["value"].asString)
    }

    @Test
    fun getScreenInfoAnswersOrientationAndSafeArea() {
        val data = call("getScreenInfo")!!.getAsJsonObject("data")

        // The key set is compared exactly, so any field added to or removed from the answer fails
        // the test.
        assertEquals(setOf("orientation", "left", "top", "right", "bottom"), data.keySet())
    }

    @Test
    fun clipboardCopiesAndPastesAndAnEmptyClipboardFails() {
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clipboard is emptied first, so the paste fails instead of reading text left by
        // earlier use.
        clipboard.clearPrimaryClip()
        assertEquals("METHOD_INVOKE_FAILED", call("clipboard", """{"type":"paste"}""")!!["code"].asString)

        assertEquals("code 1234", call("clipboard", """{"type":"copy","text":"code 1234"}""")!!.getAsJsonObject("data")["text"].asString)
        // The type is given as PASTE here, so type matching ignores case.
        val pasted = call("clipboard", """{"type":"PASTE"}""")!!

        assertEquals("code 1234", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("code 1234", pasted.getAsJsonObject("data")["text"].asString)
    }

    @Test
    fun toastAndLogAreShownWithoutAnAnswer() {
        assertNull(call("toast", """{"message":"saved"}"""))
        assertNull(call("log", """{"logLevel":"WARN","text":"from the page"}"""))

        assertEquals("saved", ShadowToast.getTextOfLatestToast())
        // The page's logLevel WARN is written to the Android log at Log.WARN.
        assertTrue(ShadowLog.getLogs().any { it.type == Log.WARN && it.msg.contains("from the page") })
    }

    @Test
    fun anUnknownFunctionAnswersNotFound() {
        val answer = call("noSuchFunction")!!

        assertEquals("METHOD_NOT_FOUND", answer["code"].asString)
        assertEquals("no handler for noSuchFunction", answer["msg"].asString)
    }

    @Test
    fun theAccountFunctionsAreRegisteredAndAnswerThroughTheAccountService() {
        // NotFound would come back at once; the account service's answer may come later.
        for (name in listOf("auth", "bind", "registerUserStatusListener", "getUserInfo")) {
            // Only METHOD_NOT_FOUND is excluded; a null answer also passes, because the account
            // service may answer after call has returned.
            assertNotEquals(name, "METHOD_NOT_FOUND", call(name, """{"loginEntryType":"TAPTAP"}""")?.get("code")?.asString)
        }
    }

    @Test
    fun aCallWithoutAHandlerNameIsABadRequest() {
        // An empty handler name is answered as a failed call, not as not found.
        val answer = call("")!!

        assertEquals("METHOD_INVOKE_FAILED", answer["code"].asString)
    }

    @Test
    fun getDeviceInfoAnswersTheCommonFieldsAndTheSdkVersion() {
        assertTrue(XDGCommon.isInitialized())
        val data = call("getDeviceInfo")!!.getAsJsonObject("data")

        assertEquals("7.7.3", data["sdkVer"].asString)
        assertEquals("7070300", data["sdkVerCode"].asString)
        assertEquals("1001", data["appId"].asString)
        assertEquals("example-client-id", data["clientId"].asString)
        assertTrue(data.has("lang") && data.has("sdkLang"))
    }

    @Test
    fun httpRequestGetsAndPostsThroughTheStandInServer() {
        assertTrue(XDGCommon.isInitialized())
        val echo = "${Host.server().baseUrl()}/web/echo"

        // HTTP calls answer asynchronously, hence the 5000 ms wait. GET params travel as the query
        // string, and the headers are sent along with them.
        val got = call("httpRequest", """{"requestType":"GET","url":"$echo","headers":{"X-Page":"shop"},"params":{"level":3}}""", 5000)!!
        // The request type is matched without regard to case, and the POST params go as a JSON
        // body that keeps count as a number.
        val posted = call("httpRequest", """{"requestType":"post","url":"$echo","params":{"item":"sword","count":2}}""", 5000)!!

        assertEquals("METHOD_INVOKE_SUCCESS", got["code"].asString)
        val getData = got.getAsJsonObject("data")
        assertEquals("GET", getData["method"].asString)
        assertEquals("3", getData.getAsJsonObject("query")["level"].asString)
        // The echo reports the header under the name X-page, so the lookup uses that spelling.
        assertEquals("shop", getData.getAsJsonObject("headers")["X-page"].asString)
        assertEquals("""{"item":"sword","count":2}""", posted.getAsJsonObject("data")["body"].toString())
    }

    @Test
    fun httpRequestFailsOnAnErrorStatusAndOnAnUnknownRequestType() {
        assertTrue(XDGCommon.isInitialized())
        val echo = "${Host.server().baseUrl()}/web/echo"

        // status=500 makes the echo answer with an error status, which is reported as a failed
        // call.
        val failed = call("httpRequest", """{"requestType":"get","url":"$echo?status=500"}""", 5000)!!
        // The put call needs no wait, because an unsupported request type is refused before any
        // request is made.
        val unknown = call("httpRequest", """{"requestType":"put","url":"$echo"}""")!!

        assertEquals("http request failed", failed["msg"].asString)
        assertEquals("METHOD_INVOKE_FAILED", failed["code"].asString)
        assertEquals("requestType: put not supported", unknown["msg"].asString)
    }

    @Test
    fun aPageOutsideTheWhiteListIsRefused() {
        // localhost reaches the same server, but the host is not on the white list, so every call
        // from this page is refused.
        webView.loadUrl(WebPage.url(Host.server(), "localhost", "", emptyList()))

        val refused = call("getScreenInfo")!!

        assertEquals("host not in white list", refused["msg"].asString)
    }

    @Test
    fun theWhiteListAdmitsSubdomainsButNotLookAlikeHosts() {
        val config = XDConfigManager.getInstance().xdConfig!!
        val whiteList = config.webWhiteList
        // Only xd.example is admitted while the test runs; finally restores the list because the
        // config is a shared singleton.
        config.webWhiteList = listOf("xd.example")
        try {
            webView.loadUrl("https://web.xd.example/page")
            assertEquals("METHOD_INVOKE_SUCCESS", call("getScreenInfo")!!["code"].asString)
            // evilxd.example ends with the listed text but not with a dot before it, so it is
            // refused, while web.xd.example is admitted.
            webView.loadUrl("https://evilxd.example/page")
            assertEquals("host not in white list", call("getScreenInfo")!!["msg"].asString)
        } finally {
            config.webWhiteList = whiteList
        }
    }
}
