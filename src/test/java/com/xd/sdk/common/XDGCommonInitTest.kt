/*
 * Runs XDGCommon.initSDK on a Robolectric activity with every API endpoint host redirected to
 * Host.server(), and records each init callback as a success/message pair. setUp sets
 * XDCommonCore's private initialized flag back to false and picks the country code the agreement
 * route reports. tearDown restores the agreement UI switch and the config file name that tests
 * change, and logs the user out. Helpers find dialogs by fragment tag, find and click views by
 * their visible text, and join visible texts for assertions. Tests cover each way out of the
 * agreement dialog, config errors, the common request parameters with the MAC Authorization
 * header, gateway errors passed through NetworkObserver, and network type detection.
 */
package com.xd.sdk.common

import android.Manifest
import android.app.Activity
import android.app.DialogFragment
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.xd.example.Host
import com.xd.sdk.common.bean.XDAccessToken
import com.xd.sdk.common.data.model.DeviceConfig
import com.xd.sdk.common.data.model.DevicePreferencesConfig
import com.xd.sdk.common.data.model.InitParams
import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.common.net.Api
import com.xd.sdk.common.net.CommonApiManager
import com.xd.sdk.common.net.HostManager
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.sdk.common.net.config.ApiEndpoint
import com.xd.sdk.common.utils.AgreementManager
import com.xd.sdk.common.utils.NetworkUtils
import com.xd.sdk.core.utils.EnvHelper
import com.xd.standin.CommonRoutes
import com.xd.standin.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * SDK init (XDGCommon.initSDK) against the stand-in gateway: the agreement dialog and each way
 * out of it, the config checks, and what every gateway request carries.
 */
@RunWith(RobolectricTestRunner::class)
class XDGCommonInitTest {

    private lateinit var server: StandInServer
    private lateinit var activity: Activity
    /**
     * An empty list means init has not answered yet, which with the agreement UI on means it is
     * waiting on the dialog.
     */
    private val results = mutableListOf<Pair<Boolean, String>>()

    @Before
    fun setUp() {
        server = Host.server()
        // Both the cn and the global host of each endpoint point to the local server; ALI_CLOUD is
        // pointed at a path under it instead of its root.
        ApiEndpoint.values().forEach {
            val target = if (it == ApiEndpoint.ALI_CLOUD) server.baseUrl() + "/logstores/sdk6-prod/track" else server.baseUrl()
            HostManager.addReplacedHostPair(it.cn, target)
            HostManager.addReplacedHostPair(it.global, target)
        }
        // The SDK's state lives for the process; each test starts as a fresh game would.
        XDCommonCore::class.java.getDeclaredField("initialized").apply { isAccessible = true }.setBoolean(XDCommonCore.instance, false)
        // "US" is the default, and some tests set another code before init to change what the
        // dialog shows.
        CommonRoutes.loopbackCountryCode = "US"
        activity = Host.activity(Activity::class.java)
    }

    @After
    fun tearDown() {
        EnvHelper.setAgreementUIEnable(true)
        EnvHelper.updateConfigFileName("XDConfig.json")
        GlobalUserStore.logout()
    }

    /**
     * Returns once init has answered or the agreement dialog is showing, since with the agreement
     * UI on init waits for the user.
     */
    private fun init() {
        XDGCommon.initSDK(activity, InitParams.newBuilder().setLanguage(2).build()) { success, message -> results.add(success to message) }
        waitFor { results.isNotEmpty() || dialog(AGREEMENT) != null }
    }

    @Test
    fun acceptingTheAgreementCompletesInit() {
        CommonRoutes.loopbackCountryCode = "DF"
        init()
        val agreement = dialog(AGREEMENT)!!
        // The dialog's welcome text carries the country code the server sent.
        assertTrue(texts(agreement.view).startsWith("Welcome (DF)"))
        assertTrue(results.isEmpty())

        click(agreement.view, "Accept")
        waitFor { results.isNotEmpty() }

        // Success is reported with an empty message.
        assertEquals(listOf(true to ""), results)
        assertTrue(XDGCommon.isInitialized())
        assertNull(dialog(AGREEMENT))
        // The agreement request carries the clientId read from the config file.
        assertEquals("example-client-id", server.lastRequest("/api/init/v2/agreement").param("clientId"))
    }

    @Test
    fun acceptingWithARequiredOptionUntickedAsksToAgreeToAllFirst() {
        // With the default "US" answer a required option starts unticked, so Accept only opens the
        // tips and leaves the agreement open.
        init()
        click(dialog(AGREEMENT)!!.view, "Accept")
        waitFor { dialog(UNCHECK_TIPS) != null }
        assertTrue(results.isEmpty())
        assertNotNull(dialog(AGREEMENT))

        // "Agree to all" completes init without a second Accept.
        click(dialog(UNCHECK_TIPS)!!.view, "Agree to all")
        waitFor { results.isNotEmpty() }

        assertEquals(listOf(true to ""), results)
    }

