/*
 * A short-lived activity that takes the data uri from its launching intent and passes it to
 * SchemeDispatcher.dispatch. It then logs the result and finishes with no animation. Both the
 * first launch and onNewIntent go through handleIntent, so a reused instance handles each new uri
 * the same way.
 */
package com.xd.sdk.core.scheme

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.xd.sdk.core.log.XDLogger

/**
 * 通用 Scheme 分发 Activity
 *
 * 工作原理：
 * 1. 接收外部 scheme 启动
 * 2. 解析 scheme 并分发给注册的 SchemeHandler
 * 3. 完成后立即关闭
 */
internal class SchemeDispatcherActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return the newest intent instead of the one that first created
        // the activity.
        setIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        val uri = intent?.data
        // A missing intent or data uri ends the activity at once, without any dispatch.
        if (uri == null) {
            XDLogger.w("$TAG handleIntent: uri is null, finishing activity")
            finish()
            return
        }
        XDLogger.i("$TAG handleIntent uri: $uri")
        // 分发 scheme 执行具体业务
        val result = SchemeDispatcher.dispatch(this, uri)
        when (result) {
            is SchemeResult.Success -> {
                XDLogger.i("$TAG scheme handled successfully")
            }

            is SchemeResult.Error -> {
                XDLogger.w("$TAG scheme handle error: code=${result.code}, message=${result.message}")
            }
        }

        // 关闭自身
        finish()
    }

    override fun finish() {
        // Setting both animations to 0 makes the close instant. The transition is set before
        // super.finish(), which is the order both APIs expect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // API 34 及以上使用新 API
            overrideActivityTransition(
                OVERRIDE_TRANSITION_CLOSE,
                0,
                0
            )
        } else {
            // 旧版本使用旧 API
            @Suppress("DEPRECATION")
            overridePendingTransition(0, 0)
        }
        super.finish()
    }

    companion object {
        private const val TAG = "SchemeDispatcherActivity"
    }
}
