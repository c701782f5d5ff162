/*
 * The tests open pages through XDGCommon and WebRequest and record each WebActionCallback call in
 * actions as a pair of type and data. They then check that list and whether the page's
 * XDWebBridgeFragment or WebView still exists. ShadowRecordingWebView keeps every loaded WebView
 * in a static list and counts destroy calls, so setUp clears that list. Type 0 marks the end of a
 * page, with the page's data or null, and type 1 passes a game message while the page stays open.
 * Preloaded pages are timed on the main looper's clock.
 */
package com.xd.sdk.web

import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import com.xd.example.Host
import com.xd.example.ShadowRecordingWebView
import com.xd.example.WebPage
import com.xd.sdk.common.XDGCommon
import com.xd.sdk.common.callback.WebActionCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import java.time.Duration

/** Jobs W1-W3: a page opened full-screen, headless or preloaded, and how it ends. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowRecordingWebView::class])
class WebPageTest {

    private lateinit var activity: Activity
    private val actions = mutableListOf<Pair<Int, Map<String, Any?>?>>()
    /**
     * Every callback is appended in order, so the assertions compare the whole sequence of calls,
     * not just the last one.
     */
    private val callback = WebActionCallback { type, data -> actions.add(type to data) }

    @Before
    fun setUp() {
        activity = Host.activity(Activity::class.java)
        WebPage.startGame(activity)
        ShadowRecordingWebView.loaded.clear()
        // The SDK lets one user action through per 500 ms of the clock, which each test starts anew.
        Host.clearLastClick()
    }

    private fun pageUrl(flags: String = "") = WebPage.url(Host.server(), "127.0.0.1", flags, emptyList())

    private fun open(url: String): WebView {
        XDGCommon.openWebPage(activity, url, callback)
        // An always-true condition with no wait only drains pending work, so the page is created
        // before find looks for it.
        WebPage.await({ true }, 0)
        // The page is marked as loaded before it is returned, so that bridge calls made on it are
        // handled.
        return WebPage.find(activity)!!.also { WebPage.loaded(it) }
    }

    @Test
    fun closePageAnswersActionZeroWithThePagesDataAndClosesThePage() {
        val webView = open(pageUrl())
        assertEquals(pageUrl(), shadowOf(webView).lastLoadedUrl)

        WebPage.call(webView, "closePage", """{"from":"page"}""", "JS_CB_1", 0)
        WebPage.await({ activity.fragmentManager.findFragmentByTag("XDWebBridgeFragment") == null }, 1000)

        assertEquals(listOf(0 to mapOf<String, Any?>("from" to "page")), actions)
        assertNull(activity.fragmentManager.findFragmentByTag("XDWebBridgeFragment"))
    }

    @Test
    fun gameMessageAnswersActionOneAndThePageStaysOpen() {
        val webView = open(pageUrl())

        WebPage.call(webView, "gameMessage", """{"level":3,"name":"boss"}""", "JS_CB_1", 0)

        // JSON numbers come back as Double, so the level 3 arrives as 3.0.
        assertEquals(listOf(1 to mapOf<String, Any?>("level" to 3.0, "name" to "boss")), actions)
        assertNotNull(activity.fragmentManager.findFragmentByTag("XDWebBridgeFragment"))
    }

    @Test
    fun anEmptyOrInvalidUrlAnswersActionZeroWithoutData() {
        XDGCommon.openWebPage(activity, "", callback)
        WebRequest.openWebPage(com.xd.sdk.web.bean.WebParams.newBuilder().activity(activity).url("not a url").build(), callback)

        // Both the empty URL and the unparsable URL end at once with type 0 and null data, and no
        // page is opened.
        assertEquals(listOf<Pair<Int, Map<String, Any?>?>>(0 to null, 0 to null), actions)
        assertNull(WebPage.find(activity))
    }

    @Test
    fun xdNoUiOpensTheHeadlessPageWhichEndsOnClosePage() {
        val webView = open(pageUrl("xdNoUI=true"))
        assertNull(activity.fragmentManager.findFragmentByTag("XDWebBridgeFragment"))
        // A headless page has no fragment, and its WebView sits in a parent whose width is 0.
        assertEquals(0, webView.parent.let { (it as android.view.View).layoutParams.width })

        WebPage.call(webView, "gameMessage", """{"a":"b"}""", "JS_CB_1", 0)
        WebPage.call(webView, "closePage", "{}", "JS_CB_2", 0)
        WebPage.await({ true }, 0)

        // closePage with an empty object gives an empty map, not null.
        assertEquals(listOf(1 to mapOf<String, Any?>("a" to "b"), 0 to emptyMap<String, Any?>()), actions)
        assertNull(WebPage.find(activity))
        assertEquals(1, Shadow.extract<ShadowRecordingWebView>(webView).destroyCount)
    }

    @Test
    fun aPreloadedPageLoadsAndIsDestroyedAfterItsTimeOut() {
        XDGCommon.preloadWebPage(activity, pageUrl())
        WebPage.await({ true }, 0)
        val webView = ShadowRecordingWebView.loaded.single()
        val shadow = Shadow.extract<ShadowRecordingWebView>(webView)
        assertEquals(pageUrl(), shadow.lastLoadedUrl)
        // The user agent carries the SDK version, the region and a preload tag.
        assertTrue(webView.settings.userAgentString.endsWith("XDSDK/7.7.3 (7070300; global; preload)"))

        // Not destroyed after 14 s but destroyed after 15 s, so the preload time-out falls between
        // the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14))
        assertEquals(0, shadow.destroyCount)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1, shadow.destroyCount)
    }

    @Test
    fun closePageOnAPreloadedPageDestroysItAndEndsItsTimeOut() {
        // This preload goes to WebRequest directly and needs no await, since the WebView is in the
        // loaded list right after the call.
        WebRequest.preloadWebPage(com.xd.sdk.web.bean.WebParams.newBuilder().activity(activity).url(pageUrl()).build())
        val webView = ShadowRecordingWebView.loaded.single()
        val shadow = Shadow.extract<ShadowRecordingWebView>(webView)

        WebPage.call(webView, "closePage", "{}", "JS_CB_1", 0)
        val destroyedOnClose = shadow.destroyCount
        assertTrue(destroyedOnClose > 0)
        // Idling past the 15 s time-out leaves the destroy count unchanged, so closePage also
        // ended the pending time-out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))

        assertEquals(destroyedOnClose, shadow.destroyCount)
    }
}