    @Test
    fun theUploadedAcceptanceCarriesTheOptionsTheUserTicked() {
        CommonRoutes.loopbackCountryCode = "KR"
        init()
        val agreement = dialog(AGREEMENT)!!
        // Each option is ticked by clicking the parent of its label; the night option is left
        // alone.
        listOf("I agree to the Terms of Service", "I agree to the Privacy Policy", "I am 14 or older", "Daytime notifications")
            .forEach { (find(agreement.view!!, it)!!.parent as View).performClick() }
        click(agreement.view, "Accept")
        waitFor { results.isNotEmpty() }

        // The earlier request is kept so the wait can tell the new upload apart by reference,
        // since init may already have sent one to the same path.
        val earlier = server.lastRequest("/api/account/v1/agreement/confirm")
        AgreementManager.getInstance().uploadAgreementConfirm("user-1")
        waitFor { server.lastRequest("/api/account/v1/agreement/confirm") !== earlier }

        // dayPush true and nightPush false follow the ticked "Daytime notifications" and the
        // untouched night option.
        val extras = server.lastRequest("/api/account/v1/agreement/confirm").json().getAsJsonObject("extras")
        assertTrue(extras["dayPush"].asBoolean)
        assertFalse(extras["nightPush"].asBoolean)
    }

    @Test
    fun decliningShowsTheDisagreeTipsAndBackReturnsToTheAgreement() {
        init()
        click(dialog(AGREEMENT)!!.view, "Decline")
        waitFor { dialog(DISAGREE_TIPS) != null }
        val tips = texts(dialog(DISAGREE_TIPS)!!.view)
        assertTrue(tips, tips.contains("Exit game") && tips.contains("Back"))

        click(dialog(DISAGREE_TIPS)!!.view, "Back")
        waitFor { dialog(DISAGREE_TIPS) == null }

        assertNotNull(dialog(AGREEMENT))
        assertTrue(results.isEmpty())
        assertFalse(XDGCommon.isInitialized())
    }

    @Test
    fun withTheAgreementUIDisabledInitGoesStraightThrough() {
        EnvHelper.setAgreementUIEnable(false)
        // Counting before init lets the check afterwards show that init sent no agreement request.
        val agreementRequests = server.requests().count { it.path == "/api/init/v2/agreement" }
        init()

        assertEquals(listOf(true to ""), results)
        assertNull(dialog(AGREEMENT))
        assertEquals(agreementRequests, server.requests().count { it.path == "/api/init/v2/agreement" })
    }

    @Test
    fun aConfigWithoutClientIdOrNoConfigFileFailsInit() {
        // The ads config asset is a JSON file without a clientId.
        EnvHelper.updateConfigFileName("adConfig")
        init()
        // A config that parses but has no clientId fails with the transform message; a missing
        // file fails with the can't-find message.
        assertEquals(listOf(false to "transform local config file: XDConfig.json error, please check!"), results)

        results.clear()
        EnvHelper.updateConfigFileName("NoSuchConfig.json")
        init()
        assertEquals(listOf(false to "can't find target XDConfig JSON file, please check!"), results)
        assertFalse(XDGCommon.isInitialized())
    }

