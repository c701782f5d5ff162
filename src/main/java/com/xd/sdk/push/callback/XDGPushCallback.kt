package com.xd.sdk.push.callback

/**
 * 推送状态回调
 */
fun interface XDGPushCallback {

    /**
     * 在通知栏打开
     *
     * @param title    标题
     * @param body     内容
     * @param extraMap 额外的数据信息
     */
    fun onOpened(title: String?, body: String?, extraMap: Map<String, String>?)
}
