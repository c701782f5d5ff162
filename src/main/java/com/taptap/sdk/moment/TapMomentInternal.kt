/*
 * Shows at most one moment page at a time over the current activity and wires its web bridge
 * handlers. It also turns moment broadcasts into game callback codes. init must run first: it sets
 * the region and client id, and it registers one receiver per broadcast action, once. open and
 * publish replace the shared page and pageView fields; close and closeWithTitle dismiss the page
 * through them. The page's dismiss listener clears those fields and broadcasts a disappear. The
 * page's sendBroadcast handler and this object's own broadcasts feed the same receivers, which
 * call notify on the main thread.
 */
package com.taptap.sdk.moment

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.res.Configuration
import android.net.Uri
import android.view.ViewGroup
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleTracker
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.moment.constant.Constant
import com.taptap.sdk.moment.legacy.utils.SimpleLocalBroadcastManager
import com.taptap.sdk.moment.legacy.widget.JavaScriptBridgeWebView
import com.taptap.sdk.moment.model.Orientation
import com.taptap.sdk.moment.model.PublishMetaData
import com.taptap.sdk.moment.wrapper.AccessTokenUtils
import com.taptap.sdk.moment.wrapper.MomentHostUtils
import com.taptap.sdk.moment.wrapper.NoticeUtils
import com.taptap.sdk.moment.wrapper.ViewSizeUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The moment page: a web page of the region's moment host shown over the game activity. The page
 * talks to the SDK through its JavaScript bridge; what happens there comes back as moment
 * broadcasts, which become the codes of the game's TapTapMomentCallback.
 */
object TapMomentInternal {
    /**
     * Set by init: serviceType 0 gives CN, and any other value gives GLOBAL.
     */
    var regionType: RegionType = RegionType.CN
        internal set
    /**
     * Empty until init. It is sent as client_id in every page URL and used for the notice query.
     */
    internal var clientId = ""
    /**
     * The single game callback. When it is null, codes are only logged.
     */
    internal var callback: TapTapMoment.TapTapMomentCallback? = null
    /**
     * The dialog now shown, or null. Each open replaces it, and its own dismiss clears it.
     */
    internal var page: Dialog? = null

    /** The moment page's web view while the page is shown. */
    var pageView: JavaScriptBridgeWebView? = null
        private set
    /**
     * The last metadata given to publish. The page reads it through getPublishData.
     */
    private var publishData: PublishMetaData? = null
    /**
     * Stops a second init from registering new receiver lambdas next to the old ones, which would
     * report each code twice.
     */
    private var receiversRegistered = false
    /**
     * Runs on the main dispatcher, so notice results reach notify on the main thread.
     * SupervisorJob keeps one failed fetch from cancelling later ones.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** Each moment broadcast and the callback code it stands for. */
    private val broadcastCodes = mapOf(
        Constant.TAP_MOMENT_APPEAR_ACTION to Constant.CALLBACK_CODE_MOMENT_APPEAR,
        Constant.TAP_MOMENT_DISAPPEAR_ACTION to Constant.CALLBACK_CODE_MOMENT_DISAPPEAR,
        Constant.TAP_MOMENT_PUBLISH_SUCCESS_ACTION to Constant.CALLBACK_CODE_PUBLISH_SUCCESS,
        Constant.TAP_MOMENT_PUBLISH_FAIL_ACTION to Constant.CALLBACK_CODE_PUBLISH_FAIL,
        Constant.TAP_MOMENT_PUBLISH_CANCEL_ACTION to Constant.CALLBACK_CODE_PUBLISH_CANCEL,
        Constant.TAP_MOMENT_CLOSE_CANCEL_ACTION to Constant.CALLBACK_CODE_ClOSE_CANCEL,
        Constant.TAP_MOMENT_CLOSE_CONFIRM_ACTION to Constant.CALLBACK_CODE_ClOSE_CONFIRM,
        Constant.TAP_MOMENT_SCENE_EVENT_ACTION to Constant.CALLBACK_CODE_SCENE_EVENT,
        Constant.TAP_MOMENT_LOGIN_SUCCESS_ACTION to Constant.CALLBACK_CODE_LOGIN_SUCCESS,
    )

    internal fun init(options: TapTapSdkOptions) {
        regionType = if (options.serviceType == 0) RegionType.CN else RegionType.GLOBAL
        clientId = options.clientId
        // Region and client id update on every init, but receivers are registered only the first
        // time.
        if (receiversRegistered) return
        receiversRegistered = true
        val manager = SimpleLocalBroadcastManager.getInstance()
        // Each receiver dismisses the page first on a close confirm, then reports the code. The
        // message is extras msg, else token, else empty. Broadcasts sent by this object always
        // carry msg, even when it is empty.
        broadcastCodes.forEach { (action, code) ->
            manager.registerReceiver(action) { _, extras ->
                if (code == Constant.CALLBACK_CODE_ClOSE_CONFIRM) close()
                notify(code, extras["msg"] ?: extras["token"] ?: Constant.EMPTY_STRING)
            }
        }
    }

