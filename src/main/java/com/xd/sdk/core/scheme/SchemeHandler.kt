package com.xd.sdk.core.scheme

import android.app.Activity
import android.net.Uri

/**
 * Scheme 处理器接口
 * 宿主可通过实现此接口来自定义 scheme 处理逻辑
 */
interface SchemeHandler {
    /**
     * 判断是否可以处理该 scheme
     * @param uri 完整的 scheme uri
     * @return 是否可以处理
     */
    fun canHandle(uri: Uri): Boolean

    /**
     * 处理 scheme 事件
     * @param activity 分发 Activity
     * @param uri 完整的 scheme uri
     * @return 处理结果
     */
    fun handle(activity: Activity, uri: Uri): SchemeResult
}
