/*
 * Reports the current orientation and the safe-area insets, in dp, of the WebView's activity
 * window to the page; the request payload is not read. Insets are the union of system bars and
 * display cutout, with each side converted from px by UIUtils.px2dp.
 */
package com.xd.sdk.web.function

import android.content.res.Configuration

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.xd.sdk.core.utils.UIUtils
import com.xd.sdk.web.bean.WebBridgeResponse
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction

/**
 * 获取屏幕方向与安全区域（dp）
 *
 */
class GetScreenInfoWebFunction : IWebFunction {
    override fun getName(): String {
        return "getScreenInfo"
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        webView.providerActivity()?.run {
            window?.decorView?.run {
                // 1 means landscape, and 0 covers portrait and every other orientation value.
                val orientation = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 1 else 0
                ViewCompat.getRootWindowInsets(this)?.run {
                    getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()).run {
                        ScreenInfoData(
                            orientation = orientation,
                            left = UIUtils.px2dp(left.toFloat()),
                            top = UIUtils.px2dp(top.toFloat()),
                            right = UIUtils.px2dp(right.toFloat()),
                            bottom = UIUtils.px2dp(bottom.toFloat())
                        )
                    }
                }
            }
        }?.let {
            // The return is non-local through the inline run and let, so the fallback below runs
            // only when the activity, its decor view or the root insets are unavailable.
            callbackFunction.callback(WebBridgeResponse.Success(data = it))
            return
        }

        // The fallback still answers Success, reporting landscape with all four insets at zero.
        callbackFunction.callback(
            WebBridgeResponse.Success(
                data = ScreenInfoData(
                    orientation = 1,
                    left = 0,
                    top = 0,
                    right = 0,
                    bottom = 0
                )
            )
        )
    }
}