    internal fun open(type: Int, sceneId: String? = null) {
        val activity = TapActivityLifecycleTracker.currentActivity
        // Without a live activity nothing opens, and the game gets only a log line, with no
        // callback.
        if (activity == null || activity.isFinishing) {
            TapLogger.loge("TapMoment", "open moment failed: no activity")
            return
        }
        page?.let {
            // The page shown before gives way, and says so before the new one appears.
            it.setOnDismissListener(null)
            it.dismiss()
            broadcast(Constant.TAP_MOMENT_DISAPPEAR_ACTION)
        }
        // For example, type 1 and client id abc give the moment URL plus client_id=abc&type=1.
        val uri = Uri.parse(MomentHostUtils.getMomentUrl()).buildUpon()
            .appendQueryParameter("client_id", clientId)
            .appendQueryParameter("type", type.toString())
        if (sceneId != null) {
            uri.appendQueryParameter("page", Constant.PAGE_SHORT_CUT + sceneId)
            uri.appendQueryParameter(Constant.PAGE_SCENE_ID_EXTRA_PARAM, sceneId)
        }
        val webView = JavaScriptBridgeWebView(activity)
        // Handlers are added before loadUrl, so the page's first bridge calls find them and do not
        // get the no-handler answer.
        registerHandlers(activity, webView)
        val dialog = Dialog(activity)
        dialog.setContentView(webView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // Orientation is read once, at open, and the web view is sized for it.
        val landscape = activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        ViewSizeUtils.update(webView, if (landscape) Orientation.LANDSCAPE else Orientation.PORTRAIT)
        dialog.setOnDismissListener {
            // Only the dialog that is still the current page clears the shared fields, so a late
            // dismiss of a replaced dialog cannot wipe the newer page.
            if (page === dialog) {
                page = null
                pageView = null
            }
            // Dismissing this dialog, by close, by a confirmed closeWithTitle or by the player,
            // broadcasts a disappear, which becomes the disappear callback.
            broadcast(Constant.TAP_MOMENT_DISAPPEAR_ACTION)
        }
        // The fields point at the new page before it loads, so close and closeWithTitle act on it
        // at once.
        page = dialog
        pageView = webView
        webView.loadUrl(uri.build().toString())
        dialog.show()
        broadcast(Constant.TAP_MOMENT_APPEAR_ACTION)
    }

    internal fun publish(metaData: PublishMetaData) {
        publishData = metaData
        // Any video path picks the video publish page; otherwise the content publish page is used.
        val type = if (metaData.videoPaths.isNotEmpty()) Constant.MOMENT_TYPE_PUBLISH_VIDEO else Constant.MOMENT_TYPE_PUBLISH_CONTENT
        open(type)
    }

    internal fun fetchNotification() {
        scope.launch {
            // Success reports the unread count as text, so 3 becomes "3". Failure reports the
            // error message, or an empty string.
            NoticeUtils.getNoticeInfo(clientId)
                .onSuccess { notify(Constant.CALLBACK_CODE_GET_NOTICE_SUCCESS, it.unreadCount.toString()) }
                .onFailure { notify(Constant.CALLBACK_CODE_GET_NOTICE_FAIL, it.message ?: Constant.EMPTY_STRING) }
        }
    }

    /**
     * With a title or content, asks the player first: confirming closes the page, cancelling
     * keeps it. Without both, closes at once.
     */
    internal fun closeWithTitle(title: String?, content: String?) {
        // With no page shown, nothing happens and no callback is made.
        val dialog = page ?: return
        if (title.isNullOrEmpty() && content.isNullOrEmpty()) {
            close()
            return
        }
        // Built on the page's context, so the question shows over the moment page. Both buttons
        // only broadcast: the OK receiver then closes the page and reports close confirm, and
        // Cancel reports close cancel.
        AlertDialog.Builder(dialog.context)
            .setTitle(title)
            .setMessage(content)
            .setNegativeButton(android.R.string.cancel) { _, _ -> broadcast(Constant.TAP_MOMENT_CLOSE_CANCEL_ACTION) }
            .setPositiveButton(android.R.string.ok) { _, _ -> broadcast(Constant.TAP_MOMENT_CLOSE_CONFIRM_ACTION) }
            .show()
    }

    internal fun close() {
        // Dismissing runs the page's dismiss listener, which clears the fields and reports
        // disappear. With no page, this does nothing.
        page?.dismiss()
    }

    private fun registerHandlers(activity: Activity, webView: JavaScriptBridgeWebView) {
        webView.registerHandler("getAccessToken") { _, cb -> AccessTokenUtils.getAccessToken(cb) }
        webView.registerHandler("loginByTap") { _, cb -> AccessTokenUtils.loginByTap(activity, cb) }
        webView.registerHandler("authDenied") { data, cb ->
            AccessTokenUtils.authDenied(data, "access_denied", "invalid_grant")
            // Answers {} at once, as an acknowledgement only.
            cb.onResult("{}")
        }
        webView.registerHandler("getPublishData") { _, cb ->
            cb.onResult(TapJson.json.encodeToString(PublishMetaData.serializer(), publishData ?: PublishMetaData()))
        }
        // The page reports publish results and scene events as {"action": <moment action>, "msg": ...}.
        webView.registerHandler("sendBroadcast") { data, cb ->
            val json = JSONObject(data)
            // optString gives an empty string when action or msg is missing.
            val action = json.optString("action")
            // Only the actions in broadcastCodes are relayed. Any other action is dropped, but the
            // page is still answered {}.
            if (broadcastCodes.containsKey(action)) broadcast(action, json.optString("msg"))
            cb.onResult("{}")
        }
    }

    private fun broadcast(action: String, msg: String = Constant.EMPTY_STRING) {
        // Every broadcast carries a msg key, empty by default, and receivers read it first.
        SimpleLocalBroadcastManager.getInstance().sendBroadcast(action, mapOf("msg" to msg))
    }

    private fun notify(code: Int, msg: String?) {
        // Each code is logged even when no callback is set.
        TapLogger.logi("TapMoment", "callback code=$code msg=$msg")
        callback?.onCallback(code, msg)
    }
}