    @Test
    fun gatewayRequestsCarryTheCommonParametersAndTheMacSignature() {
        EnvHelper.setAgreementUIEnable(false)
        init()
        // The token is stored after init, so the next request is signed with kid-1 and mac-key-1.
        GlobalUserStore.saveAccessToken(XDAccessToken().apply { kid = "kid-1"; macKey = "mac-key-1" })

        // blockingFirst waits for the response, so the request is already on the server when it is
        // read.
        Api.getInstance().commonApiService.fetchAgreementConfigV2().blockingFirst()

        val request = server.lastRequest("/api/init/v2/agreement")
        assertEquals("example-client-id", request.param("clientId"))
        assertEquals("1001", request.param("appId"))
        assertEquals("7.7.3", request.param("sdkVer"))
        assertEquals("7070300", request.param("sdkVerCode"))
        assertEquals("Android", request.param("platform"))
        assertEquals("en_US", request.param("sdkLang"))
        assertEquals("en_US", request.header("Accept-Language"))
        assertTrue(request.param("did").isNotEmpty())
        assertTrue(request.param("timestamp").toLong() > 0)

        // Strips "MAC " and reads each key="value" pair into a map, for example id, ts, nonce and
        // mac.
        val fields = Regex("""(\w+)="([^"]*)"""").findAll(request.header("Authorization").removePrefix("MAC ")).associate { it.groupValues[1] to it.groupValues[2] }
        assertEquals("kid-1", fields["id"])
        val base = java.net.URI(server.baseUrl())
        // Rebuilds the string the MAC covers: ts, nonce, method, path with query, host and port,
        // each followed by a newline, then an empty line; for ts 5 and nonce n it begins
        // "5\nn\nGET\n".
        val normalized = "${fields["ts"]}\n${fields["nonce"]}\nGET\n${request.path}?${request.query}\n${base.host}\n${base.port}\n\n"
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec("mac-key-1".toByteArray(), "HmacSHA1")) }
        // HMAC-SHA1 of that string under mac-key-1, Base64 without line breaks, must equal the
        // header's mac.
        assertEquals(Base64.encodeToString(mac.doFinal(normalized.toByteArray()), Base64.NO_WRAP), fields["mac"])
        // ts is in seconds and timestamp in milliseconds, so 12345678 ms must give ts 12345.
        assertEquals(request.param("timestamp").toLong() / 1000, fields["ts"]!!.toLong())
    }

    @Test
    fun aRefusedRequestReachesTheCallerWithTheGatewaysCodeAndMessage() {
        EnvHelper.setAgreementUIEnable(false)
        init()
        var failure: NetworkError? = null
        // The server refuses pushType "ALI" without a pushId; the observer gets the HTTP status,
        // the business code and the message from the answer.
        CommonApiManager.updateDevicePreferences(DevicePreferencesConfig(config = DeviceConfig(pushType = "ALI")))
            .subscribe(object : NetworkObserver<Unit>() {
                override fun onRequestSuccess(data: Unit) {}

                override fun onRequestFailure(networkError: NetworkError) {
                    failure = networkError
                }
            })
        waitFor { failure != null }

        assertEquals(400, failure!!.httpCode)
        assertEquals(40000, failure!!.bizCode)
        assertEquals("pushId is required with pushType", failure!!.errorMsg)
    }

    @Test
    fun theNetworkTypeIsWifiOnWifiAndTheRadiosGenerationOnMobile() {
        EnvHelper.setAgreementUIEnable(false)
        init()
        val app = activity.application
        // Both permissions are granted so that NetworkUtils may read the connectivity and
        // telephony state.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE)
        // UMTS is set once, for the cellular pass, which should report it as "3G".
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setDataNetworkType(TelephonyManager.NETWORK_TYPE_UMTS)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        for ((transport, type) in listOf(NetworkCapabilities.TRANSPORT_WIFI to "WIFI", NetworkCapabilities.TRANSPORT_CELLULAR to "3G")) {
            val capabilities = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(transport) }
            // Each pass gives the active network only one transport, WIFI first and then CELLULAR.
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
            assertEquals(type, NetworkUtils.getNetworkType(app))
        }
    }

    private fun waitFor(condition: () -> Boolean) {
        Host.waitFor({ condition() }, 10_000)
    }

    /**
     * A fragment counts only while added and with a view, so a dismissed dialog reads as null even
     * if its fragment can still be found.
     */
    private fun dialog(tag: String): DialogFragment? =
        (activity.fragmentManager.findFragmentByTag(tag) as? DialogFragment)?.takeIf { it.isAdded && it.view != null }

    /**
     * Depth-first search for a visible TextView with exactly this text; only the match itself must
     * be visible, and groups are searched whatever their visibility.
     */
    private fun find(view: View, text: String): View? {
        if (view is TextView && view.text.toString() == text && view.visibility == View.VISIBLE) return view
        if (view is ViewGroup) (0 until view.childCount).forEach { i -> find(view.getChildAt(i), text)?.let { return it } }
        return null
    }

    private fun click(root: View?, text: String) {
        // performClick gives null when find found nothing, so the assertion fails with the text in
        // its message.
        assertNotNull("no \"$text\" in the dialog", find(root!!, text)?.performClick())
    }

    /**
     * Joins the non-empty texts of visible views in depth-first order with " | ", and an invisible
     * view hides its whole subtree; a group holding "Welcome" and "Accept" gives "Welcome |
     * Accept".
     */
    private fun texts(view: View?): String =
        if (view == null || view.visibility != View.VISIBLE) "" else listOfNotNull(
            (view as? TextView)?.text?.toString()?.takeIf { it.isNotEmpty() },
            *((view as? ViewGroup)?.let { g -> (0 until g.childCount).map { texts(g.getChildAt(it)).takeIf { t -> t.isNotEmpty() } } } ?: emptyList()).toTypedArray()
        ).joinToString(" | ")

    private companion object {
        const val AGREEMENT = "AgreementNativeDialogFragment"
        const val DISAGREE_TIPS = "AgreementDisagreeTipsDialogFragment"
        const val UNCHECK_TIPS = "UncheckAgreementTipsDialogFragment"
    }
}
